/*
 * Shows a splash logo whose drawable level steps every 2 seconds, while a worker thread waits out
 * a timeout and then either logs in with stored credentials or falls back to the login dialog. The
 * worker polls the activated flag once a second, so a touch ends the wait within about a second. A
 * successful login fetches version info, refreshes hospital and city data when the hospital
 * version has changed, and opens the home screen. A failed login clears the login info and runs
 * startApp.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.Result;
import com.tellanex.bean.User;
import com.tellanex.bean.VersionInfo;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.Cfg;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashScreen extends BaseActivity {
	
    /**
     * Drawable level for the next tick: levels 0–2 are shown, and any value of 3 or more stops the
     * animation.
     */
    int level=0; 
    private Handler handler=new Handler(); 
    /**
     * Reposts itself every 2 seconds until setbgImage stops it through handlerStop once level
     * reaches 3.
     */
    private Runnable runnable =new Runnable() { 
            @Override 
            public void run() {     
            	setbgImage(level);
                    handler.postDelayed(this, 2000);//每2秒轮询一次 
                    level++;
            } 
    }; 
    /**
     * Message 1 removes the pending runnable, which ends the animation loop.
     */
    final Handler handlerStop = new Handler(){   
        @Override   
        public void handleMessage(Message msg) {   
                switch (msg.what) {   
                        case 1:
                        	handler.removeCallbacks(runnable);
                        	break;
                }   
                super.handleMessage(msg);   
        }   
    }; 
    /**
     * Checked by startApp: null or empty leads to the login dialog, and the failed-login path sets
     * it to empty.
     */
    private String cache;
	private boolean activated = true;

	/**
	 * Counted off in whole 1000 ms sleeps by the splash thread.
	 */
	private int splashTimeout = 6000; // 启动画面显示的时间(毫秒)

	private Thread splashTread = null;
    
	/**
	 * When cache is empty, marks the "welcome" cache entry and shows the login dialog. It then
	 * always runs defaultFinishNotActivityHelper and clears the "MoreActivity" cache entry.
	 */
	public void startApp(){
		if(StringUtils.isEmpty(cache)){
			setCacheStr("welcome","welcome");
			UIHelper.showLoginDialog(this);
		}
		defaultFinishNotActivityHelper();
		setCacheStr("MoreActivity", "");
	}
	
	// 轮流切换启动图标的显示级别
	private void startLogoAnimation() {
		// Removing the runnable first keeps two copies of it from ticking if this method is called
		// again.
		handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 100);//延时100毫秒 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		// An isfirst value of "1" shortens the wait to 2 seconds and starts the logo at level 2.
		// Level 10 makes the first tick stop the animation at once.
		String isfirst = Cfg.loadStr(getApplicationContext(),"isfirst","0");
		if(isfirst!=null&&isfirst.equals("1")){
		     ImageView iv = (ImageView) findViewById(R.id.logo);
		     iv.getDrawable().setLevel(2);
		     splashTimeout = 2000;
		     level=10;
		}
		// Thread for displaying the SplashScreen
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int actualTime = 0;
					// Example: a timeout of 6000 allows at most six 1-second sleeps; a touch sets
					// activated to false and the loop exits after the current sleep.
					while (activated && (actualTime < splashTimeout)) {
						sleep(1000);
						actualTime += 1000;
					}
					
					String user = Cfg.loadStr(getApplicationContext(), "user", "");
					String checkCode = Cfg.loadStr(getApplicationContext(), "checkCode", "");
					// Automatic login is tried only when both stored values are non-empty;
					// otherwise the app starts without logging in.
					if(user !=null && checkCode!=null && !user.isEmpty() && !checkCode.isEmpty()){
						login(user,checkCode,true);
					}else{
						startApp();
						finish();
					}
				} catch (InterruptedException e) {
				}
			}
		};
		// The warning is only a toast; the splash thread still starts and later attempts its
		// requests.
		if (!hasNetWork()) {
			UIHelper.ToastMessage(this,
					getString(R.string.not_network)+"，请检查网络设置，退出并重新登录");

		}
		splashTread.start();
		startLogoAnimation();
	}

	/**
	 * Processing touch event to skip SplashScreen view on touch
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			activated = false;
		}
		return super.onTouchEvent(evt);
	}
	
	/**
	 * Levels 0, 1 and 2 are applied to the logo drawable; at 3 or more, a message to handlerStop
	 * ends the loop.
	 */
	private void setbgImage( int time){
		if(time<3){
			 ImageView iv = (ImageView) findViewById(R.id.logo);
			 iv.getDrawable().setLevel(time);
		}else{
	        Message message = new Message();   
            message.what = 1;   
            handlerStop.sendMessage(message);
		}
	}
	/**
	 * Runs on the splash thread, so the HTTP calls here and in getVersionInfo block that thread. A
	 * normal result code becomes error code 1 in the user's Result and any other code becomes 0;
	 * res.OK() then decides which branch runs. A null or failed response is replaced by an empty
	 * string, so readResCode still gets input.
	 */
	private void login(String account,String pwd,boolean isRememberMe){
		try {
			App ac = (App)getApplication();
			User user = new User();
			String strJson ="{\"phone\":\""+account+"\",\"idcode\":\""+pwd+"\"}";

			NameValuePair param = new BasicNameValuePair("json", strJson);
			String loginRes=new String();
			try {
				loginRes =HttpUtil.postByHttpClient(this, "http://api.medhelp.example/epz/api/auth/login?",param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(loginRes == null){
				loginRes="";
			}
			if(DecodeJson.instance(this).readResCode(loginRes)!=null&&DecodeJson.instance(this).readResCode(loginRes).equals(getString(R.string.nomoral_return_code))){
				Result resu = new Result();
				resu.setErrorCode(1);
				user.setValidate(resu);
			}else{
				Result resu = new Result();
				resu.setErrorCode(0);
				user.setValidate(resu);
			}

			user.setUid(DecodeJson.instance(this).readUserId(loginRes));
			user.setAccount(account);
			user.setPwd(pwd);
			user.setRememberMe(isRememberMe);
			Result res = user.getValidate();
			if (res.OK()) {
				getVersionInfo();
				ac.saveLoginInfo(user);
				Intent intent = new Intent(SplashScreen.this, HomeActivity_.class);
				intent.putExtra("LOGIN", true);
				startActivity(intent);
				finish();
			} else { // 登录错误
				ac.cleanLoginInfo();
				cache ="";
				startApp();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * On a normal code, compares the hospital version with the one saved under save_ver_info. If
	 * none is saved or the two differ, it reloads the hospital and city lists and saves the new
	 * response only when both getInfoByGetHttpAndSave calls return null. The new version info is
	 * stored in the App in either case. A request exception returns without a toast; a non-normal
	 * code shows one.
	 */
	private void getVersionInfo() {
		App ac = (App)getApplication();
		String regResp= new String();
		NameValuePair phoneType = new BasicNameValuePair("ctype", "0");
		try {
			regResp = HttpUtil.getByHttpClient(this, "http://api.medhelp.example/epz/api/user/ver?",phoneType);
			if (regResp == null) {
				regResp = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (getString(R.string.nomoral_return_code).equals(DecodeJson.instance(this).readResCode(regResp))) {

			VersionInfo newver = DecodeJson.instance(this).readVerInfo(regResp);
			if (newver != null) {
				VersionInfo oldver = DecodeJson.instance(this).readVerInfo(Cfg.loadStr(ac,getString(R.string.save_ver_info),""));
				if(oldver ==null || !newver.getHosVer().equals(oldver.getHosVer())){
					if(ac.getInfoByGetHttpAndSave(this, "http://api.medhelp.example/epz/api/custom/AllHospital?",getString(R.string.save_hospital_info))==null&& 
							ac.getInfoByGetHttpAndSave(this, "http://api.medhelp.example/epz/api/custom/SearchCity?",getString(R.string.save_city_info))==null   ){
						Cfg.deleteStr(ac, getString(R.string.save_ver_info));
						Cfg.saveStr(ac,getString(R.string.save_ver_info),regResp);
					}
				}
				ac.saveVerInfo(DecodeJson.instance(this).readVerInfo(regResp));
			}

		} else {
			UIHelper.ToastMessage(this,getString(R.string.login_get_verInfo_fail)+
					UIHelper.getErrMSG(DecodeJson.instance(this).readResCode(regResp)));
		}
	}
	@Override
	  public void onResume() {
	    super.onResume();
	    JPushInterface.onResume(this);
	    MobclickAgent.onResume(this);
	  }
	@Override
	  public void onPause() {
	    super.onPause();
	    JPushInterface.onPause(this);
	    MobclickAgent.onPause(this);
	  }
}
