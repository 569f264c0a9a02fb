/*
 * List row for one message, showing its type, time and content. SetData unpacks a MsgModle into
 * setTexts, which writes the views bound from msg_item, so it must run after that binding.
 */
package com.tellanex.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.R;
import com.tellanex.bean.MsgModle;
import com.tellanex.utils.StringUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.msg_item)
public class MsgItemView extends LinearLayout {
	@ViewById(R.id.msg_label)
	protected TextView msgName;
	@ViewById(R.id.msg_time)
	protected TextView msgtime;
	@ViewById(R.id.msg_content)
	protected TextView msgcontent;
	
	public MsgItemView(Context context) {
		super(context);
	}
	
	public void SetData(MsgModle modle){
		setTexts(modle.getMsgType(), modle.getMsgTime(), modle.getMsgContent());
	}
	
	public void setTexts(String type, String time, String content){
		msgName.setText(type);
		// The time string is parsed with StringUtils.toLong and shown as year, month, day, hour
		// and minute with Chinese unit characters.
		msgtime.setText(StringUtils.longToDateTime(StringUtils.toLong(time), "yyyy年MM月dd日 HH时mm分"));
		msgcontent.setText(content);
	}
	
}
