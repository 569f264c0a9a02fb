/*
 * Binds the inherited lists into patient rows, reusing a recycled CustomItemView or building one
 * with CustomItemView_.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tellanex.bean.CustomModle;
import com.tellanex.view.CustomItemView;
import com.tellanex.view.CustomItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the common patients. The blank model the screen puts last is the add row.
 */
@EBean
public class CommonCustomAdapter extends ModleListAdapter<CustomModle> {
	@RootContext
	Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomItemView itemView;
		if (convertView == null) {
			itemView = CustomItemView_.build(context);
		} else {
			itemView = (CustomItemView) convertView;
		}
		// A null entry leaves the row as it was.
		CustomModle modle = lists.get(position);
		if (modle != null) {
			// getIsShow picks the row kind: true binds the patient's data, false switches the row
			// to the setViewStl look.
			if (modle.getIsShow()) {
				itemView.setData(modle);
			} else {
				itemView.setViewStl();
			}
		}
		return itemView;
	}
}
