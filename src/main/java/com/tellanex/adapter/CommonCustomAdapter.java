package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellanex.bean.CustomModle;
import com.tellanex.view.CustomItemView;
import com.tellanex.view.CustomItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the common patients. The blank model the screen puts last is the add row.
 */
@EBean
public class CommonCustomAdapter extends BaseAdapter {
	@RootContext
	Context context;

	public List<CustomModle> lists = new ArrayList<CustomModle>();

	/**
	 * Skips a null or empty list, and skips a list whose items are all present by equals. Always
	 * notifies.
	 */
	public void appendList(List<CustomModle> list) {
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
		CustomItemView itemView;
		if (convertView == null) {
			itemView = CustomItemView_.build(context);
		} else {
			itemView = (CustomItemView) convertView;
		}
		CustomModle modle = lists.get(position);
		if (modle != null) {
			if (modle.getIsShow()) {
				itemView.setData(modle);
			} else {
				itemView.setViewStl();
			}
		}
		return itemView;
	}
}
