/*
 * Phone-and-code login screen with views found by hand in onCreate. The get-code label posts the
 * phone number to the check-code API on a worker thread, and the login button passes phone and
 * code to App.login on another worker thread. Each request makes a Handler on the main thread that
 * receives the worker's Message and updates the views. In those messages, what 1 means success, 0
 * means the server refused, and -1 means an exception was thrown.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.Url;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.Cfg;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录界面：手机号和验证码登录
 */
public class LoginActivity extends BaseActivity {
	private EditText etPhone;
	private EditText etCode;
	private TextView tvGetCode;
	private Button btLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		etPhone = (EditText) findViewById(R.id.login_account);
		etCode = (EditText) findViewById(R.id.login_password);
		tvGetCode = (TextView) findViewById(R.id.login_password_label);
		btLogin = (Button) findViewById(R.id.login_btn_login1);
		tvGetCode.setOnClickListener(getCodeClickListener);
		btLogin.setOnClickListener(loginClickListener);
		findViewById(R.id.login_prom_tv1).setOnClickListener(protocolClickListener);
		findViewById(R.id.login_prom_tv2).setOnClickListener(protocolClickListener);
	}

	/**
	 * One listener serves both protocol links; any view other than login_prom_tv1 opens the second
	 * protocol.
	 */
	private View.OnClickListener protocolClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			if (v.getId() == R.id.login_prom_tv1) {
				bundle.putString("title", getString(R.string.login_server_protocol));
				bundle.putInt("type", PromptActivity.TYPE_CUSTOMPRO);
			} else {
				bundle.putString("title", getString(R.string.login_server_eprotocol));
				bundle.putInt("type", PromptActivity.TYPE_EPRO);
			}
			openActivity(PromptActivity_.class, bundle, 0);
		}
	};

	private View.OnClickListener getCodeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String phone = etPhone.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				UIHelper.ToastMessage(LoginActivity.this, getString(R.string.login_enter_phoneNo_prom));
				return;
			}
			getCheckCode(phone);
		}
	};

	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String phone = etPhone.getText().toString().trim();
			String code = etCode.getText().toString().trim();
			// Phone is checked before code, so when both are empty only the phone prompt shows.
			if (StringUtils.isEmpty(phone)) {
				UIHelper.ToastMessage(LoginActivity.this, getString(R.string.login_enter_phoneNo_prom));
			} else if (StringUtils.isEmpty(code)) {
				UIHelper.ToastMessage(LoginActivity.this, getString(R.string.login_enter_CheckCode_prom));
			} else {
				login(phone, code);
			}
		}
	};

	/**
	 * 请求验证码，返回的验证码填入验证码输入框
	 */
	private void getCheckCode(final String phone) {
		// Built on the calling main thread, so handleMessage runs there and may touch the views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					etCode.setText((String) msg.obj);
					UIHelper.ToastMessage(LoginActivity.this, getString(R.string.login_send_checkcode));
				} else if (msg.what == 0) {
					// Here msg.obj holds the server's info text, appended after the timeout text;
					// a null adds nothing.
					UIHelper.ToastMessage(LoginActivity.this, getString(R.string.login_get_checkCode_outTime) + (msg.obj == null ? "" : msg.obj));
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(LoginActivity.this, getString(R.string.login_get_checkCode_outTime));
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The body is one form field named json holding an object with a single phone
					// key.
					NameValuePair json = new BasicNameValuePair("json", "{\"phone\":\"" + phone + "\"}");
					String res = HttpUtil.postByHttpClient(LoginActivity.this, Url.CheckCodeApi, json);
					DecodeJson decode = DecodeJson.instance(LoginActivity.this);
					String code = decode.readCheckCode(res);
					// Success needs both the normal return code from resources and a non-empty
					// code; failing either sends what 0 with the server's info text.
					if (getString(R.string.nomoral_return_code).equals(decode.readResCode(res)) && !StringUtils.isEmpty(code)) {
						msg.what = 1;
						msg.obj = code;
					} else {
						msg.what = 0;
						msg.obj = decode.readRetInfo(res);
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
	 * 登录（与 App 重新登录同一流程），成功后保存账号和验证码并进入首页
	 */
	private void login(final String phone, final String code) {
		// Disabled until the handler answers, and every outcome re-enables it, so a second tap
		// cannot start a parallel login.
		btLogin.setEnabled(false);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				btLogin.setEnabled(true);
				if (msg.what == 1) {
					// Phone and code are saved only after App.login reports success.
					Cfg.saveStr(LoginActivity.this, "user", phone);
					Cfg.saveStr(LoginActivity.this, "checkCode", code);
					Intent intent = new Intent(LoginActivity.this, HomeActivity_.class);
					intent.putExtra("LOGIN", true);
					startActivity(intent);
					// Finished so that Back from the home screen does not return to this form.
					finish();
				} else {
					UIHelper.ToastMessage(LoginActivity.this, "登录失败，请检查手机号和验证码");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.what = ((App) getApplication()).login(LoginActivity.this, phone, code, true) ? 1 : 0;
				} catch (Exception e) {
					e.printStackTrace();
					// An exception and a false result both end in the same failure toast.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
