/*
 * Small UI helpers shared by screens: toasts from any thread, a click listener that closes an
 * activity, code-to-text lookups for age, sex and server errors, starting the login screen, and
 * loading a profile image cropped to a circle. The age and sex lookups parse with
 * StringUtils.toInt and a default of -1, so a null or unparseable code falls through to "".
 */
package com.tellanex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.activity.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 界面帮助类
 */
public class UIHelper {
	/**
	 * Bound to the main looper, so posted toasts run on the UI thread whichever thread calls.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 弹出Toast消息，可在任意线程调用
	 */
	public static void ToastMessage(final Context cont, final String msg) {
		if (cont == null || msg == null) {
			return;
		}
		// On the main thread the toast shows at once; other threads post it, since a Toast needs a
		// looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		mainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 提示没有更多数据
	 */
	public static void ToastMessageNoMoreMsg(Context cont) {
		ToastMessage(cont, "没有更多数据了");
	}

	/**
	 * 点击返回：结束当前界面
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 年龄段代码（0-5）转为显示文字
	 */
	public static String getAge(String code) {
		Context ctx = App.getApp();
		// Codes 0 to 5 map to the six age strings, e.g. "2" to age_30_40; any other code gives "".
		switch (StringUtils.toInt(code, -1)) {
		case 0:
			return ctx.getString(R.string.age_20);
		case 1:
			return ctx.getString(R.string.age_20_30);
		case 2:
			return ctx.getString(R.string.age_30_40);
		case 3:
			return ctx.getString(R.string.age_40_50);
		case 4:
			return ctx.getString(R.string.age_50_60);
		case 5:
			return ctx.getString(R.string.age_60);
		}
		return "";
	}

	/**
	 * 性别代码转为显示文字：1男 2女 0不限
	 */
	public static String getSex(String code) {
		switch (StringUtils.toInt(code, -1)) {
		case 0:
			return "不限";
		case 1:
			return "男";
		case 2:
			return "女";
		}
		return "";
	}

	/**
	 * 服务器返回码对应的错误提示
	 */
	public static String getErrMSG(String code) {
		// A null or blank code gives the network message; any other code is shown inside the
		// server error text.
		if (StringUtils.isEmpty(code)) {
			return "网络连接失败，请稍后重试";
		}
		return "服务器返回错误，错误码：" + code;
	}

	/**
	 * 打开登录界面，可在任意线程、任意Context中调用
	 */
	public static void showLoginDialog(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets a non-Activity context start the screen; SINGLE_TOP reuses a login screen
		// already on top instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * 加载网络头像并显示为圆形
	 */
	public static void showUserFace(Context context, final ImageView imgFace, String faceURL) {
		// An empty URL leaves whatever image the view already shows.
		if (StringUtils.isEmpty(faceURL)) {
			return;
		}
		ImageLoader.getInstance().loadImage(faceURL, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					imgFace.setImageBitmap(toOvalBitmap(loadedImage));
				}
			}
		});
	}

	/**
	 * 把图片裁成圆形
	 */
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Crops the centered square: a 200 by 100 image gives size 100, left 50, top 0, so the
		// source is Rect(50, 0, 150, 100).
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		// SRC_IN keeps the bitmap's pixels only where the oval was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
