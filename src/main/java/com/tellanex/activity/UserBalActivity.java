/*
 * Shows three balance figures from a BalModle and opens the detail, explanation and top-up
 * screens. loadData is called from init, on every onResume and when the top-up screen returns OK,
 * so a first start loads twice. With a network it fetches on a background thread, and getResult
 * then runs on the UI thread: it checks the result code, parses into balmodle, caches the raw
 * response and calls showUi. The cached string is what loadData replays when offline.
 */
package com.tellanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.BalModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;

@EActivity(R.layout.activity_user_bal)
public class UserBalActivity extends BaseActivity {
	@ViewById(R.id.tv_yue)
	protected TextView tvYue;
	@ViewById(R.id.tv_used_dongjie)
	protected TextView tvDonjie;
	@ViewById(R.id.tv_used_yue)
	protected TextView tvUsedYue;
	@ViewById(R.id.user_info_congzhi)
	protected Button btCongzhi;
	/**
	 * Set only by getResult after a non-null parse; showUi reads it and so must not run while it
	 * is null.
	 */
	private BalModle balmodle = null;

	@AfterInject
	public void init() {
		// A missing login calls loginAgain but does not stop the load that follows.
		if (!((App) getApplication()).isLogin()) {
			((App) getApplication()).loginAgain(this);
		}
		balmodle = null;
		try {
			loadData("http://api.care-escort.example/epz/api/custom/UserBal?");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@AfterViews
	public void initView() {
		((TextView) findViewById(R.id.login_title)).setText("余额");
	}
	/**
	 * With a network, fetches in the background. Without one, falls back to the string cached
	 * under "userbalactivity". When that cache is empty, nothing is shown.
	 */
	private void loadData(String url){
		if (this.hasNetWork()) {
			this.loadNewList(url);
		} else {
			String result = this.getCacheStr("userbalactivity");
			if (!StringUtils.isEmpty(result)) {
				this.getResult(result);
			}
		}
	}
	
	/**
	 * Generated as a background task; request or parse failures are printed and swallowed, leaving
	 * the screen as it was.
	 */
	@Background
	void loadNewList(String url) {
		// 加载余额信息
		try {
			String result = HttpUtil.getByHttpClient(this, url);
			// Because getResult is a UI-thread method, this call is posted to the main thread
			// instead of touching views here.
			this.getResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@UiThread
	public void getResult(String result) {
		if (!result.isEmpty()) {
			String code = DecodeJson.instance(this).readResCode(result);
			// Only the normal return code from resources is parsed; any other code leaves the
			// display and the cache unchanged.
			if (code.equals(this.getString(R.string.nomoral_return_code))) {
				try {
					balmodle =DecodeJson.instance(this).readBalModle(result);
					if (balmodle != null) {
						// Caching only after a non-null parse means the offline path replays the
						// last good response, never an error body.
						setCacheStr("userbalactivity", result);
						showUi();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	private void showUi() {
		tvYue.setText(balmodle.getBal() + "元");
		tvDonjie.setText(balmodle.getFroBal() + "元");
		tvUsedYue.setText(balmodle.getAvaBal() + "元");
	}

	@Click(R.id.user_info_bl_bt)
	public void onBal() {
		this.openActivity(BalDetalListActivity_.class);
	}

	@Click(R.id.used_dongjiebt)
	public void onFroBal() {
		Bundle bundle = new Bundle();
		bundle.putString("title", "冻结说明");
		bundle.putInt("type", PromptActivity.TYPE_USER_DONGJIE);
		// Request code 0 has no case in onActivityResult, so on return the figures refresh through
		// onResume instead.
		openActivity(PromptActivity_.class, bundle, 0);
	}

	@Click(R.id.used_yuebt)
	public void onAvaBal() {
		
	}

	@Click(R.id.user_info_congzhi)
	public void onCommit() {
		// Request code 1 is the one onActivityResult reloads on when this screen finishes with
		// RESULT_OK.
		this.openActivityForResult(ChargeActivity_.class,1);
	}
	/**
	 * Posts one parameter on a new thread and reports back through a Handler bound to the calling
	 * thread's looper, so it must be called on the main thread. A response code of "200" gives
	 * what=1, which toasts the server info and reloads the balance. Any other code gives what=0
	 * and a toast from getErrMSG. An exception while reading gives what=-1 with its message.
	 */
	private void postUrl(final String url,final NameValuePair body){
		final Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String Resultstr=(String)msg.obj;
				// A null or empty message object toasts the failure text before what is checked,
				// even when what is 1.
				if(Resultstr==null||Resultstr.isEmpty())
				{
					UIHelper.ToastMessage(UserBalActivity.this, "提交失败");
					return;
				}
				if(msg.what==1){
					UIHelper.ToastMessage(UserBalActivity.this, Resultstr);
					try {
						loadData("http://api.care-escort.example/epz/api/custom/UserBal?");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(msg.what==0){
					UIHelper.ToastMessage(UserBalActivity.this, UIHelper.getErrMSG(Resultstr));
				}else if(msg.what==-1){//有异常--弹出错误消息
					UIHelper.ToastMessage(UserBalActivity.this, ""+msg.obj);
				}
			}
		};
		new Thread(){
			public void run()
			{
				Message msg=new Message();
				try{
					// Starts empty, so a post that throws falls through to the what=0 branch with
					// an empty string.
					String Res=new String();
					try {
						Res = HttpUtil.postByHttpClient(UserBalActivity.this,url,body);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!Res.isEmpty() && DecodeJson.instance(UserBalActivity.this).readResCode(Res).equals("200")) {
						msg.what=1;
						msg.obj=DecodeJson.instance(UserBalActivity.this).readRetInfo(Res);
					}else{
						msg.what=0;
						msg.obj=DecodeJson.instance(UserBalActivity.this).readRetInfo(Res);
					}
				}catch(Exception e){
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e.getMessage();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode==Activity.RESULT_OK)
		{
			switch (requestCode) 
			{
				case 1:
					loadData("http://api.care-escort.example/epz/api/custom/UserBal?");
				break;
				default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData("http://api.care-escort.example/epz/api/custom/UserBal?");
	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
