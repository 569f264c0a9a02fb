/*
 * Backs a list of HosModle rows. Each row fills a HospitalItemView with the entry's hospital name
 * and id, building a new view only when convertView is null. The public lists field holds the
 * data, grown by appendList and emptied by clear, which also drops the soft references to built
 * views.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellanex.bean.HosModle;
import com.tellanex.view.HospitalItemView;
import com.tellanex.view.HospitalItemView_;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class HosAdapter extends BaseAdapter {
	@RootContext
	Context context;
	private ArrayList<SoftReference<HospitalItemView>> ItemViews = new ArrayList<SoftReference<HospitalItemView>>();

	public List<HosModle> lists = new ArrayList<HosModle>();

	private String currentItem;

	public void appendList(List<HosModle> list) {
		// Skips a batch only when every element is already contained (by equals). Otherwise all of
		// it is added, duplicates included. Observers are notified in both cases.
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
		HospitalItemView hosItemView;
		if (convertView == null) {
			hosItemView = HospitalItemView_.build(context);
			ItemViews.add(new SoftReference<HospitalItemView>(hosItemView));
		} else {
			// Recycled views are cast back to HospitalItemView, which holds because getView only
			// returns that type.
			hosItemView = (HospitalItemView) convertView;
		}

		HosModle hosModle = lists.get(position);
		if (hosModle != null) {
			hosItemView.setTexts(hosModle.getHName(),hosModle.getHId());
		}
		return hosItemView;
	}
}
