package com.tellanex.view;

import android.content.Context;
import android.widget.TextView;

import com.tellanex.R;

public final class OrderItemView_ extends OrderItemView
        implements org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ =
            new org.androidannotations.api.view.OnViewChangedNotifier();

    public OrderItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Built in code, not from XML, so onFinishInflate is called by hand to inflate the children.
     */
    public static OrderItemView build(Context context) {
        OrderItemView_ instance = new OrderItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Stops the layout from being inflated twice if the framework also calls onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.order_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration goes to it, then restores the
        // previous notifier for any enclosing build.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier =
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier
                .registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Runs once after inflation; before this all view fields are null.
        mname = ((TextView) hasViews.findViewById(R.id.order_item_tv_title));
        mpepol = ((TextView) hasViews.findViewById(R.id.order_item_tv_pepol));
        mtime = ((TextView) hasViews.findViewById(R.id.order_item_tv_time));
        mdate = ((TextView) hasViews.findViewById(R.id.order_item_tv_date));
        mstatus = ((TextView) hasViews.findViewById(R.id.order_item_tv_status));
        msertime = ((TextView) hasViews.findViewById(R.id.order_item_tv_sertime));
        mhospital = ((TextView) hasViews.findViewById(R.id.order_item_tv_hospital));
        mphone = ((TextView) hasViews.findViewById(R.id.order_item_tv_phone));
    }

}
