package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellanex.bean.OrderModle;
import com.tellanex.view.HisOrderItemView;
import com.tellanex.view.HisOrderItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the history orders, one HisOrderItemView row each.
 */
@EBean
public class HisOrderAdapter extends BaseAdapter {
	@RootContext
	Context context;

	public List<OrderModle> lists = new ArrayList<OrderModle>();

	/**
	 * Skips a null or empty list, and skips a list whose items are all present by equals. Always
	 * notifies.
	 */
	public void appendList(List<OrderModle> list) {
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
		HisOrderItemView itemView;
		if (convertView == null) {
			itemView = HisOrderItemView_.build(context);
		} else {
			itemView = (HisOrderItemView) convertView;
		}
		OrderModle modle = lists.get(position);
		if (modle != null) {
			itemView.setData(modle);
		}
		return itemView;
	}
}
