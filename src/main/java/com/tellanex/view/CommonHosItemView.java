/*
 * List row for a saved common hospital, with edit, delete and add buttons that call back into
 * CommonHosListActivity. The context must be that activity, or the casts throw ClassCastException.
 * setData fills the row and hides the add button, while setViewStl turns the row into an add-only
 * entry. Deleting posts the hospital id on a background thread, and a Handler reports the result
 * with a toast and, on success, asks the activity to refresh its list.
 */
package com.tellanex.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.R;
import com.tellanex.activity.CommonHosListActivity;
import com.tellanex.bean.HosModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.UIHelper;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@EViewGroup(R.layout.common_hos_item)
public class CommonHosItemView extends LinearLayout {
	@ViewById(R.id.common_hos_name)
	protected TextView mhosname;
	@ViewById(R.id.common_hos_city)
	protected TextView mcity;
	@ViewById(R.id.bt_hos_add)
	protected Button mAddBt;
	/**
	 * Empty placeholder until setData replaces it; onEdit and onDel both read whatever model is
	 * current.
	 */
	private HosModle Selhos;
	Context mcontext;
	public CommonHosItemView(Context context) {
		super(context);
		mcontext=context;
		Selhos = new HosModle("", "", "", "");
	}
	
	public void setViewStl() {
		mAddBt.setVisibility(View.VISIBLE);
		LinearLayout l = (LinearLayout) findViewById(R.id.layout_body_hosCity);
		l.setVisibility(View.GONE);
	}
	
	public void setData(HosModle modle){
		mhosname.setText(modle.getHName());
		mcity.setText(modle.getCityName());
		Selhos=modle;
		mAddBt.setVisibility(View.GONE);
		LinearLayout l = (LinearLayout) findViewById(R.id.layout_body_hosCity);
		l.setVisibility(View.VISIBLE);
	}
	
	private void delet(final String id){
		// Created on the calling (click) thread, so its looper runs the toasts and the list
		// refresh there, not on the worker thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj is an exception when what == -1
				String res = String.valueOf(msg.obj);
				if(res.isEmpty()){
					UIHelper.ToastMessage(mcontext, "删除失败");
				}
				else if(msg.what==1){
					UIHelper.ToastMessage(mcontext, "删除成功");
					((CommonHosListActivity)mcontext).refreshlist();
				}else if(msg.what==0){
					UIHelper.ToastMessage(mcontext, UIHelper.getErrMSG(res));
				}
				else if(msg.what==-1){
					UIHelper.ToastMessage(mcontext, msg.obj+"");
				}
			}

		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					NameValuePair hid=new BasicNameValuePair("hid", id);
					// Starts empty so a failed post, which is only logged, reaches the failure
					// branch instead of a null dereference.
					String Res="";
					try{
						Res = HttpUtil.postByHttpClient(mcontext,"http://api.care-service.example/epz/api/custom/CommonHospitalDel?",hid );
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Success needs a non-empty body whose result code, read by DecodeJson, equals
					// "200"; anything else sends what 0.
					if(!Res.isEmpty() && (DecodeJson.instance(mcontext).readResCode(Res).equals("200"))){
						msg.what=1;
						msg.obj="删除成功";
					}else{
						msg.what=0;
						msg.obj="删除失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions from decoding the reply land here, and the exception itself
					// travels as msg.obj.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	@Click(R.id.bt_hos_edit)
	protected void onEdit(View v){
		Bundle bundle = new Bundle();
		// Edit passes the current model under "edithos" with type 1; the same number goes to
		// openAddCommonHos as its second argument.
		bundle.putSerializable("edithos", Selhos);
		bundle.putInt("type", 1);
		((CommonHosListActivity)mcontext).openAddCommonHos(bundle, 1);
	}
	
	@Click(R.id.bt_hos_del)
	protected void onDel(View v){
		delet(Selhos.getHId());
	}	
	
	@Click(R.id.bt_hos_add)
	protected void onAdd(View v){
		Bundle bundle = new Bundle();
		// Add sends type 3 and no model, since it creates a new entry.
		bundle.putInt("type", 3);
		((CommonHosListActivity)mcontext).openAddCommonHos(bundle, 3);
	}
}
