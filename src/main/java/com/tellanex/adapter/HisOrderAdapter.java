/*
 * Binds the inherited lists into history-order rows, reusing a recycled HisOrderItemView or
 * building one with HisOrderItemView_.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tellanex.bean.OrderModle;
import com.tellanex.view.HisOrderItemView;
import com.tellanex.view.HisOrderItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the history orders, one HisOrderItemView row each.
 */
@EBean
public class HisOrderAdapter extends ModleListAdapter<OrderModle> {
	@RootContext
	Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HisOrderItemView itemView;
		if (convertView == null) {
			itemView = HisOrderItemView_.build(context);
		} else {
			// The cast holds because this adapter only hands out HisOrderItemView rows.
			itemView = (HisOrderItemView) convertView;
		}
		OrderModle modle = lists.get(position);
		// A null entry skips binding, so a recycled row keeps its old content.
		if (modle != null) {
			itemView.setData(modle);
		}
		return itemView;
	}
}
