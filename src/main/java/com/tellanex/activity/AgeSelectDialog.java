/*
 * A themed dialog listing six age rows that forwards every row click to one caller-supplied
 * listener, which tells the rows apart by view id.
 */
package com.tellanex.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellanex.R;

public class AgeSelectDialog extends Dialog implements View.OnClickListener{

	private Context context;
	/**
	 * Receives every row click. With the two-argument constructor it must be set through
	 * setListenter before a row is tapped, because onClick calls it without a check.
	 */
	private LeaveMyDialogListener listener;
	private int agecode;
	
	private TextView tvAge20,tvAge30,tvAge40,tvAge50,tvAge60,tvAge70;
	
	public AgeSelectDialog(Context context, int theme,final LeaveMyDialogListener listener) {
		super(context, theme);
		this.context=context;
		this.listener=listener;
	}
	public AgeSelectDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	
	
	public void setListenter(LeaveMyDialogListener listenter) {
		this.listener = listenter;
	}

	/**
	 * The row views exist only once the content is set here, so their click listeners are attached
	 * in onCreate rather than in the constructor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_age_dialog);
		
		
		tvAge20=(TextView)findViewById(R.id.line_20);
		tvAge30=(TextView)findViewById(R.id.line_20_30);
		tvAge40=(TextView)findViewById(R.id.line_30_40);
		tvAge50=(TextView)findViewById(R.id.line_40_50);
		tvAge60=(TextView)findViewById(R.id.line_50_60);
		tvAge70=(TextView)findViewById(R.id.line_60);

		tvAge20.setOnClickListener(this);
		tvAge30.setOnClickListener(this);
		tvAge40.setOnClickListener(this);
		tvAge50.setOnClickListener(this);
		tvAge60.setOnClickListener(this);
		tvAge70.setOnClickListener(this);
	}



	/**
	 * Callback that receives the clicked row view; AddCustomActivity maps its id to an age code.
	 */
	public interface LeaveMyDialogListener{
		public void onClick(View view);
	}


	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
