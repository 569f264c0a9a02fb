/*
 * Shows one order's details. On injection it reads the order id and type from the launching
 * intent. It then fetches the order detail on a background thread, or reads the cached response
 * when offline, and parses it on the UI thread to fill the views. Order status and the type flag
 * decide which rows, rating bars and comment controls appear; type 2 hides the cancel button and
 * nurse phone and enables the comment area. Cancel and comment are both posted on a plain thread
 * that reports back through a Handler, and on success the screen returns result code 1 with the
 * order id and closes.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.OrderDetailInfoModle;
import com.tellanex.http.CustomHttpClient;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.http.json.OrderListJson;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_info)
public class OrderInfoActivity extends BaseActivity {
	@ViewById(R.id.order_num)
	protected TextView tvOrderId;

	@ViewById(R.id.order_freprom)
	protected TextView tvFreProm;

	@ViewById(R.id.order_client_name)
	protected TextView tvClientName;

	@ViewById(R.id.order_client_phone)
	protected TextView tvClientPhone;

	@ViewById(R.id.order_client_time)
	protected TextView tvClientTime;

	@ViewById(R.id.order_hospital)
	protected TextView tvhos;

	@ViewById(R.id.order_client_sex)
	protected TextView tvcliengSex;

	@ViewById(R.id.order_nurse_start_time)
	protected TextView tvNurseStartTime;

	@ViewById(R.id.order_nurse_end_time)
	protected TextView tvNurseEndTime;

	@ViewById(R.id.order_nurse_ser_time)
	protected TextView tvNurseTimeLong;

	@ViewById(R.id.order_nuese_start)
	protected TextView tvNurseStar;

	@ViewById(R.id.ratingBar1)
	protected RatingBar rbMystar;

	@ViewById(R.id.order_nurse_name)
	protected TextView tvNurseName;

	@ViewById(R.id.order_nurse_no)
	protected TextView tvNurseId;

	@ViewById(R.id.order_nurse_phone)
	protected TextView tvNursePhone;

	@ViewById(R.id.order_nurse_sernum)
	protected TextView tvNurseSerTimes;

	@ViewById(R.id.order_server_fee)
	protected TextView tvServerFee;

	@ViewById(R.id.order_server_need)
	protected TextView tvSerNeed;

	@ViewById(R.id.order_server_comment)
	protected TextView tvSerCommon;

	@ViewById(R.id.order_nurse_head)
	protected ImageView imNurseHead;

	@ViewById(R.id.order_bt_cancel)
	protected TextView btCan;

	@ViewById(R.id.ratingBar2)
	protected RatingBar rbThisStar;

	@ViewById(R.id.order_server_comment_text)
	protected TextView text_comm;

	@ViewById(R.id.order_comment_commit)
	protected TextView btCommonCommit;

	/**
	 * Empty until the intent supplies "orderid"; it keys the cache entry and goes with every
	 * request, so an empty id means nothing is loaded.
	 */
	private String OrderId = "";
	/**
	 * Set only while the cancel confirmation is open; updateUI dismisses it and clears it again.
	 */
	private CustomAlertDialog alertDialog = null;

	/**
	 * Read from the "orderType" extra; 2 hides cancel and the nurse phone and can show the comment
	 * section, while any other value leaves those as laid out.
	 */
	private int type = 0;
	/**
	 * Runs before the views are bound, so it only gathers the id and starts loading; showInfo
	 * fills the views later on the UI thread. Missing extras throw here and are caught, leaving
	 * OrderId empty and skipping the load.
	 */
	@AfterInject
	public void init() {
		// Starts as an empty model so the field holds an object until a response is parsed.
		orderModle = new OrderDetailInfoModle();
		try {
			if (!((App) getApplication()).isLogin())
				((App) getApplication()).loginAgain(this);
			if (getIntent().getExtras().getString("orderid") != null) {
				OrderId = getIntent().getExtras().getString("orderid");
				type = getIntent().getExtras().getInt("orderType");
			}

			if (!OrderId.isEmpty()) {
				loadData("http://api.carebooking.example/epz/api/custom/SearchHospital?");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@AfterViews
	public void initView() {
		// 设置标题栏文字
		((TextView) findViewById(R.id.login_title)).setText("订单详情");
		// Completed-order rows and the star widgets start hidden; showInfo reveals them according
		// to status and rating.
		findViewById(R.id.nurse_ser_time_row)
				.setVisibility(View.GONE);
		tvNurseStar.setVisibility(View.GONE);
		rbMystar.setVisibility(View.GONE);
		
		findViewById(R.id.linear_comment_label)
		.setVisibility(View.GONE);
		// In type 2 the cancel button is never shown, whatever the status.
		if(type == 2){
			btCan.setVisibility(View.GONE);
		}
	}

	private OrderDetailInfoModle orderModle;

	// 无网络时使用缓存数据
	private void loadData(String url) {
		if (hasNetWork()) {
			loadNewList(url);
		} else {
			// Same key that getResult writes, so only a previously accepted response for this same
			// order is reused.
			String result = getCacheStr("orderinfoactivity" + OrderId);
			if (!StringUtils.isEmpty(result))
				getResult(result);
		}
	}

	/**
	 * AndroidAnnotations runs this off the UI thread; the call to getResult is posted back to the
	 * UI thread.
	 */
	@Background
	void loadNewList(String url) {

		NameValuePair body = new BasicNameValuePair("orderid", OrderId);
		try {
			String result = HttpUtil.postByHttpClient(
					OrderInfoActivity.this,
					"http://api.carebooking.example/epz/api/custom/OrderDetail?", body);

			getResult(result);

		} catch (Exception e) {
			e.printStackTrace();
			// A network failure only shows a toast; the cached copy is not tried in this branch.
			showShortToast(getString(R.string.httpError));
		}
	}

	@UiThread
	public void getResult(String result) {
		// Empty strings and responses with any other return code are ignored without a message.
		if (!result.isEmpty()) {
			DecodeJson decodeJson = DecodeJson
					.instance(OrderInfoActivity.this);
			String resCode = decodeJson.readResCode(result);
			if (resCode.equals(getString(R.string.nomoral_return_code))) {
				// Cached before parsing, so a response that later fails to parse is still stored
				// and reused offline.
				setCacheStr("orderinfoactivity" + OrderId, result);
				try {
					orderModle = OrderListJson.instance(
							OrderInfoActivity.this)
							.readOrderDetailModle(result, "orders");

					if (orderModle != null) {
						showInfo();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					showShortToast("请求失败");
				}
			}
		}
	}

	/**
	 * Must run on the UI thread, since it touches views and loadFace creates its Handler on the
	 * current thread.
	 */
	public void showInfo() {
		// An empty nurse id hides the whole nurse row.
		if (orderModle.getNurseId().isEmpty()) {
			findViewById(R.id.order_nuese_body_row)
					.setVisibility(View.GONE);
		}
		tvOrderId.setText(orderModle.getOrderId());
		Resources resource = getResources();
		ColorStateList csl;
		// Statuses 0 to 6 each set a label and colour, and any other value keeps the layout's
		// text. Only statuses 3 and 5 can reveal the comment area, and only in type 2.
		switch (orderModle.getOrderSta()) {
		case 0:
			tvFreProm.setText("派单中");
			csl = resource
					.getColorStateList(R.color.order_status_paisongzhong);

			if (csl != null) {
				tvFreProm.setTextColor(csl);
			}
			break;
		case 1:
			tvFreProm.setText("预定成功");
			csl = resource
					.getColorStateList(R.color.order_status_yiqiangdai);

			if (csl != null) {
				tvFreProm.setTextColor(csl);
			}
			break;
		case 2:
			tvFreProm.setText("服务中");
			csl = resource
					.getColorStateList(R.color.order_status_fuwuzhong);

			if (csl != null) {
				tvFreProm.setTextColor(csl);
			}
			break;
		case 3:
			tvFreProm.setText("已完成");
			csl = resource
					.getColorStateList(R.color.order_status_yiqiangdai);

			if (csl != null) {
				tvFreProm.setTextColor(csl);
			}
			if(type == 2){
				findViewById(R.id.linear_comment_label)
				.setVisibility(View.VISIBLE);
			}

			// For status 3 the start/end row replaces the other time row.
			findViewById(R.id.nurse_ser_time_row)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.nurse_ser_time_row1)
					.setVisibility(View.GONE);

			// Times arrive as strings holding a long and are converted before formatting.
			long st = StringUtils.toLong(orderModle.getBeiginTime());
			long et = StringUtils.toLong(orderModle.getEndTime());

			tvNurseStartTime.setText(StringUtils.longToDateTime(st,
					"yyyy年MM月dd日     HH时mm分"));
			tvNurseEndTime.setText(StringUtils.longToDateTime(et,
					"yyyy年MM月dd日     HH时mm分"));
			break;
		case 4:
			tvFreProm.setText("客户取消");
			csl = resource
					.getColorStateList(R.color.order_status_cancel);

			if (csl != null) {
				tvFreProm.setTextColor(csl);
			}
			break;
		case 5:
			tvFreProm.setText("自动关闭");
			csl = resource
					.getColorStateList(R.color.order_status_yiqiangdai);
			if(type == 2){
				findViewById(R.id.linear_comment_label)
				.setVisibility(View.VISIBLE);
			}
			if (csl != null) {
				tvFreProm.setTextColor(csl);
			}
			break;
		case 6:
			tvFreProm.setText("未成交");
			csl = resource
					.getColorStateList(R.color.order_status_cancel);

			if (csl != null) {
				tvFreProm.setTextColor(csl);
			}
			break;
		}

		tvClientName.setText(orderModle.getCustomerName());
		tvhos.setText(orderModle.getHName());
		// 100 is the fallback for an unparsable value; it matches no case, so the sex label keeps
		// its layout text.
		switch (StringUtils.toInt(orderModle.getSex(), 100)) {
		case 0:
			tvcliengSex.setText("不确定");
			break;
		case 1:
			tvcliengSex.setText("男");
			break;
		case 2:
			tvcliengSex.setText("女");
			break;
		}
		tvClientPhone.setText(orderModle.getPhone());
		long time = StringUtils.toLong(orderModle.getSTime());
		tvClientTime.setText(StringUtils.longToDateTime(time,
				"yyyy年MM月dd日     HH时mm分"));

		// A star of zero or below counts as unrated and shows a text label in place of the bar; a
		// positive value is shown read-only.
		if (orderModle.getStar() <= 0) {
			rbMystar.setVisibility(View.GONE);
			tvNurseStar.setVisibility(View.VISIBLE);
			tvNurseStar.setText("未评星");
		} else {
			rbMystar.setVisibility(View.VISIBLE);
			tvNurseStar.setVisibility(View.GONE);
			rbMystar.setRating(orderModle.getStar());
			rbMystar.setIsIndicator(true);
		}

		tvNurseName.setText(orderModle.getNurseName());
		tvNurseId.setText(orderModle.getNurseId());
		tvNursePhone.setText(orderModle.getNursePhone());
		// Appending an empty string forces the value to text before it reaches setText.
		tvNurseSerTimes.setText(orderModle.getservicetimes() + "");
		tvServerFee.setText(orderModle.getMoney() + "元");
		tvSerNeed.setText(orderModle.getRemark());
		// An existing comment in type 2 is shown read-only and the input and submit button are
		// hidden, so the order cannot be commented again from here.
		if (orderModle.getAlreadyco() == 1 && type ==2 ) {
			text_comm.setVisibility(View.VISIBLE);
			rbThisStar.setVisibility(View.VISIBLE);
			rbThisStar.setRating(orderModle.getMyStar());
			rbThisStar.setIsIndicator(true);
			text_comm.setText(orderModle.getMycomment());

			tvSerCommon.setVisibility(View.GONE);
			btCommonCommit.setVisibility(View.GONE);
		}
		if(type == 2){
			findViewById(R.id.order_nurse_phone_row).setVisibility(View.GONE);
		}
		loadFace();
	}

	private void loadFace() {
		try {
			// With no picture URL there is no download, and the layout's default image stays.
			if (orderModle.getNursePic() != null
					&& !orderModle.getNursePic().isEmpty()) {
				showLoadImage(imNurseHead, orderModle.getNursePic(),
						"图片加载失败");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called on the UI thread
	 * for the bitmap to reach the view.
	 */
	public void showLoadImage(final ImageView imgView, final String imgURL,
			final String errMsg) {
		// A non-empty errMsg replaces the default string resource.
		String _errMsg = imgView.getContext().getString(
				R.string.msg_load_image_fail);
		if (!StringUtils.isEmpty(errMsg))
			_errMsg = errMsg;

		final String ErrMsg = _errMsg;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A null bitmap (what 0) and an exception (what -1) both fall through to the error
				// toast.
				if (msg.what == 1 && msg.obj != null) {
					Bitmap img = (Bitmap) msg.obj;
					imgView.setImageBitmap(img);
				} else {
					UIHelper.ToastMessage(OrderInfoActivity.this, ErrMsg);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Bitmap bmp = CustomHttpClient.getUserIcon(
							OrderInfoActivity.this, imgURL);
					if (bmp != null) {
						msg.what = 1;
						msg.obj = bmp;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Empty handler; clicking the nurse rating does nothing.
	 */
	@Click(R.id.ratingBar1)
	public void onRatingBar() {
	}

	@Click(R.id.order_bt_cancel)
	public void onCancel() {

		String promitcontent = "若未成交的订单则免费取消。若已预定成功的订单，距离本次订单服务开始4小时以外，您可以免费取消这个订单；4小时以内，将收取订单的50%费用。您确定要取消吗？";
		// iscom false keeps both buttons visible.
		showPromDL("系统提示", promitcontent, "暂不取消", "确认取消", false);
	}

	public void showPromDL(String Title, String cont,
			String leftName, String rightName, boolean iscom) {
		alertDialog = new CustomAlertDialog(this, R.style.alert_dialog_style,
				Title, cont, new CustomAlertDialog.LeaveMyDialogListener() {

					@Override
					public void onClick(View view) {
						// The left button only closes; the right one sends the cancel request and
						// then closes.
						switch (view.getId()) {
						case R.id.button_left:
							updateUI(false);
							break;
						case R.id.button_right:
							updateUI(true);
							break;
						}
					}
				});
		alertDialog.show();

		alertDialog.setLeftbuttonName(leftName);
		alertDialog.setRightbuttonName(rightName);
		if (iscom) {
			alertDialog.setLeftbuttonVis(View.INVISIBLE);
		}
	}

	/**
	 * Dismisses in both cases; the cancel request carries on in its own thread after the dialog is
	 * gone.
	 */
	public void updateUI(boolean isOK) {
		if (isOK) {
			NameValuePair body = new BasicNameValuePair("orderid", OrderId);
			postUrl("http://api.carebooking.example/epz/api/custom/CancelOrder?", body);
		}
		alertDialog.dismiss();
		alertDialog = null;
	}

	@Click(R.id.order_comment_commit)
	public void onComment() {
		// The cast drops half stars, so a rating of 3.5 is sent as 3.
		int star = (int) rbThisStar.getRating();
		String strJson;
		try {
			// Long.parseLong throws on an empty or non-numeric id, which lands in the catch and
			// aborts the submit.
			strJson = new JSONObject().put("orderid", Long.parseLong(OrderId))
					.put("nurseid", orderModle.getNurseId()).put("star", star)
					.put("comment", tvSerCommon.getText().toString()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.ToastMessage(OrderInfoActivity.this, "提交失败");
			return;
		}

		NameValuePair body = new BasicNameValuePair("json", strJson);
		postUrl("http://api.carebooking.example/epz/api/custom/CommentOrder?", body);
	}

	/**
	 * Posts on a raw thread and reports through a Handler on the calling thread. what 1 means
	 * server code "200", 0 any other code or an empty reply, and -1 a thrown exception; obj
	 * carries the message text.
	 */
	private void postUrl(final String url, final NameValuePair body) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String res = (String) msg.obj;

				// Checked first, so even a success with no message text shows the failure toast
				// and does not finish.
				if (res == null || res.isEmpty()) {
					UIHelper.ToastMessage(OrderInfoActivity.this, "提交失败");
				} else if (msg.what == 1) {
					UIHelper.ToastMessage(OrderInfoActivity.this, res);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("orderid", OrderId);

					intent.putExtras(bundle);
					// Result code 1 and the order id are handed back to the activity that started
					// this one.
					OrderInfoActivity.this.setResult(1, intent);
					OrderInfoActivity.this.finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(OrderInfoActivity.this, "" + msg.obj);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(OrderInfoActivity.this, "" + msg.obj);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Stays empty if the post throws, which sends it down the failure path below.
					String Res = new String();
					try {
						Res = HttpUtil.postByHttpClient(
								OrderInfoActivity.this, url, body);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (Res == null || Res.isEmpty()
							|| !DecodeJson.instance(OrderInfoActivity.this)
									.readResCode(Res).equals("200")) {
						msg.what = 0;
						msg.obj = DecodeJson
								.instance(OrderInfoActivity.this).readRetInfo(
										Res);
					} else {
						msg.what = 1;
						msg.obj = DecodeJson
								.instance(OrderInfoActivity.this).readRetInfo(
										Res);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Paired with onPause so the analytics SDK can time this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
