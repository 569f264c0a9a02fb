/*
 * Shares PromptActivity's layout but loads text only for type 3. initView calls loadData with the
 * tips endpoint, and loadData fetches in the background or, when offline, replays a cached
 * response. getResult then runs on the UI thread, parses the text for iType, caches the raw
 * response and shows it. Any other type value leaves the page showing only its title.
 */
package com.tellanex.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tellanex.R;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_prompt)
public class TipsActivityForResult extends BaseActivity{
	private static final int TYPE_APPOINT_TRPS = 3;
	private static final int TYPE_ORDER_TIPS = 4;
	
	@ViewById(R.id.textView_prompt)
	protected TextView mpromptText;
	@ViewById(R.id.login_title)
	protected TextView mTitle;
	private String strPtotocol;
	
	/**
	 * Set from the "type" extra before loadData runs; both loadData and getResult branch on it.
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
			Bundle bundle = getIntent().getExtras();
			if(bundle !=null){
				String strpro = bundle.getString("title");
				iType = bundle.getInt("type");
				mTitle.setText(strpro);
				switch (iType) {
				case TYPE_APPOINT_TRPS:
					loadData("http://api.medhelp.example/epz/api/custom/tips?");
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
	 * When offline, shows a toast and then replays the cached response for iType through
	 * getResult, but only if that cached response is non-empty.
	 */
	private void loadData(String url){
		if(hasNetWork()){
			loadfromserver(url);
		}else{
			dismissProgressDialog();
			showShortToast(getString(R.string.not_network));
			String result = null;
			switch (iType) {
			case 1: // 服务介绍
				result = getCacheStr("protocolServiceActivity");
				break;
			case 2: // 支付协议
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
	@Background
	void loadfromserver(String url){
		try {
			// A failed request only logs the exception; getResult is not called, so the text stays
			// blank.
			String result = HttpUtil.getByHttpClient(TipsActivityForResult.this, url);
			getResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the normal code updates the text and refreshes the cache under the key loadData reads
	 * when offline. Any other code, including null, is shown as a toast.
	 */
	@UiThread
    public void getResult(String result){
		DecodeJson loginjson = DecodeJson.instance(TipsActivityForResult.this);
		if(loginjson !=null){
	 		String ReCode = loginjson.readResCode(result);
    			if(ReCode !=null&&ReCode.equals(getString(R.string.nomoral_return_code))){
    				switch (iType) {
            		case 1: // 服务介绍
            			strPtotocol = loginjson.readServiceProtocl(result);
            			setCacheStr("protocolServiceActivity", result);
            			break;
            		case 2: // 支付协议
            			strPtotocol = loginjson.readPayProtocl(result);
            			setCacheStr("protocolPayActivity", result);
            			break;
            		case TYPE_APPOINT_TRPS:
            			strPtotocol = loginjson.readAppointTips(result);
            			setCacheStr("appointActivity", result);
            			break;
            			default:
            			break;
            			}
            			mpromptText.setText(strPtotocol);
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
