/*
 * Dialog built from alert_dialog_layout with a title, a message and two buttons. All four views
 * send their taps to one LeaveMyDialogListener, which can tell them apart by the view passed in.
 * The views exist only after onCreate has run, so the button setters work only once the dialog has
 * been created.
 */
package com.tellanex.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellanex.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {

	private LeaveMyDialogListener listener;
	private Context context;

	private String strTitle;
	private String strContent;

	private TextView tvtitle, tvcontent;
	private TextView tvcancel, tvok;

	private int agecode;

	/**
	 * Title and message are kept and only set on their views in onCreate.
	 */
	public CustomAlertDialog(Context context, int theme, String tiltle,
			String content, LeaveMyDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		strContent = content;
		strTitle = tiltle;
	}

	public CustomAlertDialog(Context context, int theme, String tiltle,
			String content) {
		super(context, theme);
		this.context = context;
		strContent = content;
		strTitle = tiltle;

	}

	/**
	 * Leaves the title, message and listener unset; a listener can be added later with
	 * setListenter.
	 */
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setListenter(LeaveMyDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * 修改左边按钮名字
	 * 
	 * @param name
	 */

	public void setLeftbuttonName(String name) {
		// tvcancel is assigned in onCreate, so this setter and the other button setters need the
		// dialog created first, for example by show().
		tvcancel.setText(name);
	}

	/**
	 * 设置左边按钮是否可见
	 * 
	 * @param v
	 */
	public void setLeftbuttonVis(int v) {
		tvcancel.setVisibility(v);
	}

	/**
	 * 修改右边按钮名字
	 * 
	 * @param name
	 */
	public void setRightbuttonName(String name) {
		tvok.setText(name);
	}

	/**
	 * 设置右边按钮是否可见
	 * 
	 * @param v
	 */
	public void setRightbuttonVis(int v) {
		tvok.setVisibility(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alert_dialog_layout);
		tvtitle = (TextView) this.findViewById(R.id.alert_title);
		tvcontent = (TextView) this.findViewById(R.id.alert_message);
		tvcancel = (TextView) this.findViewById(R.id.button_left);
		tvok = (TextView) this.findViewById(R.id.button_right);

		tvtitle.setText(strTitle);
		tvcontent.setText(strContent);

		// The title and message also forward taps, not only the two buttons.
		tvtitle.setOnClickListener(this);
		tvcontent.setOnClickListener(this);
		tvcancel.setOnClickListener(this);
		tvok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps do nothing; the dialog does not dismiss itself here, so the
		// listener decides that.
		if (listener != null) {
			listener.onClick(v);
		}
	}

	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

}
