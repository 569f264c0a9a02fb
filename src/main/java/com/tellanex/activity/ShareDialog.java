/*
 * Dialog that lays out four image buttons and forwards every click on them to a single
 * LeaveMyDialogListener, which tells the buttons apart by view id. The listener comes from the
 * three-argument constructor or from setListenter. It must be set before any button is tapped,
 * because onClick calls it directly.
 */
package com.tellanex.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tellanex.R;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener{
	private ImageView imQq;
	private ImageView imXinlangWeibo;
	private ImageView imWeixinFriend;
	private ImageView imWeixin;
	private Context context;
	 private LeaveMyDialogListener listener;
	 private int sharecode;
	
	public ShareDialog(Context context,int theme,LeaveMyDialogListener listener){
		super(context, theme);
		this.context = context;
		this.listener = listener;
		
	}
	
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public void setListenter(LeaveMyDialogListener lictener){
		this.listener = lictener;
	}

	/**
	 * Callback that receives the tapped ImageView; its id is one of img_qq, img_xinlang_weibo,
	 * img_weixin_friend or img_weixin.
	 */
	public interface LeaveMyDialogListener{
        public void onClick(View view);
   }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_share_dialog);
		imQq=(ImageView) findViewById(R.id.img_qq); 
		imXinlangWeibo =(ImageView) findViewById(R.id.img_xinlang_weibo);
		imWeixinFriend =(ImageView) findViewById(R.id.img_weixin_friend);  
		imWeixin =(ImageView) findViewById(R.id.img_weixin); 
		imQq.setOnClickListener(this);
		imXinlangWeibo.setOnClickListener(this);
		imWeixinFriend.setOnClickListener(this);
		imWeixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

}
