/*
 * Shows one server-supplied text page chosen by the integer "type" extra and titled by the "title"
 * extra. initView picks an endpoint for that type and calls loadData. loadData either hands off to
 * the background loadfromserver or, when offline, replays a cached response for types 1–3. Both
 * paths end in getResult on the UI thread, which checks the response code, extracts the text for
 * iType into strPtotocol and shows it. Type 7 also reveals a row that dials the shown number, and
 * type 8 reveals an update button whose handler compares stored version info with app_version.
 * iType is shared by every later step, so it must be set before loadData runs.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.Cfg;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*   1 服务介绍
 * 	 2 支付协议
 * 	 3 预约就诊
 *   5 关于我们
 *   6 冻结说明
 *   7 客服电话
 *   8 版本更新
 *   */
@EActivity(R.layout.activity_prompt)
public class PromptActivity extends BaseActivity{
	/**
	 * Values of the "type" extra; each one selects an endpoint, a parsing method in getResult and,
	 * for types 1–3, a cache key.
	 */
	public static final int TYPE_CUSTOMPRO = 1;
	public static final int TYPE_EPRO = 2;
	public static final int TYPE_APPOINT_TRPS = 3;
	private static final int TYPE_ORDER_TIPS = 4;
	public static final int TYPE_USER_ABOUT = 5;
	public static final int TYPE_USER_DONGJIE = 6;
	public static final int TYPE_USER_PHONE = 7;
	public static final int TYPE_USER_UPDATE = 8;
	
	@ViewById(R.id.textView_prompt)
	protected TextView mpromptText;
	@ViewById(R.id.login_title)
	protected TextView mTitle;
	private String strPtotocol;
	
	/**
	 * Zero means no type was received; init resets it after injection and initView overwrites it
	 * from the extras.
	 */
	private int iType =0;
	@AfterInject
	public void init(){
		strPtotocol="";
		iType=0;
	}
	
	@AfterViews
	public void initView(){
		try {
			// The update button and the call row both start hidden; only types 8 and 7 show them
			// again below.
			Button bt_update =(Button)findViewById(R.id.bt_update);
			bt_update.setVisibility(View.GONE);
			LinearLayout line_log=(LinearLayout)findViewById(R.id.line_log);
			line_log.setVisibility(View.GONE);
			
			Bundle bundle = getIntent().getExtras();
			if(bundle !=null){
				String strpro = bundle.getString("title");
				// getInt returns 0 when "type" is absent, which falls to the default case and
				// loads nothing.
				iType = bundle.getInt("type");
				mTitle.setText(strpro);
				switch (iType) {
				case TYPE_CUSTOMPRO:
					loadData("http://api.medhelp.example/epz/api/ServiceInfo?");
					break;
				case TYPE_EPRO:
					loadData("http://api.medhelp.example/epz/api/PayInfo?");
					break;
				case TYPE_APPOINT_TRPS:
					loadData("http://api.medhelp.example/epz/api/custom/tips?");
					break;
				case TYPE_USER_ABOUT:
					// Types 5–8 ask for login again when the app reports no login, but still start
					// loading right afterwards.
					if(!((App)getApplication()).isLogin())
					((App)getApplication()).loginAgain(this);
					loadData("http://api.medhelp.example/epz/api/AboutInfo?");
					break;
				case TYPE_USER_DONGJIE:
					if(!((App)getApplication()).isLogin())
					((App)getApplication()).loginAgain(this);
					loadData("http://api.medhelp.example/epz/api/FrozeInfo?");
					break;
				case TYPE_USER_PHONE:
					line_log.setVisibility(View.VISIBLE);
					LinearLayout call=(LinearLayout)findViewById(R.id.call_phone);
					call.setVisibility(View.VISIBLE);
					if(!((App)getApplication()).isLogin())
					((App)getApplication()).loginAgain(this);
					 // Fixes the text view at 400 pixels and hides it, so the number is seen only
					 // in textView_phone, which getResult fills.
					 ViewGroup.LayoutParams phone=mpromptText.getLayoutParams(); 
					 phone.height=400;
					 mpromptText.setLayoutParams(phone);
					 mpromptText.setVisibility(View.INVISIBLE);
					loadData("http://api.medhelp.example/epz/api/PhoneInfo?");
					
					break;
				case TYPE_USER_UPDATE:
					 bt_update.setVisibility(View.VISIBLE);
					 ViewGroup.LayoutParams lay=mpromptText.getLayoutParams(); 
					 lay.height=400;
					 mpromptText.setLayoutParams(lay);
					if(!((App)getApplication()).isLogin())
						((App)getApplication()).loginAgain(this);
					loadData("http://api.medhelp.example/epz/api/user/ver?");
					// loadfromserver runs in the background, so this clear takes effect before the
					// version text arrives through getResult.
					mpromptText.setText("");
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When offline, only types 1, 2 and 3 have a cache key; other types show the toast and leave
	 * the text unchanged. A non-empty cached string is replayed through getResult exactly like a
	 * fresh response.
	 */
	private void loadData(String url){
		if(hasNetWork()){
			loadfromserver(url);
		}else{
			dismissProgressDialog();
			showShortToast(getString(R.string.not_network));
			String result = null;
			switch (iType) {
			case TYPE_CUSTOMPRO:
				result = getCacheStr("protocolServiceActivity");
				break;
			case TYPE_EPRO:
				result = getCacheStr("protocolPayActivity");
				break;
			case TYPE_APPOINT_TRPS:
				result = getCacheStr("appointActivity");
				break;
			default:
				break;
			}
			if(!StringUtils.isEmpty(result)){
				getResult(result);
			}
		}
	}
	
	 /**
	  * Holds the open version dialog so that updateUI can dismiss it; it is set back to null after
	  * each dismissal.
	  */
	 CustomAlertDialog verDialog =null;
	 /**
	  * When iscom is true the left button is hidden, leaving only the right button, which calls
	  * updateUI(true).
	  */
	 public void showPromVerUpdateDL(String Title,String cont,boolean iscom){
			verDialog = new CustomAlertDialog(this,R.style.alert_dialog_style,Title,cont,
					new CustomAlertDialog.LeaveMyDialogListener() {
					@Override
					public void onClick(View view) {
							switch (view.getId()) {
							case R.id.button_left:
								updateUI(false);
								break;
							case R.id.button_right:
								updateUI(true);
								break;
							default:
								break;
						}
					}
				});
			verDialog.show(); 
			if(iscom)
				verDialog.setLeftbuttonVis(View.INVISIBLE);
	 };
	 /**
	  * On the right button, it dismisses when no version info is stored or the stored version
	  * equals app_version. Otherwise it opens the update URL with ACTION_VIEW, does nothing when
	  * that URL is null or empty, and leaves the dialog open. The left button always dismisses.
	  */
	 public void updateUI(boolean isOK){
			if (isOK) {
				App ac = (App)getApplication();
				if(ac.getLoginInfo().getVerInfo()==null||ac.getLoginInfo().getVerInfo().getVer().equals(getString(R.string.app_version))){
					verDialog.dismiss();
					verDialog=null;
				}else{
					String url =ac.getLoginInfo().getVerInfo().getUpdateUrl();
					if(url!=null&&!url.isEmpty()){
						 Intent intent = new Intent();        
						 intent.setAction(Intent.ACTION_VIEW);    
						 intent.addCategory(Intent.CATEGORY_DEFAULT);
						 Uri content_url = Uri.parse(url);   
						 intent.setData(content_url);  
						 startActivity(intent);
						}
				}
			}else{
				verDialog.dismiss();
				verDialog=null;
			}
		}
	 
	 @Click(R.id.bt_update)
	 public void onUpdateVer(){
		// Example: a stored version "1.2" against an app_version of "1.3" differs, so the update
		// dialog appears with iscom from the server. Equal versions, or no stored info, give the
		// up-to-date message with both buttons shown.
		if(iType ==TYPE_USER_UPDATE){
			App ac = (App)getApplication();
			if(ac.getLoginInfo().getVerInfo()!=null&&!ac.getLoginInfo().getVerInfo().getVer().equals(getString(R.string.app_version))){
				showPromVerUpdateDL("版本更新","有新版本，请更新版本！",ac.getLoginInfo().getVerInfo().getIsCom());
			}else{
				showPromVerUpdateDL("版本更新","您的版本已是最新！",false);
			}
		}
	 }
	 @Click(R.id.call_phone)
	 public void onCallPhone(){
		 if(iType ==TYPE_USER_PHONE){
			 // Dials the text of mpromptText, which getResult filled with the number read for type
			 // 7.
			 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mpromptText.getText()));
		        startActivity(intent);
		 }
	 }
	@Background
	void loadfromserver(String url){
		try {
			String result;
			// Type 8 ignores the url argument and always sends ctype=0 to the version endpoint.
			if(iType == TYPE_USER_UPDATE){
				NameValuePair phoneType = new BasicNameValuePair("ctype", "0");
				result = HttpUtil.getByHttpClient(PromptActivity.this, "http://api.medhelp.example/epz/api/user/ver?", phoneType);
			}else{
				result = HttpUtil.getByHttpClient(PromptActivity.this, url);
			}
			getResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request still reaches getResult, with an empty string, which then takes the
			// error-code toast path.
			getResult("");
		}
	}
	
	/**
	 * On a normal result code, stores the parsed version in the App, saves the raw response under
	 * save_ver_info and puts the version string into strPtotocol for display. A null response or
	 * any exception leaves strPtotocol as it was.
	 */
	private void getVersionInfo(String regResp) {
		App ac = (App)getApplication();
		if (regResp != null) {
			try {
				if(DecodeJson.instance(this).readResCode(regResp).equals(getString(R.string.nomoral_return_code))){
					ac.saveVerInfo(DecodeJson.instance(this).readVerInfo(regResp));
					Cfg.saveStr(getApplicationContext(),getString(R.string.save_ver_info),regResp);
					strPtotocol=ac.getLoginInfo().getVerInfo().getVer();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a response whose code equals nomoral_return_code updates the screen; for types 1–3 the
	 * raw response is also cached for offline use by loadData. Any other code, including null,
	 * shows the message that UIHelper maps it to.
	 */
	@UiThread
    public void getResult(String result){
		DecodeJson loginjson = DecodeJson.instance(PromptActivity.this);
		if(loginjson !=null){
	 		String ReCode = loginjson.readResCode(result);
    			if(ReCode !=null&&ReCode.equals(getString(R.string.nomoral_return_code))){
    				switch (iType) {
            		case TYPE_CUSTOMPRO:
            			strPtotocol = loginjson.readServiceProtocl(result);
            			setCacheStr("protocolServiceActivity", result);
            			break;
            		case TYPE_EPRO:
            			strPtotocol = loginjson.readPayProtocl(result);
            			setCacheStr("protocolPayActivity", result);
            			break;
            		case TYPE_APPOINT_TRPS:
            			strPtotocol = loginjson.readAppointTips(result);
            			setCacheStr("appointActivity", result);
            			break;
            		case TYPE_USER_ABOUT:
            			strPtotocol = loginjson.readAbout(result);
            			break;
            		case TYPE_USER_DONGJIE:
            			strPtotocol = loginjson.readDongjie(result);
            			break;	
            		case TYPE_USER_PHONE:
            			strPtotocol = loginjson.readPhone(result);
            			 TextView pone=(TextView) findViewById(R.id.textView_phone);
            			 pone.setText("客服电话："+strPtotocol);
            			break;	
            		case TYPE_USER_UPDATE:
            			getVersionInfo(result);
            			break;	
            			default:
            			break;
            			}
            			mpromptText.setText(strPtotocol);
            			// Lets long text scroll inside the fixed-height view.
            			mpromptText.setMovementMethod(ScrollingMovementMethod.getInstance());
    			}else{
    				showShortToast(UIHelper.getErrMSG(ReCode));
    			}
		}
	}
	
	@Override
	  public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	  }
	@Override
	  public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	  }

}
