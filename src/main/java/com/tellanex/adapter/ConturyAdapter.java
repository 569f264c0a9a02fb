/*
 * Backs a list of ConturyModle rows. Each row shows the entry's name and code in a ConturyItemView
 * that is built when convertView is null and reused otherwise. Rows live in the public lists
 * field, grown by appendList and emptied by clear, which also drops the soft references kept to
 * each built view.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellanex.bean.ConturyModle;
import com.tellanex.view.ConturyItemView;
import com.tellanex.view.ConturyItemView_;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ConturyAdapter extends BaseAdapter {
	@RootContext
	Context context;
	/**
	 * Appended to in getView and emptied in clear; soft references do not by themselves keep the
	 * views alive.
	 */
	private ArrayList<SoftReference<ConturyItemView>> ItemViews = new ArrayList<SoftReference<ConturyItemView>>();

	public List<ConturyModle> lists = new ArrayList<ConturyModle>();

	private String currentItem;

	public void appendList(List<ConturyModle> list) {
		// A batch whose elements are all already present (by equals) is skipped. A partly new
		// batch is added whole, repeats included. Observers are notified either way.
		if (list != null && list.size() > 0 && !(lists.containsAll(list))) {
			lists.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		ItemViews.clear();
		lists.clear();
		this.notifyDataSetChanged();
	}

	public void currentItem(String item) {
		this.currentItem = item;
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
		ConturyItemView conItemView;
		if (convertView == null) {
			conItemView = ConturyItemView_.build(context);
			ItemViews.add(new SoftReference<ConturyItemView>(conItemView));
		} else {
			// The cast holds because getView only ever returns ConturyItemView instances for
			// reuse.
			conItemView = (ConturyItemView) convertView;
		}

		ConturyModle conModle = lists.get(position);
		if (conModle != null) {
			conItemView.setTexts(conModle.getName(),conModle.getCode());
		}
		return conItemView;
	}
}
