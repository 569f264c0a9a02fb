/*
 * Binds the inherited lists into current-order rows and also serves as the list's long-press
 * listener. Each getView call registers this adapter on the parent AdapterView. A long press asks
 * the pressed OrderItemView to show its prompt with the cancel texts.
 */
package com.tellanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tellanex.R;
import com.tellanex.bean.OrderModle;
import com.tellanex.view.OrderItemView;
import com.tellanex.view.OrderItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter of the current orders, one OrderItemView row each. A long press on a row offers to cancel that order.
 */
@EBean
public class OderAdapter extends ModleListAdapter<OrderModle> implements AdapterView.OnItemLongClickListener {
	@RootContext
	Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row that took long presses itself would swallow the list's item clicks, so the list
		// showing the rows hands them on.
		if (parent instanceof AdapterView) {
			((AdapterView<?>) parent).setOnItemLongClickListener(this);
		}
		OrderItemView itemView;
		if (convertView == null) {
			itemView = OrderItemView_.build(context);
		} else {
			itemView = (OrderItemView) convertView;
		}
		OrderModle modle = lists.get(position);
		if (modle != null) {
			itemView.setData(modle);
		}
		return itemView;
	}

	/**
	 * Opens the pressed row's cancel dialog; confirming it cancels that row's order.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows that are not an OrderItemView return false, leaving the press unconsumed.
		if (!(view instanceof OrderItemView)) {
			return false;
		}
		((OrderItemView) view).showPromDL(context.getString(R.string.system_promt_title),
				context.getString(R.string.system_promt_cancelorder_promit), "暂不取消", "确认取消", false);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
