/*
 * A Dialog subclass, not an activity. Callers set title, content view and button texts and
 * listeners on the Builder, then call show. show inflates time_sure_dialog, adds the content view
 * full width into contentLayout, wires both buttons and shows the dialog. The Builder keeps no
 * reference to what it builds, so each show call makes a new dialog.
 */
package com.tellanex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.R;

/**
 * 时间选择对话框（布局 time_sure_dialog）：标题、调用方给的时间轮视图、确定和取消两个按钮，由 Builder 组装并显示。
 */
public class TimeSelectActivity extends Dialog {

	public TimeSelectActivity(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters return the builder so calls chain; nothing is built until show.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Builds the dialog and shows it. A button without a listener only closes the dialog.
		 */
		public TimeSelectActivity show() {
			final TimeSelectActivity dialog = new TimeSelectActivity(context, R.style.alert_dialog_style);
			// Inflated with a null parent, so the root's own layout params from the XML are
			// dropped.
			View layout = LayoutInflater.from(context).inflate(R.layout.time_sure_dialog, null);
			((TextView) layout.findViewById(R.id.tv_beijing_time)).setText(title);
			// Without a content view only the title and the two buttons show.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.contentLayout)).addView(contentView,
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			setButton(dialog, (Button) layout.findViewById(R.id.bt_ok), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.bt_cancel), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			dialog.show();
			return dialog;
		}

		private void setButton(final TimeSelectActivity dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text keeps whatever label the layout gives the button.
			if (text != null) {
				button.setText(text);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and
						// it must dismiss the dialog itself if the dialog should close.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
