/*
 * Holds process-wide state and startup wiring. onCreate stores the singleton, resets the login
 * fields, configures Universal ImageLoader, starts JPush and registers a broadcast receiver. Login
 * state lives in instance fields plus one static User, which saveLoginInfo fills and
 * cleanLoginInfo or Logout empty. login posts the credentials and, on a normal result code, calls
 * getVersionInfo to refresh the cached hospital and city JSON in Cfg before it records the login.
 * getSQLHelper builds the database helper lazily, and onTerminate closes it.
 */
package com.tellanex;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tellanex.bean.Base64Coder;
import com.tellanex.bean.Result;
import com.tellanex.bean.User;
import com.tellanex.bean.VersionInfo;
import com.tellanex.db.SQLHelper;
import com.tellanex.http.CustomHttpClient;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.Cfg;
import com.tellanex.utils.ImageUtils;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.tellanex.utils.Update;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EApplication;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@EApplication
public class App extends Application {
	/**存储本地的应用程序上下文*/
	private static App mAppApplication;

	/**保存Activity列表*/
	public static List<Activity> activityList = new ArrayList<Activity>();
	/**保存当前用户信息*/
	private static User user = new User();
	/**登陆后台的Uid*/
	private String loginUid;
	/**是否处于登陆状态*/
	private boolean login;
	/**刷新时比较使用*/
	private boolean refresh;
	/**微信支付后台返回数据*/
	private String weixinpay;
	/**本地文件数据库*/
	private SQLHelper sqlHelper;
	
	/**
	 * 初始化
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other setup so that getApp, which getNetBitmap uses, returns this
		// instance; before onCreate runs, getApp returns null.
		mAppApplication = this;
		//初始化各参数，设为未登陆状态
		login = false;
		refresh = false;
		loginUid = "";
		weixinpay = "";
		
		//初始化ImageLoad框架配置
		initImageLoader(getApplicationContext());
		// 初始化 JPush
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		// Debug mode is set before init so JPush logging follows the build flag.
		JPushInterface.init(this);
		// 注册自定义消息接收器
		registerMessageReceiver();
	}
	/**
	 * App实例
	 * @return
	 */
	public static App getApp(){
		return mAppApplication;
	}
	
	public SQLHelper getSQLHelper(){
		// Creates the helper on the first call and hands back the same one afterwards; onTerminate
		// closes it only if it was ever created.
		if(sqlHelper == null){
			sqlHelper = new SQLHelper(mAppApplication);
		}
		return sqlHelper;
	}
	
	@Override
	public void onTerminate() {
		if(sqlHelper != null){
			sqlHelper.close();
		}
		super.onTerminate();
	}
	/**
	 * 配置Universial ImageLoader框架信息
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Builds the path <external storage>/Android/data/<package>/cache/, and the directory
		// resolved from it becomes the unlimited disc cache.
		String filePath = Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName()+"/cache/";
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, filePath);
		Log.d("cacheDir", cacheDir.getPath());
		
		// Create global configuration and initialize ImageLoader with this configuration
		//配置基本信息
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)//线程池线程数
				.threadPriority(Thread.NORM_PRIORITY - 2)//线程优先级 其取值范围为MIN_PRIORITY(1)-MAX_PRIORITY(10) 默认为NORM_PRIORITY＝5
				.denyCacheImageMultipleSizesInMemory()//当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
				
				.memoryCacheSize(2 * 1024 * 1024)//为使用内存的最大值,这里设置的是2M
				.tasksProcessingOrder(QueueProcessingType.LIFO)//先进后出
				.discCache(new UnlimitedDiscCache(cacheDir))//设置图片缓存仓库,缓存图片无大小限制
				
	            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())//createSimple通常获取默认的，以后需要定制在对内容进行定制，现在就用通常加载方式
				.imageDownloader(new BaseImageDownloader(context, 5000, 30000))//扩展配置可以通过这个方法设置下载器
				.writeDebugLogs()// 打印log信息
				.build();
		// ImageLoader is a process singleton, so this must run before any image is displayed,
		// which is why onCreate calls it first.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 检查版本是否更新
	 * @param appContext
	 * @return
	 * @throws Exception
	 */
	public static Update checkVersion(Context appContext) throws Exception {
		String result = "";
		return Update.parse(new ByteArrayInputStream(result.getBytes()));
	}
	
	/**
	 * 获取指定网络地址的头像，失败时最多尝试3次
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static Bitmap getNetBitmap(String url) throws Exception
	{
		Bitmap bitmap = null;
		// Counts failed attempts. Example: two failures and then a success return the bitmap after
		// about two seconds of sleeping; three failures rethrow the last exception, wrapped.
		int time = 0;
		do{
			try{
				bitmap = CustomHttpClient.getUserIcon(App.getApp().getApplicationContext(), url);
				// Leaves the loop on the first call that does not throw.
				break;
			}catch (Exception e) {
				// The count is incremented before the test, so the third failure makes time 3 and
				// throws instead of sleeping again.
				if(++time >= 3){
					e.printStackTrace();
					throw new Exception(e);
				}
				try {
					// Waits one second between tries; an interrupt is swallowed and the next try
					// starts early.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {}
			}
		}while(time < 3);
		return bitmap;
	}

	/**
	 * 判断当前用户是否登陆
	 * @return
	 */
	public boolean isLogin(){
		return login;
	}
	
	/**
	 * 判断当前刷新状态
	 * @return
	 */
	public boolean isRefresh(){
		return refresh;
	}
	/**
	 * 设置刷新状态
	 */
	public void setRefresh(boolean b){
		refresh = b;
	}
	
	/**
	 * 获取登陆Uid
	 * @return
	 */ 
	public String getLoginUid(){
		return loginUid;
	}

	/**
	 * 更新当前信息状态为登陆状态
	 * userLogin
	 */
	public void saveLoginInfo(final User puser) {
		// Copies only uid, account, password and remember-me into the shared static User; the
		// validate result and any other fields of puser are not copied.
		this.loginUid = puser.getUid();
		this.login = true;
		user.setUid(puser.getUid());
		user.setAccount(puser.getAccount());
		user.setPwd(puser.getPwd());
		user.setRememberMe(puser.isRememberMe());
	}
	/**
	 * 保存当前MIS版本号信息
	 */
	public void saveVerInfo(final VersionInfo verinfo) {
		user.setVerInfo(verinfo);
	}
	/**
	 * 清除登陆状态，UserID  设为空
	 */
	public void cleanLoginInfo() {
		// Logout below does the same three resets.
		this.loginUid = "";
		this.login = false;
		user.cleanuser();
	}
	
	public void Logout()
	{
		this.login = false;
		this.loginUid = "";
		user.cleanuser();
	}
	/**
	 * 得到当前登陆用户信息
	 * getLoginInfo
	 */
	public User getLoginInfo() {
		// Returns the shared static instance itself, so a caller's changes alter the stored login
		// state.
		return user;
	}
	/**
	 * 获取当前微信支付后台返回数据
	 * @return
	 */
	public String getWeixinPay(){
		return weixinpay;
	}
	
	public void setWeixinPay(String value){
		weixinpay = value;
	}

	/**
	 * GET请求并在返回码正常时保存结果
	 * @return 成功时为null，否则为返回码（请求出错时为空串）
	 */
	public String getInfoByGetHttpAndSave(Context appContext, String url, String saveKey, NameValuePair... params){
		String result = null;
		try {
			String resp = HttpUtil.getByHttpClient(appContext,url,params);
			// On a result code equal to the app's normal code, the value under saveKey is deleted
			// and then replaced by the raw response. Null means saved, a code string means the
			// server refused, and an empty string means the request or parsing threw.
			// getVersionInfo relies on null to chain its two fetches.
			if(DecodeJson.instance(appContext).readResCode(resp).equals(getString(R.string.nomoral_return_code))){
				Cfg.deleteStr(getApplicationContext(), saveKey);
				Cfg.saveStr(getApplicationContext(), saveKey, resp);
			}else{
				result = DecodeJson.instance(appContext).readResCode(resp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Empty, unlike null, marks an exception, so callers can tell it apart from a saved
			// response.
			result = "";
		}
		return result;
	}
	
	/**
	 * 发表评论
	 * @param id
	 * @param catalog 类型
	 * @param replyid
	 * @param authorid
	 * @param uid 用户id
	 * @param content 评论内容
	 * @return
	 */
	public Result replyComment(String id,int catalog,int replyid, int authorid, String uid, String content ) {
		return null;
	}
	
    /**
     * 删除评论
     * @param curId 某文件ID
     * @param id 评论ID
     * @return
     */
	public Result delComment(String curId,int curCatalog,int id,String authorId) {
		return null;
	}
	
	/**
	 * 发表留言
	 * @param id
	 * @param uid 留言用户ID
	 * @param content 留言内容
	 * @param replyid 回复别人的留言ID
	 * @param authorid
	 * @return
	 */
	public Result replyBlogComment(String id,String uid,String content,int replyid, int authorid) {
		return null;
	}
	

	/**
	 * 上传头像图片
	 * @param appContext
	 * @param userAccount
	 * @param imgPath 图片路径
	 * @return
	 */
	public Result postImage(Context appContext,String userAccount,String imgPath) {
		Result r = new Result();
		String res = null;
		// The image is sent as Base64 JPEG text inside a JSON string under the form field json.
		String strimg = bitmapToString(imgPath);
		if(strimg != null && !strimg.isEmpty()){
			String strJson = "{\"userpic\":\""+ strimg +"\"}";
	        NameValuePair json = new BasicNameValuePair("json", strJson);
	        try {
	        	res = HttpUtil.postByHttpClient(appContext, "http://api.escort-service.example/epz/api/custom/UserInfoUpdate?", json);
	        } catch (Exception e) {
				// res stays null here, so the check below also sets code 0 while keeping this
				// error message.
				r.setErrorCode(0);
				r.setErrorMessage(e.toString());
	        }
			// Only the literal code 200 counts as success here, whereas login compares against the
			// configured normal code. On success the local path becomes the shared User's face.
			if(res != null && "200".equals(DecodeJson.instance(appContext).readResCode(res))){
				r.setErrorCode(1);
				user.setFace(imgPath);
			}else{
				r.setErrorCode(0);
			}
		}else{
			r.setErrorCode(0);
		}
		return r;
	}
	
	
	
	 public String bitmapToString(String path){
         
         Bitmap bt = null;
         // A null or empty path yields a null result without reading any file.
         if(path != null && path.length() > 0){
        	 bt = ImageUtils.getBitmapByPath(path);
         }
         // Stays null when the bitmap cannot be loaded or encoding throws; postImage treats that
         // as failure.
         String result = null;
         if(bt != null){
        //  Bitmap ---> byte[]
	        ByteArrayOutputStream out = null;
	        try {
	        	out = new ByteArrayOutputStream();
	        	// JPEG at quality 30 keeps the upload small before the bytes are Base64 encoded
	        	// into a String.
	        	bt.compress(Bitmap.CompressFormat.JPEG, 30, out);
	        	out.flush();
	        	out.close();
	        	byte[] imgBytes = out.toByteArray();

	        	//byte[] ---> String 
	        	result = new String(Base64Coder.encode(imgBytes));
	        } catch (Exception e) {
	        } finally {
		        try {
		        	out.flush();
		        	out.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
	        } 
         }
        return result;
     }
	  
	 /**
	 	* 重新登陆
	 	*/
	public void loginAgain(final Context ctx){
		// Runs on its own thread because login performs network calls synchronously.
		new Thread(){
			public void run() {
				try {
					// The value stored under checkCode is passed to login as the password.
					String user = Cfg.loadStr(getApplicationContext(), "user", "");
					String checkCode = Cfg.loadStr(getApplicationContext(), "checkCode", "");
					// Both stored values must be non-empty to log in silently; otherwise the login
					// dialog is shown instead.
					if(user != null && checkCode != null && !user.isEmpty() && !checkCode.isEmpty()){
						login(ctx,user,checkCode,true);
					}else{
						UIHelper.showLoginDialog(ctx);
						return;
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}
	
	
	/**
	 * loginModel_HandlerModel 登陆HandlerModel  
	 */
	private Handler unLoginHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				UIHelper.showLoginDialog(App.this);
			}
		}
	};

	/**
	 * 登陆
	 * @param ctx
	 * @param account
	 * @param pwd
	 * @param isRememberMe
	 */
	public boolean login(final Context ctx,final String account,final String pwd,final boolean isRememberMe) {
		try {
			User user = new User();
			// The password is sent under the JSON key idcode.
			String strJson = "{\"phone\":\""+account+"\",\"idcode\":\""+pwd+"\"}";
			NameValuePair json = new BasicNameValuePair("json", strJson);
			String loginRes = new String();
			try {
				loginRes = HttpUtil.postByHttpClient(ctx, "http://api.escort-service.example/epz/api/auth/login?", json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 // A failed post leaves loginRes null or empty; null becomes empty so readResCode
			 // always gets a string.
			 if(loginRes == null){
				 loginRes = "";
			 }
			// Success needs a non-null result code equal to the normal code; anything else marks
			// the user invalid with code 0.
			if(DecodeJson.instance(ctx).readResCode(loginRes) != null
					&& DecodeJson.instance(ctx).readResCode(loginRes).equals(getString(R.string.nomoral_return_code))) {
				Result resu = new Result();
				resu.setErrorCode(1);
				user.setValidate(resu);
			} else {
				Result resu = new Result();
				resu.setErrorCode(0);
				user.setValidate(resu);
			}
			// The uid is read even on failure, but only a successful result copies it into the
			// shared state.
			user.setUid(DecodeJson.instance(ctx).readUserId(loginRes));
			user.setAccount(account);
			user.setPwd(pwd);
			user.setRememberMe(isRememberMe);
			Result res = user.getValidate();
			if(res.OK()) {
				// The version refresh runs before saveLoginInfo, so login stays false until the
				// hospital and city data refresh has finished.
				getVersionInfo(this);
			    saveLoginInfo(user);
			}
			else{
				UIHelper.showLoginDialog(ctx);
			}
			return res.OK();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, including one from the dialog call, ends in false.
		return false;
	}
	
	/**
	 * 获取mis版本号信息
	 * @param ctx
	 */
	private void getVersionInfo(final Context ctx){
		String regResp="";
        NameValuePair ver = new BasicNameValuePair("ctype", "0");
        try {
			regResp = HttpUtil.getByHttpClient(ctx, "http://api.escort-service.example/epz/api/user/ver?", ver);
			if(regResp == null){
		    	  regResp = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A network failure leaves the saved version and the cached data unchanged.
			return;
		}
		if(getString(R.string.nomoral_return_code).equals(DecodeJson.instance(ctx).readResCode(regResp))){
			//成功返回当前版本号
			VersionInfo newver = DecodeJson.instance(ctx).readVerInfo(regResp);
			if(newver != null){
				VersionInfo oldver = DecodeJson.instance(ctx).readVerInfo(Cfg.loadStr(this, getString(R.string.save_ver_info),""));
				// Refreshes only when no version is saved or the hospital version differs.
				// Example: saved HosVer 3 and server HosVer 4 trigger both fetches; equal values
				// skip them.
				if((oldver == null || !newver.getHosVer().equals(oldver.getHosVer()))){
					// The city fetch runs only if the hospital data saved, and the new version is
					// stored only if both saved. After a partial failure the old version stays, so
					// the next login retries.
					if(getInfoByGetHttpAndSave(ctx,"http://api.escort-service.example/epz/api/custom/AllHospital?",getString(R.string.save_hospital_info)) == null){
						//保存都放成功 再进行覆盖
						if(getInfoByGetHttpAndSave(ctx,"http://api.escort-service.example/epz/api/custom/SearchCity?",getString(R.string.save_city_info)) == null){
							Cfg.deleteStr(this, getString(R.string.save_ver_info));
							Cfg.saveStr(this, getString(R.string.save_ver_info), regResp);
						}
					}
				}
				//保存当前版本号信息
				saveVerInfo(DecodeJson.instance(ctx).readVerInfo(regResp));
			}
		}
	}
	
	/**
	 * 退出应用程序
	 */
	public static void exitActivities(Context ctx) {
		// Finishes every listed activity except ctx itself and skips null entries; the list is not
		// cleared here.
		for (int i = 0; i < activityList.size(); i++) {
			if (null != activityList.get(i) && ctx != activityList.get(i)) {
				activityList.get(i).finish();
			}
		}
	}
	
	//for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.tellanex.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The high priority puts this receiver ahead of lower-priority receivers when the
        // broadcast is ordered.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered once from onCreate for the life of the process; nothing shown here
        // unregisters it.
        registerReceiver(mMessageReceiver, filter);
    }
    
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the message and extras from the intent and adds the extras line only when that
			// text is not empty.
			if(MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!StringUtils.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
    }
}
