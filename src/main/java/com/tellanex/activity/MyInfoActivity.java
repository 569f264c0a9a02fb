/*
 * Shows and edits the logged-in user's profile. init fetches the profile, or replays the cached
 * copy when offline. getResult fills the form through showUi only when the response code matches
 * the normal code and parsing yields a model. The city comes back from a city picker through
 * onActivityResult with request 4 and is written straight into myModle. onCommit copies the other
 * form fields into myModle and posts them as JSON on a plain thread, and a Handler on the main
 * thread reports the outcome, returning the edited model to the caller on success.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.MyInfoModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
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

@EActivity(R.layout.my_info)
public class MyInfoActivity extends BaseActivity {

	@ViewById(R.id.my_info_name_edit)
	protected EditText etMyName;
	@ViewById(R.id.my_info_sex_men)
	protected RadioButton rtMySexmen;
	@ViewById(R.id.my_info_sex_women)
	protected RadioButton rtMySexWomen;
	@ViewById(R.id.my_info_age_textview)
	protected EditText tvMyAge;
	@ViewById(R.id.my_info_city_textview)
	protected TextView tvMyCity;
	@ViewById(R.id.my_info_phone_edit)
	protected TextView etMyPhone;

	/**
	 * Stays null until a profile response parses; onCommit checks it before submitting, and the
	 * city result writes into it.
	 */
	private MyInfoModle myModle = null;

	/**
	 * A missing login triggers re-login, but the profile request still starts.
	 */
	@AfterInject
	public void init() {

		if (!((App) getApplication()).isLogin()) {
			((App) getApplication()).loginAgain(this);
		}

		myModle = null;
		try {

			loadData("http://api.clinic-escort.example/epz/api/custom/UserInfo?");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@AfterViews
	public void initView() {
		((TextView) findViewById(R.id.login_title)).setText("个人信息");

	}

	/**
	 * Offline, falls back to the string cached under "myinfoactivity"; with nothing cached the
	 * form stays blank.
	 */
	private void loadData(String URL) {
		if (hasNetWork()) {
			loadNewList(URL);
		} else {
			String result = getCacheStr("myinfoactivity");
			if (!StringUtils.isEmpty(result)) {
				getResult(result);
			}
		}
	}

	@Background
	void loadNewList(String URL) {
		try {
			String result = HttpUtil.getByHttpClient(this, URL);
			getResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@UiThread
	public void getResult(String result) {
		// A response whose code differs from the normal code is dropped without feedback. Only a
		// parsed, non-null model's response is cached, so the offline copy is always one that
		// passed these checks.
		if (!result.isEmpty()) {
			if (DecodeJson.instance(this).readResCode(result)
					.equals(getString(R.string.nomoral_return_code))) {
				try {
					myModle = DecodeJson.instance(this).readMyInfoModle(result);
					if (myModle != null) {
						setCacheStr("myinfoactivity", result);
						showUi();
					}

				} catch (Exception e) {
				}
			}
		}
	}

	private void showUi() {
		etMyName.setText(myModle.getUserName());
		// The phone field shows the login account rather than a field of the profile model.
		etMyPhone.setText(((App) getApplication()).getLoginInfo().getAccount());
		tvMyCity.setText(myModle.getCityName());

		// The sex code is text: "1" checks the men button and "2" the women button. Any other
		// value, including text that toInt turns into the fallback -1, leaves both buttons as they
		// are.
		switch (StringUtils.toInt(myModle.getUserSex(), -1)) {
		case 1:
			rtMySexmen.setChecked(true);
			break;
		case 2:
			rtMySexWomen.setChecked(true);
			break;
		default:
			break;
		}

		tvMyAge.setText(myModle.getUserAge());

	}

	/**
	 * Copies name, sex and age back into the model; the city is already set by onActivityResult.
	 * If neither radio button is checked, the loaded sex value stays.
	 */
	private void getModleFromUi() {
		myModle.setUserName(etMyName.getText().toString());
		if (rtMySexmen.isChecked())
			myModle.setUserSex("1");
		if (rtMySexWomen.isChecked())
			myModle.setUserSex("2");
		myModle.setUserAge(tvMyAge.getText().toString());
	}

	@Click(R.id.my_info_age_button)
	public void onSelectAge() {

	}

	 @Click(R.id.my_info_city_button)
	 public void onSelectCity() {
		 openActivityForResult(ChooseCityActivity_.class, 4);
	 }

	@Click(R.id.my_info_commit)
	public void onCommit() {
		// Without a loaded profile there is nothing to update.
		if (myModle == null) {
			UIHelper.ToastMessage(this, "提交失败");
			return;
		}

		getModleFromUi();

		// Every field goes in as text, e.g. {"username":"A","cityid":"12","sex":"1","age":"30","cityname":"B"}.
		String strJson;
		try {
			strJson = new JSONObject().put("username", myModle.getUserName())
					.put("cityid", myModle.getCityId()).put("sex", myModle.getUserSex())
					.put("age", myModle.getUserAge()).put("cityname", myModle.getCityName()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The whole JSON text travels as a single form field named json.
		NameValuePair body = new BasicNameValuePair("json", strJson);

		postUrl("http://api.clinic-escort.example/epz/api/custom/UserInfoUpdate?", body);

	}

	private void postUrl(String url, NameValuePair body) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what is 1 when the reply code is "200", 0 for any other reply, and -1 when
				// reading the reply threw; for -1 the toast shows the exception text.
				if (msg.what == 1) {

					UIHelper.ToastMessage(MyInfoActivity.this, "提交成功");

					Intent intent = new Intent();
					Bundle bundle = new Bundle();// 创建Bundle对象
					// The caller receives the edited model under "mymodle" together with
					// RESULT_OK.
					bundle.putSerializable("mymodle", myModle);

					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(MyInfoActivity.this, "提交失败");
				} else if (msg.what == -1) {
					// 异常
					UIHelper.ToastMessage(MyInfoActivity.this, "" + msg.obj);
				}

			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Starts empty, so a failed post falls into the failure branch below.
					String Res = new String();
					try {
						Res = HttpUtil.postByHttpClient(MyInfoActivity.this, url, body);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 返回信息
					if (!Res.isEmpty()
							&& DecodeJson
									.instance(MyInfoActivity.this)
									.readResCode(Res).equals("200")) {
						msg.what = 1;
						msg.obj = DecodeJson.instance(
								MyInfoActivity.this).readRetInfo(Res);
					} else {
						msg.what = 0;
						msg.obj = DecodeJson.instance(
								MyInfoActivity.this).readRetInfo(Res);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Only request 4 is handled. A null data intent or a null myModle throws here and is
		// caught, which leaves the shown city unchanged.
		case 4: // 城市信息
			try {
				String cityname = data.getStringExtra("cityname");
				String cityid = data.getStringExtra("cityid");
				myModle.setCityName(cityname);
				myModle.setCityId(cityid);
				tvMyCity.setText(cityname);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	public void onResume() {
		// Paired with the call in onPause so the analytics agent can time this screen.
		super.onResume();
		// 友盟统计开关
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
