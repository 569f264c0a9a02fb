/*
 * Rows live in the public lists field that subclasses read in getView; count and item come
 * straight from it, and the id is the position.
 */
package com.tellanex.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表适配器的共同部分：数据列表的追加与清空
 */
public abstract class ModleListAdapter<T> extends BaseAdapter {
	public List<T> lists = new ArrayList<T>();

	/**
	 * 跳过空列表和已全部存在的列表，总是刷新
	 */
	public void appendList(List<T> list) {
		// Because of containsAll, a page already fully present is skipped, while a partly new page
		// is added whole, repeats included.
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
}
