/*
 * ArrayAdapter over city items that are expected to be grouped by index letter. The constructor
 * walks the items once and records each position where the letter changes, with its letter; for
 * example A, A, B gives sections [A, B] and starts [0, 2]. These two lists back the SectionIndexer
 * methods. A letter that comes back in a later separate run gets a second section.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tellanex.R;
import com.tellanex.wedget.city.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * City rows in the given order; the first row of each letter shows that letter as its section
 * header, except in search mode. The letters are also the sections of the list's fast scroll.
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {
	private int resource;
	private boolean inSearchMode = false;
	private List<String> sections = new ArrayList<String>();
	/**
	 * Runs parallel to sections: sectionStarts.get(i) is the first position of sections.get(i).
	 */
	private List<Integer> sectionStarts = new ArrayList<Integer>();

	public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, items);
		this.resource = resource;
		for (int i = 0; i < items.size(); i++) {
			if (isSectionStart(i)) {
				sections.add(String.valueOf(items.get(i).getItemForIndex()));
				sectionStarts.add(i);
			}
		}
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	private boolean isSectionStart(int position) {
		// TextUtils.equals treats two nulls as equal, so consecutive null letters stay in one
		// section.
		return position == 0 || !TextUtils.equals(getItem(position).getItemForIndex(),
				getItem(position - 1).getItemForIndex());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		ContactItemInterface item = getItem(position);
		TextView section = (TextView) view.findViewById(R.id.sectionTextView);
		section.setText(item.getItemForIndex());
		section.setVisibility(!inSearchMode && isSectionStart(position) ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.cityName)).setText(item.getDisplayInfo());
		return view;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionStarts.isEmpty()) {
			return 0;
		}
		// Out-of-range indexes are clamped; with starts [0, 2], index 5 gives 2 and -1 gives 0.
		return sectionStarts.get(Math.max(0, Math.min(sectionIndex, sectionStarts.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Finds the last section that starts at or before position; with starts [0, 2], position 1
		// gives section 0 and position 3 gives section 1.
		while (section + 1 < sectionStarts.size() && sectionStarts.get(section + 1) <= position) {
			section++;
		}
		return section;
	}
}
