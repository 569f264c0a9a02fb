package com.tellanex.view;

import android.content.Context;
import android.widget.TextView;

import com.tellanex.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates order_item and binds the fields. Create rows through build so that the views exist
 * before setData is called.
 */
public final class HisOrderItemView_ extends HisOrderItemView
							implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public HisOrderItemView_(Context context) {
		super(context);
		init_();
	}

	public static HisOrderItemView build(Context context) {
		HisOrderItemView_ instance = new HisOrderItemView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// The flag makes inflation happen only once, even when onFinishInflate runs both from
		// build and from the framework.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.order_item, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this instance's notifier so that the registration lands on it, then restores
		// the previous notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Runs after inflation. Each id must exist in order_item, or its field is left null.
	 */
	public void onViewChanged(HasViews hasViews) {
		mpepol = ((TextView) hasViews.findViewById(R.id.order_item_tv_pepol));
		msertime = ((TextView) hasViews.findViewById(R.id.order_item_tv_sertime));
		mphone = ((TextView) hasViews.findViewById(R.id.order_item_tv_phone));
		mstatus = ((TextView) hasViews.findViewById(R.id.order_item_tv_status));
		mtime = ((TextView) hasViews.findViewById(R.id.order_item_tv_time));
		mname = ((TextView) hasViews.findViewById(R.id.order_item_tv_title));
		mdate = ((TextView) hasViews.findViewById(R.id.order_item_tv_date));
		mhospital = ((TextView) hasViews.findViewById(R.id.order_item_tv_hospital));
	}

}
