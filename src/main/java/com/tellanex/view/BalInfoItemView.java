/*
 * List row for one balance entry, showing its type, order id, time and amount. SetData unpacks a
 * BalDetailModel into setTexts, which formats the time and suffixes the amount. The TextViews are
 * bound from bal_info_item by the annotation processor, so setTexts works only after that binding.
 */
package com.tellanex.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.R;
import com.tellanex.bean.BalDetailModel;
import com.tellanex.utils.StringUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.bal_info_item)
public class BalInfoItemView extends LinearLayout {
	@ViewById(R.id.msg_label)
	protected TextView balType;
	@ViewById(R.id.bal_info_item_orderid)
	protected TextView tvOrederId;
	@ViewById(R.id.bal_info_item_time)
	protected TextView tvTime;
	@ViewById(R.id.bal_info_item_fee)
	protected TextView tvFee;
	
	public BalInfoItemView(Context context) {
		super(context);
	}
	
	public void SetData(BalDetailModel modle){
		setTexts(modle.getEvent(), modle.getInfo(), modle.getTime(), modle.getAmount());
	}
	
	public void setTexts(String type, String orderid, String time, String fee){
		balType.setText(type);
		tvOrederId.setText(orderid);
		// The time string is parsed with StringUtils.toLong and shown as year, month, day, hour
		// and minute with Chinese unit characters.
		tvTime.setText(StringUtils.longToDateTime(StringUtils.toLong(time), "yyyy年MM月dd日 HH时mm分"));
		// The yuan sign is appended as text, so "12.5" shows as "12.5元".
		tvFee.setText(fee + "元");
	}
	
}
