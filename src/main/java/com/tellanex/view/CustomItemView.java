/*
 * List row for a saved customer, with edit, delete and add buttons that call back into
 * CommonCustomListActivity. The context must be that activity, or the casts throw
 * ClassCastException. setData fills the name, phone, sex and age bracket and hides the add button,
 * while setViewStl turns the row into an add-only entry. Deleting posts the customer id on a
 * worker thread, and a Handler toasts the outcome and, on success, refreshes the activity's list.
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
import com.tellanex.activity.CommonCustomListActivity;
import com.tellanex.bean.CustomModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@EViewGroup(R.layout.custom_item)
public class CustomItemView extends LinearLayout {
	@ViewById(R.id.custom_name)
	protected TextView mname;
	@ViewById(R.id.custom_sex)
	protected TextView msex;
	@ViewById(R.id.custom_phone)
	protected TextView mphone;
	@ViewById(R.id.custom_age)
	protected TextView mage;
	@ViewById(R.id.bt_custom_add)
	protected Button mAddBt;
	/**
	 * Empty placeholder until setData replaces it; onEdit and onDel both use the current model.
	 */
	private CustomModle Selcus;
	Context mcontext;
	public CustomItemView(Context context) {
		super(context);
		mcontext=context;
		Selcus = new CustomModle("", "", "", "", "");
	}
	
	public void setViewStl() {
		mAddBt.setVisibility(View.VISIBLE);
		LinearLayout l = (LinearLayout) findViewById(R.id.layout_body_custom);
		l.setVisibility(View.GONE);
	}
	
	public void setData(CustomModle modle){
		mname.setText(modle.getCustomerName());
		mphone.setText(modle.getPhone());
		// Sex codes: "2" female, "1" male, "0" uncertain. Any other value leaves whatever msex
		// showed before.
		if(modle.getSex().equals("2")){
			msex.setText("女");
		}
		if(modle.getSex().equals("1")){
			msex.setText("男");
		}
		if(modle.getSex().equals("0")){
			msex.setText("不确定");
		}
		// Age is a bracket index from 0 to 5 mapped to string resources, so "2" shows age_30_40.
		// Other values leave mage unchanged.
		switch (StringUtils.toInt(modle.getAge())) {
		case 0:
			mage.setText(R.string.age_20);
			break;
		case 1:
			mage.setText(R.string.age_20_30);
			break;
		case 2:
			mage.setText(R.string.age_30_40);
			break;
		case 3:
			mage.setText(R.string.age_40_50);
			break;
		case 4:
			mage.setText(R.string.age_50_60);
			break;
		case 5:
			mage.setText(R.string.age_60);
			break;
		}
		Selcus=modle;
		mAddBt.setVisibility(View.GONE);
		LinearLayout l = (LinearLayout) findViewById(R.id.layout_body_custom);
		l.setVisibility(View.VISIBLE);
	}
	
	private void delet(final String id){
		// Bound to the creating (click) thread's looper, so the toasts and refresh run there
		// rather than on the worker.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj is an exception when what == -1
				String res = String.valueOf(msg.obj);
				if(res.isEmpty()){
					UIHelper.ToastMessage(mcontext, "删除失败");
				}
				else if(msg.what==1){
					UIHelper.ToastMessage(mcontext, "删除成功");
					((CommonCustomListActivity)mcontext).refreshlist();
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
					// The server expects the id under the "customerid" parameter.
					NameValuePair hid=new BasicNameValuePair("customerid", id);
					// Starts empty so a failed post, which is only logged, falls to the failure
					// branch.
					String Res="";
					try{
						Res = HttpUtil.postByHttpClient(CustomItemView.this.mcontext,"http://api.care-service.example/epz/api/custom/CommonCustomerDel?",hid );
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only a non-empty body whose DecodeJson result code is "200" counts as
					// deleted; everything else sends what 0.
					if(!Res.isEmpty() && (DecodeJson.instance(mcontext).readResCode(Res).equals("200"))){
						msg.what=1;
						msg.obj="删除成功";
					}else{
						msg.what=0;
						msg.obj="删除失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions from decoding the reply end up here, with the exception as
					// msg.obj.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	@Click(R.id.bt_custom_edit)
	protected void onEdit(View v){
		Bundle bundle = new Bundle();
		// Edit hands over the current model under "editcus" with type 1; the same number is passed
		// to openAddCustom.
		bundle.putSerializable("editcus", Selcus);
		bundle.putInt("type", 1);
		((CommonCustomListActivity)mcontext).openAddCustom(bundle, 1);
	}
	
	@Click(R.id.bt_custom_del)
	protected void onDel(View v){
		// Deletes by the current model's customer id.
		delet(Selcus.getCustomerID());
	}	
	
	@Click(R.id.bt_custom_add)
	protected void onAdd(View v){
		Bundle bundle = new Bundle();
		// Add sends type 3 and no model.
		bundle.putInt("type", 3);
		((CommonCustomListActivity)mcontext).openAddCustom(bundle, 3);
	}
}
