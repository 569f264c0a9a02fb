/*
 * Row for a past order that reuses the order_item layout. setData hides layout_body3 and relabels
 * two fields so that they show the order number and amount. It then fills the customer, start
 * date, hospital, status and service window from an OrderModle. The status and time-state codes
 * map to fixed texts, and the status also maps to a colour. Codes outside those ranges leave the
 * old text in place.
 */
package com.tellanex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.R;
import com.tellanex.bean.OrderModle;
import com.tellanex.utils.StringUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.order_item)
public class HisOrderItemView extends LinearLayout {
	@ViewById(R.id.order_item_tv_title)
	protected TextView mname;
	
	@ViewById(R.id.order_item_tv_date)
	protected TextView mdate;
	
	@ViewById(R.id.order_item_tv_time)
	protected TextView mtime;
	
	@ViewById(R.id.order_item_tv_hospital)
	protected TextView mhospital;
	
	@ViewById(R.id.order_item_tv_status)
	protected TextView mstatus;
	
	@ViewById(R.id.order_item_tv_phone)
	protected TextView mphone;
	
	@ViewById(R.id.order_item_tv_pepol)
	protected TextView mpepol;
	
	@ViewById(R.id.order_item_tv_sertime)
	protected TextView msertime;
	
	Context mcontext;
	public HisOrderItemView(Context context) {
		super(context);
		mcontext = context;
	}
	
	
	public void setData(OrderModle orderModle){
		// Hidden on every call, so this layout's third body section never shows for past orders.
		LinearLayout l = (LinearLayout) findViewById(R.id.layout_body3);
		l.setVisibility(View.GONE);
		// The people and phone slots are repurposed: mpepol gets the order id and mphone gets the
		// amount.
		TextView pepolLabel=(TextView)findViewById(R.id.order_item_tv_pepole_label);
		pepolLabel.setText("订单号码:");
		TextView phoneLabel=(TextView)findViewById(R.id.order_item_tv_phone_label);
		phoneLabel.setText("订单金额:");
		mname.setText(orderModle.getCustomername());
		// The start time string is parsed as a long and shown with both date and hour:minute.
		long time=StringUtils.toLong(orderModle.getStime());
		mdate.setText(StringUtils.longToDateTime(time, "yyyy年MM月dd日     HH:mm"));
		// Cleared because mdate already carries the time.
		mtime.setText("");
		mhospital.setText(orderModle.getHname());
		Resources resource=mcontext.getResources();
		ColorStateList csl; 
		// Status codes 0 to 6: dispatching, booked, in service, completed, cancelled by customer,
		// auto-closed, not concluded. Codes 1, 3 and 5 share one colour, and 4 and 6 share the
		// cancel colour. The null check skips colouring when no list comes back.
		switch (orderModle.getOrderSta()) {
		case 0:
			mstatus.setText("派单中");
			csl=resource.getColorStateList(R.color.order_status_paisongzhong);
			if(csl!=null){
				mstatus.setTextColor(csl);
			}
			break;
		case 1:
			mstatus.setText("预定成功");
			csl=resource.getColorStateList(R.color.order_status_yiqiangdai);
			if(csl!=null){
				mstatus.setTextColor(csl);
			}
			break;
		case 2:
			mstatus.setText("服务中");
			csl=resource.getColorStateList(R.color.order_status_fuwuzhong);
			if(csl!=null){
				mstatus.setTextColor(csl);
			}
			break;
		case 3:
			mstatus.setText("已完成");
			csl=resource.getColorStateList(R.color.order_status_yiqiangdai);
			if(csl!=null){
				mstatus.setTextColor(csl);
			}
			break;
		case 4:
			mstatus.setText("客户取消");
			csl=resource.getColorStateList(R.color.order_status_cancel);
			if(csl!=null){
				mstatus.setTextColor(csl);
			}
			break;
		case 5:
			mstatus.setText("自动关闭");
			csl=resource.getColorStateList(R.color.order_status_yiqiangdai);
			if(csl!=null){
				mstatus.setTextColor(csl);
			}
			break;
		case 6:
			mstatus.setText("未成交");
			csl=resource.getColorStateList(R.color.order_status_cancel);
			if(csl!=null){
				mstatus.setTextColor(csl);
			}
			break;
		default:
			break;
		}
		// Service window codes: 0 more than 24 hours, 1 under 24 hours, 2 within 2 hours.
		switch (orderModle.getTimestate()) {
		case 0:
			msertime.setText("大于24小时");
			break;
		case 1:
			msertime.setText("小于24小时");
			break;
		case 2:
			msertime.setText("2小时以内");
			break;
		}
		mpepol.setText(orderModle.getOrderId());
		// Amount shown with the yuan sign, so 30 becomes "30元".
		mphone.setText(orderModle.getMoney()+"元");
	}
}
