package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellanex.bean.HosModle;
import com.tellanex.view.CommonHosItemView;
import com.tellanex.view.CommonHosItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the common hospitals. The blank model the screen puts last is the add row.
 */
@EBean
public class CommonHosAdapter extends BaseAdapter {
	@RootContext
	Context context;

	public List<HosModle> lists = new ArrayList<HosModle>();

	/**
	 * Skips a null or empty list, and skips a list whose items are all present by equals. Always
	 * notifies.
	 */
	public void appendList(List<HosModle> list) {
		if (list != null && list.size() > 0 && !(lists.containsAll(list))) {
			lists.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		lists.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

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
			if (modle.getHId().isEmpty() && modle.getHName().isEmpty()) {
				itemView.setViewStl();
			} else {
				itemView.setData(modle);
			}
		}
		return itemView;
	}
}
