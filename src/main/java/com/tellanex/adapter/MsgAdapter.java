/*
 * Binds the inherited lists into message rows, reusing a recycled MsgItemView or building one with
 * MsgItemView_.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tellanex.bean.MsgModle;
import com.tellanex.view.MsgItemView;
import com.tellanex.view.MsgItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the messages, one MsgItemView row each.
 */
@EBean
public class MsgAdapter extends ModleListAdapter<MsgModle> {
	@RootContext
	Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgItemView itemView;
		if (convertView == null) {
			itemView = MsgItemView_.build(context);
		} else {
			itemView = (MsgItemView) convertView;
		}
		MsgModle modle = lists.get(position);
		// A null entry skips binding, so a recycled row keeps its old content.
		if (modle != null) {
			itemView.SetData(modle);
		}
		return itemView;
	}
}
