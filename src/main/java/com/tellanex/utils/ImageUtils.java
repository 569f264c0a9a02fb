/*
 * Static helpers that find an image's file path from a Uri, decode a file into a Bitmap or a
 * thumbnail, and write a Bitmap as JPEG into the app's files.
 */
package com.tellanex.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具类
 */
public class ImageUtils {

	/**
	 * file:// 形式的Uri直接取其文件路径，其它形式返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if (mUri != null && "file".equals(mUri.getScheme())) {
			return mUri.getPath();
		}
		return null;
	}

	/**
	 * 通过媒体库查询图片的绝对路径
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		// An empty path, not null, is returned when the query yields no cursor or no row.
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider has no DATA column.
				imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return imagePath;
	}

	/**
	 * 读取本地图片，不存在时返回null
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 读取本地图片并生成指定大小的缩略图
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		Bitmap bitmap = getBitmapByPath(filePath);
		if (bitmap == null) {
			return null;
		}
		// The whole file is decoded first; extractThumbnail then scales and center-crops it to
		// exactly w by h.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * 图片以JPEG保存到应用的私有文件中
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			// Quality 100 is the highest JPEG setting. MODE_PRIVATE replaces any file of the same
			// name, and the finally block closes the stream even when compress or flush throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
