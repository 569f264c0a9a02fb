package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellanex.bean.MsgModle;
import com.tellanex.view.MsgItemView;
import com.tellanex.view.MsgItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the messages, one MsgItemView row each.
 */
@EBean
public class MsgAdapter extends BaseAdapter {
	@RootContext
	Context context;

	public List<MsgModle> lists = new ArrayList<MsgModle>();

	/**
	 * Skips a null or empty list, and skips a list whose items are all present by equals. Always
	 * notifies.
	 */
	public void appendList(List<MsgModle> list) {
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
		MsgItemView itemView;
		if (convertView == null) {
			itemView = MsgItemView_.build(context);
		} else {
			itemView = (MsgItemView) convertView;
		}
		MsgModle modle = lists.get(position);
		if (modle != null) {
			itemView.SetData(modle);
		}
		return itemView;
	}
}
