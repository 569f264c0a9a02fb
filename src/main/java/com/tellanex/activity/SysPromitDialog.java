/*
 * Dialog that shows a title and body given to its constructor. The two strings are held until
 * onCreate, where they are copied into the promit_title and promit_content views of
 * promit_dailog_layout.
 */
package com.tellanex.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tellanex.R;

public class SysPromitDialog extends Dialog {
	private Context context;
	private String strContent;
	private String strTitle;
	private TextView tvtitle;
	private TextView tvcontent;
	public SysPromitDialog(Context context, int theme,String tiltle,String cont) {
		super(context, theme);
		this.context = context;   
		this.strContent = cont;
		this.strTitle = tiltle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promit_dailog_layout);
		tvtitle=(TextView)findViewById(R.id.promit_title);
		tvcontent=(TextView)findViewById(R.id.promit_content);
		tvtitle.setText(strTitle);
		tvcontent.setText(strContent);
	}

}
