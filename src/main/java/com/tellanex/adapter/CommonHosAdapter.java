/*
 * Binds the inherited lists into hospital rows, reusing a recycled CommonHosItemView or building
 * one with CommonHosItemView_.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tellanex.bean.HosModle;
import com.tellanex.view.CommonHosItemView;
import com.tellanex.view.CommonHosItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the common hospitals. The blank model the screen puts last is the add row.
 */
@EBean
public class CommonHosAdapter extends ModleListAdapter<HosModle> {
	@RootContext
	Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonHosItemView itemView;
		if (convertView == null) {
			itemView = CommonHosItemView_.build(context);
		} else {
			itemView = (CommonHosItemView) convertView;
		}
		HosModle modle = lists.get(position);
		if (modle != null) {
			// Only when both id and name are empty does a model get the setViewStl look; one
			// filled field still binds data. Both getters must return non-null, or isEmpty throws.
			if (modle.getHId().isEmpty() && modle.getHName().isEmpty()) {
				itemView.setViewStl();
			} else {
				itemView.setData(modle);
			}
		}
		return itemView;
	}
}
