/*
 * Binds the inherited lists into balance rows. It builds a row with BalInfoItemView_ when no
 * recycled view is given and reuses the recycled one otherwise.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tellanex.bean.BalDetailModel;
import com.tellanex.view.BalInfoItemView;
import com.tellanex.view.BalInfoItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the balance history, one BalInfoItemView row each.
 */
@EBean
public class BalDetailAdapter extends ModleListAdapter<BalDetailModel> {
	@RootContext
	Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BalInfoItemView itemView;
		if (convertView == null) {
			itemView = BalInfoItemView_.build(context);
		} else {
			// The cast holds because this adapter only hands out BalInfoItemView rows.
			itemView = (BalInfoItemView) convertView;
		}
		BalDetailModel modle = lists.get(position);
		// A null entry skips binding, so a recycled row keeps its old content.
		if (modle != null) {
			itemView.SetData(modle);
		}
		return itemView;
	}
}
