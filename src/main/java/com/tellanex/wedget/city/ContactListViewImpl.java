/*
 * A ListView whose fast scroll is turned off in search mode and turned back on when search mode
 * ends.
 */
package com.tellanex.wedget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The city list. Its adapter's letters drive the fast scroll, which a search result, having no
 * letter groups, goes without.
 */
public class ContactListViewImpl extends ListView {

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInSearchMode(boolean inSearchMode) {
		setFastScrollEnabled(!inSearchMode);
	}
}
