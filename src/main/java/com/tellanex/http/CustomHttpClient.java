/*
 * Static HTTP helpers built on two Apache client libraries. The HttpClient 4 API
 * (DefaultHttpClient) sends form POSTs, GETs and JSON POSTs. The Commons HttpClient 3 API sends
 * multipart uploads and downloads images, making up to three attempts. Form POST and GET share the
 * static cookieStore: each new client receives the stored cookies before executing, and after a
 * 200 response the client's cookies replace them, so a session set by one call carries into the
 * next. getHttpClient and getFileHttpClient build a fresh client on every call, with a longer
 * connect timeout off Wi-Fi.
 */
package com.tellanex.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tellanex.R;
import com.tellanex.bean.Base64Coder;
import com.tellanex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 基于httpclient的请求工具，支持图片的上传.
 */
public class CustomHttpClient {
	private static String TAG = "CustomHttpClient";
	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String CHARSET_GB2312 = "GB2312";
	/**
	 * Overwritten by each getHttpClient call; callers use the returned client rather than this
	 * field.
	 */
	private static DefaultHttpClient customerHttpClient;
	/**
	 * Null until the first successful form POST or GET; shared by all threads and replaced whole
	 * after each such call.
	 */
	private static CookieStore cookieStore;

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	private CustomHttpClient() {
	}

	/**
	 * Post请求，传递参数字符串；usericon参数按本地图片路径压缩后以Base64上传
	 * 
	 * @param url
	 *            访问地址
	 * @param nameValuePairs
	 *            请求参数列表
	 * @return 返回的字符串，出错时为null
	 * @throws IOException
	 */
	public static String PostFromWebByHttpClient(Context context, String url,
			NameValuePair... nameValuePairs) throws IOException {
		List<NameValuePair> params;
		UrlEncodedFormEntity urlEncoded;
		String strResult = null;
		try {
			params = new ArrayList<NameValuePair>();

			byte[] b;
			// Only the pair named usericon is transformed. Its value is read as a local image
			// path, decoded to fit about 200 by 200, compressed to JPEG at quality 100 and sent as
			// Base64 text. Other pairs pass through unchanged. An undecodable image makes the
			// whole call return null before anything is sent.
			if (nameValuePairs != null) {
				for (int i = 0; i < nameValuePairs.length; i++)
					if (nameValuePairs[i].getName().equals("usericon")) {
						Bitmap tBitmap = convertToBitmap(
								nameValuePairs[i].getValue(), 200, 200);
						if (tBitmap == null)
							return null;
						// bitmap转Base64
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						tBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								stream);
						b = stream.toByteArray();
						String file = Base64Coder.encodeLines(b);
						NameValuePair npa = new BasicNameValuePair(
								nameValuePairs[i].getName(), file);
						params.add(npa);
					} else
						params.add(nameValuePairs[i]);
			}

			urlEncoded = new UrlEncodedFormEntity(params, CHARSET_UTF8);
			Log.i(TAG, url);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(urlEncoded);
			DefaultHttpClient httpClient = getHttpClient(context);
			if (cookieStore != null) {
				httpClient.setCookieStore(cookieStore);
			}
			HttpResponse httpResp = httpClient.execute(httpPost);
			// A non-200 status throws a RuntimeException that none of the catch blocks below
			// handle, so it reaches the caller. Encoding, protocol and I/O failures are only
			// logged and leave the result null.
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回数据
				HttpEntity resEntity = httpResp.getEntity();
				cookieStore = httpClient.getCookieStore();
				if (resEntity != null)
					strResult = EntityUtils.toString(resEntity, CHARSET_UTF8);
			} else {
				throw new RuntimeException("请求失败");
			}
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(TAG, "----UnsupportedEncodingException"+e.getMessage());
		} catch (ClientProtocolException e) {
			LogUtils.w(TAG, "----ClientProtocolException"+e.getMessage());
		} catch (IOException e) {
			LogUtils.w(TAG, "----IOException"+e.getMessage());
		}
		return strResult;
	}

	/**
	 * Get请求，传递参数字符串
	 * 
	 * @param url
	 *            访问地址
	 * @param nameValuePairs
	 *            请求参数列表
	 * @return 返回的字符串
	 * @throws Exception
	 */
	public static String getFromWebByHttpClient(Context context, String url,
			NameValuePair... nameValuePairs) throws Exception {
		// 变换参数格式
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(url);
		// Pairs are joined with & and appended as given, with no separator before the first and no
		// URL encoding, so the url must already end with its query marker. For example, pairs
		// (a,1) and (b,2) add a=1&b=2 to the url.
		if (null != nameValuePairs && nameValuePairs.length > 0) {
			for (int i = 0; i < nameValuePairs.length; i++) {
				if (i > 0) {
					sBuilder.append("&");
				}
				sBuilder.append(String.format("%s=%s",
						nameValuePairs[i].getName(),
						nameValuePairs[i].getValue()));
			}
		}

		Log.i(TAG, sBuilder.toString());
		HttpGet httpRequest = new HttpGet(sBuilder.toString()); // 建立HTTP
		DefaultHttpClient httpClient = getHttpClient(context);
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		HttpResponse httpResponse = httpClient.execute(httpRequest); // 发送请求并取得返回对象
		// A non-200 status throws with the app's httpError text; cookies are saved only after a
		// 200 response.
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new RuntimeException(context.getResources().getString(
					R.string.httpError));
		}

		cookieStore = httpClient.getCookieStore();
		return EntityUtils.toString(httpResponse.getEntity(), CHARSET_UTF8);
	}

	/**
	 * 获取DefaultHttpClient对象
	 * 
	 * @param context
	 *            上下文环境
	 * @return DefaultHttpClient对象
	 */
	private synchronized static DefaultHttpClient getHttpClient(Context context) {
		// A new connection manager and client are built per call, so no connection pool is shared
		// between requests.
		final HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, CHARSET_UTF8);
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		// 设置浏览器标识
		HttpProtocolParams
				.setUserAgent(
						httpParams,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// 从连接池中取连接的超时时间
		ConnManagerParams.setTimeout(httpParams, 10000);
		// 连接超时
		int ConnectionTimeOut = 30000;
		// Off Wi-Fi the connect timeout rises from 30000 ms to 100000 ms; the read timeout stays
		// 40000 ms either way.
		if (!HttpUtil.isWifiDataEnable(context)) {
			ConnectionTimeOut = 100000;
		}
		HttpConnectionParams.setConnectionTimeout(httpParams,
				ConnectionTimeOut);
		// 请求超时
		HttpConnectionParams.setSoTimeout(httpParams, 40000);
		// 设置HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		customerHttpClient = new DefaultHttpClient(conMgr, httpParams);
		return customerHttpClient;
	}

	private static HttpClient getFileHttpClient(Context context) {
		// Commons HttpClient 3 client with browser-compatible cookie handling, the library's
		// default retry handler and the same timeout rule as getHttpClient; it does not use the
		// shared cookieStore.
		HttpClient fileHttpClient = new HttpClient();
		fileHttpClient.getParams().setCookiePolicy(
				CookiePolicy.BROWSER_COMPATIBILITY);
		fileHttpClient
				.getParams()
				.setParameter(HttpMethodParams.RETRY_HANDLER,
						new DefaultHttpMethodRetryHandler());
		// 连接超时
		int ConnectionTimeOut = 30000;
		if (!HttpUtil.isWifiDataEnable(context)) {
			ConnectionTimeOut = 100000;
		}
		fileHttpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(ConnectionTimeOut);
		// 请求超时
		fileHttpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(40000);
		// 设置默认的字符编码
		fileHttpClient.getParams().setContentCharset(CHARSET_UTF8);
		return fileHttpClient;
	}

	public static String postFile(Context appContext, String url,
			final Map<String, Object> params, final Map<String, File> files)
			throws Exception {
		PostMethod httpPost = null;
		int live_cnt = 0;
		String res = "";
		// One part per form field plus one per file. Each field value goes through String.valueOf,
		// so a null value is sent as the text null.
		Part[] parts = new Part[(params == null ? 0 : params.size())
				+ (files == null ? 0 : files.size())];
		int i = 0;
		if (params != null) {
			for (String name : params.keySet()) {
				parts[i++] = new StringPart(name, String.valueOf(params
						.get(name)), CHARSET_UTF8);
			}
		}
		if (files != null) {
			for (String file : files.keySet()) {
				try {
					// A missing file ends the call before any request is sent.
					parts[i++] = new FilePart(file, files.get(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		// 失败时最多重试3次
		do {
			// The same parts are reused on each attempt. HttpException is caught before
			// IOException, which it extends in this library. Either one waits 1 s and retries
			// until the third failure, which is rethrown. A non-200 status throws a
			// RuntimeException that skips both handlers and ends the call at once, without retry.
			try {
				HttpClient httpClient = getFileHttpClient(appContext);
				httpPost = new PostMethod(url);
				MultipartRequestEntity mre = new MultipartRequestEntity(parts,
						httpPost.getParams());
				httpPost.setRequestEntity(mre);
				int statusCode = httpClient.executeMethod(httpPost);
				if (statusCode != HttpStatus.SC_OK) {
					throw new RuntimeException("请求失败");
				}
				res = httpPost.getResponseBodyAsString();
				break;
			} catch (HttpException e) {
				if (++live_cnt >= 3) {
					e.printStackTrace();
					throw new Exception(e);
				}
				try {
					Thread.sleep(1000l);
				} catch (InterruptedException e2) {
				}
			} catch (IOException e) {
				if (++live_cnt >= 3) {
					e.printStackTrace();
					throw new RuntimeException("网络异常");
				}
				try {
					Thread.sleep(1000l);
				} catch (InterruptedException e2) {
				}
			} finally {
				// Runs after every attempt, successful or not, so each connection is released
				// before the next attempt or before an exception leaves.
				httpPost.releaseConnection();
			}
		} while (live_cnt < 3);
		return res;
	}

	/**
	 * Builds the GET used for image downloads, with a 40000 ms read timeout and fixed Connection,
	 * Cookie and User-Agent headers taken from the arguments.
	 */
	private static GetMethod getHttpGet(String url, String cookie,
			String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(40000);
		httpGet.setRequestHeader("Host", "http://api.order-service.example/epz/");
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}

	/**
	 * 获取网络图片 需要在线程里面获取
	 */
	public static Bitmap getNetBitmap(Context context, String imageUri)
			throws Exception {
		// 获取网络上的图片
		Bitmap bitmap = null;
		GetMethod httpGet = null;
		int live_cnt = 0;
		try {
			// Same retry rule as postFile: HttpException and IOException each count an attempt
			// with a 1 s pause, up to three. A non-200 status throws a plain Exception that
			// bypasses the retry and is rethrown by the outer catch. A stream the decoder cannot
			// read yields a null bitmap without a retry.
			do {
				try {
					HttpClient httpClient = getFileHttpClient(context);
					httpGet = getHttpGet(imageUri, null, null);
					int statusCode = httpClient.executeMethod(httpGet);
					if (statusCode != HttpStatus.SC_OK) {
						throw new Exception("" + statusCode);
					}
					// 获取返回的数据流
					InputStream bis = httpGet.getResponseBodyAsStream();
					bitmap = BitmapFactory.decodeStream(bis);
					// 关闭流
					bis.close();
					break;
				} catch (HttpException e) {
					live_cnt++;
					if (live_cnt >= 3) {
						e.printStackTrace();
						throw new Exception(e);
					}
					try {
						Thread.sleep(1000l);
					} catch (InterruptedException e2) {
					}
				} catch (IOException e) {
					live_cnt++;
					if (live_cnt >= 3) {
						e.printStackTrace();
						throw new Exception(e);
					}
					try {
						Thread.sleep(1000l);
					} catch (InterruptedException e2) {
					}
				} finally {
					httpGet.releaseConnection();
				}
			} while (live_cnt < 3);
		} catch (Exception ex) {
			throw ex;
		}
		return bitmap;
	}

	public static Bitmap getUserIcon(Context context, String pimg) throws Exception {
		Bitmap facebm = null;
		try {
			// Any failure from getNetBitmap, including the third failed attempt, is printed and
			// turned into a null result, so callers only check for null.
			facebm = getNetBitmap(context, pimg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return facebm;
	}

	/**
	 * 将本地图片文件按指定尺寸缩放解码成Bitmap
	 * 
	 * @return 解码后的Bitmap，路径为空或出错时为null
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		if (path == null || path.isEmpty())
			return null;
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size without allocating pixels; the second pass
			// decodes with inSampleSize set to the computed factor.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			int width = opts.outWidth;
			int height = opts.outHeight;
			int be = 1;
			// The factor is the smaller side divided by the target, rounded. With w and h of 200,
			// a 1000 by 300 image gives be = round(300/200) = 2. A 100 by 150 image passes neither
			// bound and keeps be = 1.
			if (height > w || width > h) {
				if (width > height) {
					be = Math.round((float) height / (float) h);
				} else {
					be = Math.round((float) width / (float) w);
				}
			}
			opts.inSampleSize = be; // 设置缩放比例
			// 重新读入图片，注意此时已经把 inJustDecodeBounds 设为 false 了
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			// Decode failures are printed and yield null, as does a path the second decode cannot
			// read.
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap convertStringToBitmap(String data, int w, int h) {
		// Same two-pass scaling as convertToBitmap, applied to bytes decoded from Base64 text;
		// data must be non-null, as it is decoded without a check.
		byte[] stream = Base64Coder.decodeLines(data);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(stream, 0, stream.length, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		int be = 1;
		if (height > w || width > h) {
			if (width > height) {
				be = Math.round((float) height / (float) h);
			} else {
				be = Math.round((float) width / (float) w);
			}
		}
		opts.inSampleSize = be; // 设置缩放比例
		// 重新读入图片，注意此时已经把 inJustDecodeBounds 设为 false 了
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(stream, 0, stream.length, opts);
	}

	 /**
	  * Sends str as a UTF-8 JSON body and returns the raw response bytes. The result is null for
	  * an empty url, a non-200 status or any exception, which is logged rather than thrown. This
	  * call neither reads nor updates the shared cookieStore.
	  */
	 public static byte[] httpPost(Context context,String url,String str){
	        if(TextUtils.isEmpty(url)){
	            Log.e(TAG, "httpPost, url is null");
	            return null;
	        }
	        DefaultHttpClient httpClient = getHttpClient(context);
	        HttpPost httpPost = new HttpPost(url);
	        byte[] resp_data = null;
	        try {
	            httpPost.setEntity(new StringEntity(str, CHARSET_UTF8));
	            httpPost.setHeader("Accept", "application/json");
	            httpPost.setHeader("Content-type", "application/json");
	            HttpResponse resp = httpClient.execute(httpPost);
	            if(HttpStatus.SC_OK != resp.getStatusLine().getStatusCode()){
	                Log.e(TAG, "httpGet fail, status code = " + resp.getStatusLine().getStatusCode());
	            }else {
	                resp_data = EntityUtils.toByteArray(resp.getEntity());
	            }
	        } catch (Exception e) {
	            Log.e(TAG, "httpPost exception, e = " + e.getMessage());
	            e.printStackTrace();
	        }
	        return resp_data;
	    }
}
