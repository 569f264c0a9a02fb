/*
 * Shows the signed-in user's profile screen. It fills in the name and avatar from a background
 * request, connects each menu row to another screen or dialog, and lets the user replace the
 * avatar through a pick-or-shoot, crop and upload chain. onCreate takes the user from the intent
 * or the application, builds the views, and starts the profile fetch. If the application reports
 * no login, it replays the remembered credentials on a worker thread. Network calls run on plain
 * threads and report back through Handlers that touch views on the main thread. The avatar chain
 * passes through onActivityResult: gallery (code 2) or camera (code 1) leads to a crop (code 0),
 * whose output file is what uploadNewPhoto() reads.
 */
package com.tellanex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.MyInfoModle;
import com.tellanex.bean.Result;
import com.tellanex.bean.User;
import com.tellanex.bean.VersionInfo;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.Cfg;
import com.tellanex.utils.ImageUtils;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.tellanex.wedget.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends BaseActivity {
	/**
	 * Taken from the "userinfo" intent extra, or else from the application's login info, and
	 * replaced by login() after an automatic re-login; its uid keys the avatar upload and the
	 * local image cache.
	 */
	private User user;
	/**
	 * File URI the camera is told to write into; set by getCameraTempFile() and handed to the crop
	 * step when request code 1 returns.
	 */
	private Uri origUri;
	/**
	 * Set together with protraitFile and protraitPath by getCropFile(); the crop activity writes
	 * its JPEG here and uploadNewPhoto() reads it back by path.
	 */
	private Uri cropUri;
	private File protraitFile;
	private String protraitPath;
	/**
	 * Thumbnail decoded on the upload thread and drawn as the oval avatar once the server accepts
	 * the upload.
	 */
	private Bitmap protraitBitmap;
	/**
	 * Directory on external storage for the camera and crop files; each method that writes there
	 * creates it first when it is missing.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/epz/Portrait/";
	/**
	 * Width and height in pixels asked of the crop activity (aspect 1:1), and the thumbnail size
	 * used when the cropped file is read back.
	 */
	private static final int CROP = 80;
	private TextView back;
	private ImageView face;
	private TextView name;
	private LinearLayout userInfoEdit;
	private LinearLayout userCard;
	private LinearLayout userYuE;
	private LinearLayout userHos;
	private LinearLayout userCustom;
	private LinearLayout userAbout;
	private LinearLayout userMsg;
	private LinearLayout userUpdate;
	private LinearLayout userSerProt;
	private LinearLayout userEpayProt;
	private LinearLayout userPhone;
	private Button logout;
	private FrameLayout home;
	private FrameLayout order;
	/**
	 * Shared by the version dialog and the logout dialog; their button handlers dismiss it and set
	 * it back to null.
	 */
	private CustomAlertDialog promDialog = null;
	private LoadingDialog loading;
	/**
	 * Profile from the server fetch or from the edit screen; written by the fetch thread and read
	 * by loadFace() and the name label.
	 */
	private MyInfoModle myinfoModle = null;

	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// An explicit user passed by the caller wins over the one stored in the application.
		user = (User) getIntent().getSerializableExtra("userinfo");
		if (user == null) {
			user = this.getLoginUser();
		}
		// Views must exist before initData(), because the fetch handler writes into name and face.
		initView();
		initData();
		if (!((App) getApplication()).isLogin()) {
			this.loginAgain();
		}
	}

	private void loginAgain() {
		// Reads the remembered "user" and "checkCode" values and calls login() only when both are
		// non-empty; running on this thread keeps login's blocking HTTP calls off the main thread,
		// and any exception is dropped.
		new Thread() {
			public void run() {
				try {
					String user = Cfg.loadStr(
							getApplicationContext(), "user", "");
					String pwd = Cfg.loadStr(getApplicationContext(), "checkCode", "");
					if (user != null && pwd != null && !user.isEmpty()
							&& !pwd.isEmpty()) {
						login(user, pwd, true);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Called with the model returned by the edit screen (request code 4); storing it lets
	 * loadFace() fall back to its picture. molde must be non-null, because its name is read at
	 * once.
	 */
	public void updateUserInfo(MyInfoModle molde) {
		this.myinfoModle = molde;
		name.setText(molde.getUserName());
	}

	public User getLoginUser() {
		return ((App) this.getApplication()).getLoginInfo();
	}

	/**
	 * Item 0 opens the gallery and item 1 the camera, as imageChooseItem() dispatches.
	 */
	private View.OnClickListener editerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			CharSequence[] items = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
		}
	};

	/**
	 * Any difference between the server version in the login info and the app_version string
	 * counts as an update; getIsCom() decides whether the dialog hides its cancel button. Failures
	 * such as missing login info are printed and ignored.
	 */
	private View.OnClickListener updateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				App ac = (App) getApplication();
				if (ac.getLoginInfo().getVerInfo() != null
						&& !ac.getLoginInfo().getVerInfo().getVer()
								.equals(getString(R.string.app_version))) {
					showPromVerUpdateDL("版本更新", "有新版本，请更新版本！", ac
							.getLoginInfo().getVerInfo().getIsCom());
				} else {
					showPromVerUpdateDL("版本更新", "您的版本已是最新！", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener cardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
	 * Request code 4 returns the edited profile, which onActivityResult passes to
	 * updateUserInfo().
	 */
	private View.OnClickListener myInfoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openActivityForResult(MyInfoActivity_.class, 4);
		}
	};
	
	private View.OnClickListener yueClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openActivityForResult(UserBalActivity_.class, 6);
		}
	};

	private View.OnClickListener hosClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openActivityForResult(CommonHosListActivity_.class, 3);
		}

	};

	private View.OnClickListener customClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openActivityForResult(CommonCustomListActivity_.class, 6);
		}

	};

	private View.OnClickListener msgClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openActivityForResult(MsgActivity_.class, 3);
		}
	};

	/**
	 * PromptActivity shows fixed content chosen by the "type" extra under the given "title"; the
	 * next three listeners use the same pattern with other types.
	 */
	private View.OnClickListener aboutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "关于");
			bundle.putInt("type", PromptActivity.TYPE_USER_ABOUT);
			openActivity(PromptActivity_.class, bundle, 0);
		}
	};

	private View.OnClickListener serprotClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.login_server_protocol));
			bundle.putInt("type", PromptActivity.TYPE_CUSTOMPRO);
			openActivity(PromptActivity_.class, bundle, 0);
		}
	};

	private View.OnClickListener epayprotClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("title",
					getString(R.string.login_server_eprotocol));
			bundle.putInt("type", PromptActivity.TYPE_EPRO);
			openActivity(PromptActivity_.class, bundle, 0);
		}
	};

	private View.OnClickListener phoneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "客服电话");
			bundle.putInt("type", PromptActivity.TYPE_USER_PHONE);
			openActivity(PromptActivity_.class, bundle, 0);
		}
	};

	/**
	 * When the application reports no login, it is asked to re-login first, but navigation to the
	 * home screen happens either way.
	 */
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!((App) getApplication()).isLogin()) {
				((App) getApplication()).loginAgain(UserInfoActivity.this);
			}
			Intent intent = new Intent(UserInfoActivity.this,
					HomeActivity_.class);
			startActivity(intent);
		}

	};

	private View.OnClickListener OrederClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!((App) getApplication()).isLogin()) {
				((App) getApplication()).loginAgain(UserInfoActivity.this);
			}
			Intent intent = new Intent(UserInfoActivity.this,
					MainOrderListActivity_.class);
			startActivity(intent);
		}

	};

	/**
	 * Logout runs only after the confirmation dialog's right button is pressed.
	 */
	private View.OnClickListener logoutClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showPromDL("系统提示", "是否要退出登录？", false);
		}
	};

	/**
	 * Level 1 of the footer "me" drawable is selected here; the back label finishes the activity
	 * through UIHelper.finish.
	 */
	private void initView() {
		((ImageView) findViewById(R.id.footer_me))
				.getDrawable().setLevel(1);
		this.back = (TextView) this.findViewById(R.id.user_info_back1);
		this.back.setOnClickListener(UIHelper.finish(this));
		this.face = (ImageView) this.findViewById(R.id.user_info_userface);
		this.name = (TextView) this.findViewById(R.id.user_info_username);
		this.userInfoEdit = (LinearLayout) this.findViewById(R.id.user_head_row);
		this.userCard = (LinearLayout) this.findViewById(R.id.user_info_card);
		this.userYuE=(LinearLayout) this.findViewById(R.id.user_info_yue);
		this.userHos = (LinearLayout) this.findViewById(R.id.user_info_hos);
		this.userCustom = (LinearLayout) this.findViewById(R.id.user_info_custom);
		this.userAbout = (LinearLayout) this.findViewById(R.id.user_info_about);
		this.userMsg = (LinearLayout) this.findViewById(R.id.user_info_msg);
		this.userUpdate = (LinearLayout) this.findViewById(R.id.user_info_update);
		this.userSerProt = (LinearLayout) this.findViewById(R.id.user_info_serprot);
		this.userEpayProt = (LinearLayout) this
				.findViewById(R.id.user_info_epayprot);
		this.userPhone = (LinearLayout) this.findViewById(R.id.user_info_phone);
		this.logout = (Button) this.findViewById(R.id.user_info_logout);
		this.home = (FrameLayout) this.findViewById(R.id.home_footer_home);
		this.order = (FrameLayout) this.findViewById(R.id.home_footer_order);
		this.userInfoEdit.setOnClickListener(this.myInfoClickListener);
		this.userCard.setOnClickListener(this.cardClickListener);
		this.userYuE.setOnClickListener(this.yueClickListener);
		this.userHos.setOnClickListener(this.hosClickListener);
		this.userCustom.setOnClickListener(this.customClickListener);
		this.userAbout.setOnClickListener(this.aboutClickListener);
		this.userMsg.setOnClickListener(this.msgClickListener);
		this.userUpdate.setOnClickListener(this.updateClickListener);
		this.userSerProt.setOnClickListener(this.serprotClickListener);
		this.userEpayProt.setOnClickListener(this.epayprotClickListener);
		this.userPhone.setOnClickListener(this.phoneClickListener);
		this.home.setOnClickListener(this.homeClickListener);
		this.order.setOnClickListener(this.OrederClickListener);
		this.logout.setOnClickListener(this.logoutClickListener);
		this.face.setOnClickListener(this.editerClickListener);
		this.loading = new LoadingDialog(this);
	}

	/**
	 * getuserInfo() only starts a thread, so this catch covers starting the request, not its
	 * network errors.
	 */
	private void initData() {
		try {
			getuserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left button calls updateUI1(false), which closes; right calls updateUI1(true). When iscom is
	 * true the left button is hidden after show(), leaving only the update path.
	 */
	public void showPromVerUpdateDL(String Title, String cont, boolean iscom) {
		promDialog = new CustomAlertDialog(this, R.style.alert_dialog_style,
				Title, cont, new CustomAlertDialog.LeaveMyDialogListener() {
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button_left:
							updateUI1(false);
							break;
						case R.id.button_right:
							updateUI1(true);
							break;
						}
					}
				});
		promDialog.show();
		if (iscom)
			promDialog.setLeftbuttonVis(View.INVISIBLE);
	}

	/**
	 * Confirm checks the version again. With no version info, or the same version, it only closes
	 * the dialog. Otherwise it opens the update URL in a viewer and leaves the dialog open. An
	 * empty URL does nothing and the dialog stays.
	 */
	public void updateUI1(boolean isOK) {
		if (isOK) {
			App ac = (App) getApplication();
			if (ac.getLoginInfo().getVerInfo() == null
					|| ac.getLoginInfo().getVerInfo().getVer()
							.equals(getString(R.string.app_version))) {
				promDialog.dismiss();
				promDialog = null;
			} else {
				String url = ac.getLoginInfo().getVerInfo().getUpdateUrl();
				if (url != null && !url.isEmpty()) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}
		} else {
			promDialog.dismiss();
			promDialog = null;
			return;
		}
	}

	/**
	 * Left button cancels and right confirms logout, both through updateUI().
	 */
	public void showPromDL(String Title, String cont, boolean iscom) {
		promDialog = new CustomAlertDialog(this, R.style.alert_dialog_style,
				Title, cont, new CustomAlertDialog.LeaveMyDialogListener() {
					public void onClick(View view) {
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
		promDialog.show();
	}

	/**
	 * The dialog closes right away while the logout request is still running on its thread.
	 */
	public void updateUI(boolean isOK) {
		if (isOK) {
			logout();
		}
		promDialog.dismiss();
		promDialog = null;
	}

	/**
	 * Returns null when external storage is not mounted, which stops startActionCrop(). Otherwise
	 * it resolves the gallery URI to a file path, trying the non-standard URI parser first and
	 * then the content lookup, and wraps that path as a file URI.
	 */
	private Uri getImagPick(Uri uri) {
		Uri pickuri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return pickuri;
		}
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		File temFile = new File(thePath);
		pickuri = Uri.fromFile(temFile);
		return pickuri;
	}

	/**
	 * Always uses the same file name, so each crop overwrites the last. As side effects it sets
	 * protraitPath, protraitFile and cropUri, which uploadNewPhoto() depends on; with storage
	 * unmounted it returns null and leaves those fields unchanged.
	 */
	private Uri getCropFile() {
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return uri;
		}
		String cropFileName = "epz_crop.jpg";
		this.protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		uri = this.cropUri;
		return uri;
	}

	/**
	 * Points origUri at a fixed capture file and deletes any copy left by an earlier capture
	 * before the camera writes it; returns null when storage is unmounted or an exception is
	 * caught.
	 */
	private Uri getCameraTempFile() {
		Uri uri = null;
		try {
			String storageState = Environment.getExternalStorageState();
			if (storageState != null
					&& storageState.equals(Environment.MEDIA_MOUNTED)) {
				File savedir = new File(FILE_SAVEPATH);
				if (savedir != null && !savedir.exists()) {
					savedir.mkdirs();
				}
			} else {
				UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
				return uri;
			}
			String cropFileName = "epz_camera_new.jpg";
			String fileName = FILE_SAVEPATH + cropFileName;
			File originalFile = new File(fileName);
			origUri = Uri.fromFile(originalFile);
			if (originalFile.exists()) {
				originalFile.delete();
			}
			uri = origUri;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * The Handler binds to the calling thread's looper, which is the main thread here, since this
	 * runs from a dialog click. The worker sends what=1 when the response code equals
	 * nomoral_return_code, 0 for any other code or a null body, and -1 when reading the response
	 * throws.
	 */
	private void logout() {
		Handler loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(UserInfoActivity.this, "退出登录成功");
					// Deleting the stored checkCode stops loginAgain() from signing back in
					// automatically on the next launch.
					Cfg.deleteStr(UserInfoActivity.this.getApplicationContext(), "checkCode");
					((App) UserInfoActivity.this.getApplication()).Logout();
					((App) UserInfoActivity.this.getApplication()).cleanLoginInfo();
					Intent intent = new Intent();
					intent.setClass(UserInfoActivity.this, LoginActivity.class);
					// CLEAR_TOP plus finish() takes the user back to the login screen instead of
					// returning to this profile.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					UserInfoActivity.this.startActivity(intent);
					UserInfoActivity.this.finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(UserInfoActivity.this, "退出登录失败");
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(UserInfoActivity.this, "退出登录失败");
				}
			}
		};

		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					String loginRes = new String();
					try {
						// A failed request leaves loginRes as an empty string, which is then read
						// as a non-matching or failing response.
						loginRes = HttpUtil.getByHttpClient(UserInfoActivity.this,
								"http://api.app.example/epz/api/auth/logout?");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (loginRes != null
							&& DecodeJson.instance(
									UserInfoActivity.this)
									.readResCode(loginRes)
									.equals(UserInfoActivity.this
											.getString(R.string.nomoral_return_code))) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				loginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A non-empty face value that lacks the server address prefix is treated as a local file path
	 * (set after an upload) and decoded here. Otherwise the server picture from the fetched
	 * profile is shown, but only once myinfoModle is present.
	 */
	private void loadFace() {
		try {
			if (user.getFace() != null
					&& !user.getFace().contains("http://api.app.example/epz/")
					&& !user.getFace().isEmpty()) {
				FileInputStream fis = new FileInputStream(user.getFace());
				face.setImageBitmap(UIHelper.toOvalBitmap(BitmapFactory
						.decodeStream(fis)));
				fis.close();

			} else {
				if (myinfoModle != null) {
					UIHelper.showUserFace(this, face, myinfoModle.getUserPic());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getuserInfo() {
		// Bound to the main looper on purpose: login() calls initData() from the loginAgain worker
		// thread, and a looper-less Handler there would fail. The handler ignores msg.what and
		// refreshes the name and face every time.
		Handler userinfoHandl = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (myinfoModle != null) {
					name.setText(myinfoModle.getUserName());
				}
				loadFace();
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String loginRes = HttpUtil.getByHttpClient(UserInfoActivity.this,
							"http://api.app.example/epz/api/custom/UserInfo?");
					// Null or empty bodies give what=0. A parsed model with a non-empty picture
					// gives 1; anything else gives 0.
					if (loginRes == null || loginRes.isEmpty()
							|| loginRes.equals("")) {
						msg.what = 0;
					} else {
						myinfoModle = DecodeJson.instance(
								UserInfoActivity.this).readMyInfoModle(
								loginRes);
						if(myinfoModle != null){
							if (myinfoModle.getUserPic() != null
									&& !myinfoModle.getUserPic().isEmpty()) {
								msg.what = 1;
							} else {
								msg.what = 0;
							}
						} else {
							msg.what = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				userinfoHandl.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Item index 0 is the gallery and 1 is the camera, matching the two strings built in
	 * editerClickListener.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();
		imageDialog.show();
	}

	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// Request code 2; onActivityResult sends the returned URI to startActionCrop with type 2.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	/**
	 * Request code 1. When no temporary file could be set up, such as with storage unmounted, no
	 * camera is launched.
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = getCameraTempFile();
		if (uri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		} else
			return;
	}

	/**
	 * Type 2 (gallery) needs getImagPick() to confirm storage and resolve a path; camera URIs are
	 * already file URIs. The crop intent still receives the original data URI.
	 */
	private void startActionCrop(Uri data, int type) {
		if (data != null) {
			Uri temimguri;
			if (type == 2) {
				temimguri = getImagPick(data);
			} else {
				temimguri = data;
			}
			if (temimguri == null) {
				return;
			}

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data, "image/*");
			// getCropFile() runs inside this call, so protraitFile is set before the exists()
			// check just below; the old crop is deleted so a failed crop leaves no stale file for
			// the upload.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropFile());
			if (protraitFile.exists()) {
				protraitFile.delete();
			}
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", UserInfoActivity.CROP);
			intent.putExtra("outputY", UserInfoActivity.CROP);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			// return-data is false, so the result comes back through the output file, not the
			// intent; request code 0 triggers uploadNewPhoto().
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Result codes sent to the handler: 1 means the server accepted and obj is the Result; 0 means
	 * it rejected and obj is the Result; -1 means postImage threw and obj is the exception; -2
	 * means no thumbnail could be read.
	 */
	private void uploadNewPhoto() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					loading.setLoadText("上传成功");
					loading.hide();
					UIHelper.ToastMessage(UserInfoActivity.this, "头像上传成功");
					if (res.OK()) {// 保存头像，更新相关资源
						face.setImageBitmap(UIHelper
								.toOvalBitmap(protraitBitmap));
						((App) UserInfoActivity.this
								.getApplication()).getLoginInfo().setFace("");
						App.getApp().setRefresh(true);
					}
				} else if (msg.what == 0 && msg.obj != null) {
					loading.setLoadText("上传失败");
					loading.hide();
					UIHelper.ToastMessage(UserInfoActivity.this,
							((Result) msg.obj).getErrorMessage());
				} else if (msg.what == -1) {
					loading.setLoadText("上传出错·");
					loading.hide();
					UIHelper.ToastMessage(UserInfoActivity.this, "上传出错·");
				} else if (msg.what == -2) {
					loading.setLoadText("图像不存在，上传失败·");
					loading.hide();
					UIHelper.ToastMessage(UserInfoActivity.this, "图像不存在，上传失败·");
				}
			}
		};

		if (loading != null) {
			loading.setLoadText("正在上传头像···");
			loading.show();
		}
		final App ac = (App) getApplication();
		new Thread() {
			@Override
			public void run() {
				// Reads the crop file written by the crop activity as a CROP x CROP thumbnail; a
				// missing path or file leaves protraitBitmap null and ends in code -2.
				if (protraitPath != null && !StringUtils.isEmpty(protraitPath)
						&& protraitFile.exists()) {
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
							CROP, CROP);
				} else {
					protraitBitmap = null;
					runOnUiThread(new Runnable() {
						public void run() {
							loading.setLoadText("图像不存在，上传失败");
							loading.hide();
						}
					});
				}
				if (protraitBitmap != null) {
					Message msg = new Message();
					try {
						Result res = ac.postImage(UserInfoActivity.this,
								user.getUid(), protraitPath);
						if (res != null && res.OK()) {// 保存头像，更新相关资源
							// Storing the local path makes loadFace() decode this file rather than
							// the server picture; the thumbnail is also cached under the user's
							// uid.
							user.setFace(protraitPath);
							ImageUtils.saveImage(UserInfoActivity.this,
									user.getUid(), protraitBitmap);
							msg.what = 1;
							msg.obj = res;
						} else {
							msg.what = 0;
							msg.obj = res;
						}
					} catch (Exception e) {
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -2;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Same upload for any given file path, using a 200x200 thumbnail. It sends what=1 whenever
	 * postImage returns without throwing, and the handler redraws the avatar only when that Result
	 * is OK.
	 */
	private void uploadNewPhoto(final String psth) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					loading.setLoadText("上传成功");
					loading.hide();
					UIHelper.ToastMessage(UserInfoActivity.this, "头像上传成功");
					if (res.OK()) {// 保存头像，更新相关资源
						face.setImageBitmap(UIHelper
								.toOvalBitmap(protraitBitmap));
					}
				} else if (msg.what == -1 && msg.obj != null) {
					loading.setLoadText("上传出错·");
					loading.hide();
					UIHelper.ToastMessage(UserInfoActivity.this, "上传出错·");
				} else if (msg.what == -2) {
					loading.setLoadText("图像不存在，上传失败·");
					loading.hide();
					UIHelper.ToastMessage(UserInfoActivity.this, "图像不存在，上传失败·");
				}
			}
		};

		if (loading != null) {
			loading.setLoadText("正在上传头像···");
			loading.show();
		}
		final App ac = (App) getApplication();
		new Thread() {
			@Override
			public void run() {
				File imgFile = new File(psth);
				if (StringUtils.isEmpty(psth) || !imgFile.exists()) {
					protraitBitmap = null;
					runOnUiThread(new Runnable() {
						public void run() {
							loading.setLoadText("图像不存在，上传失败·");
							loading.hide();
						}
					});
				} else {
					protraitBitmap = ImageUtils.loadImgThumbnail(psth, 200, 200);
				}

				if (protraitBitmap != null) {
					Message msg = new Message();
					try {
						Result res = ac.postImage(UserInfoActivity.this,
								user.getUid(), psth);
						if (res != null && res.OK()) {// 保存头像，更新相关资源
							user.setFace(psth);
							ImageUtils.saveImage(UserInfoActivity.this,
									user.getUid(), protraitBitmap);
							ac.setRefresh(true);
						}
						msg.what = 1;
						msg.obj = res;
					} catch (Exception e) {
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -2;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// Code 0 is the finished crop, code 1 the camera capture, code 2 the gallery pick, and
		// code 4 the edited profile carried in the "mymodle" extra.
		case 0:
			uploadNewPhoto();
			break;
		case 1:
			if (origUri != null) {
				startActionCrop(origUri, 1);
			}
			break;
		case 2:
			if (data != null) {
				startActionCrop(data.getData(), 2);
			}
			break;
		case 4:
			if (data != null) {
				MyInfoModle modle = (MyInfoModle) data.getExtras()
						.getSerializable("mymodle");
				updateUserInfo(modle);
			}
			break;
		}
	}

	/**
	 * Blocks on network I/O, so it is called from the loginAgain() worker. It posts the phone and
	 * idcode as a JSON form field and records error code 1 on the validate Result when the
	 * response code equals nomoral_return_code, or 0 otherwise. Only when that Result is OK does
	 * it fetch version info, save the login, replace this.user and restart the profile fetch.
	 */
	private void login(String account, String pwd, boolean isRememberMe) {
		try {
			App ac = (App) this.getApplication();
			User user = new User();
			String strJson = "{\"phone\":\"" + account
					+ "\",\"idcode\":\"" + pwd + "\"}";
			NameValuePair body = new BasicNameValuePair("json", strJson);
			String loginRes = new String();
			try {
				loginRes = HttpUtil.postByHttpClient(this,
						"http://api.app.example/epz/api/auth/login?", body);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Replacing null with an empty string means the JSON readers below are never handed
			// null.
			if (loginRes == null) {
				loginRes = "";
			}
			if (DecodeJson.instance(this).readResCode(loginRes) != null
					&& DecodeJson.instance(this).readResCode(loginRes)
							.equals(this.getString(R.string.nomoral_return_code))) {
				Result resu = new Result();
				resu.setErrorCode(1);
				user.setValidate(resu);
			} else {
				Result resu = new Result();
				resu.setErrorCode(0);
				user.setValidate(resu);
			}
			user.setUid(DecodeJson.instance(this).readUserId(loginRes));
			user.setAccount(account);
			user.setPwd(pwd);
			user.setRememberMe(isRememberMe);
			Result res = user.getValidate();
			if (res.OK()) {
				getVersionInfo();
				ac.saveLoginInfo(user);
				this.user = user;
				this.initData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests version info with ctype 0 and returns early if the request throws. A response whose
	 * code matches and which parses is saved to the application whether or not the lists below are
	 * refreshed.
	 */
	private void getVersionInfo() {
		App ac = (App) this.getApplication();
		String regResp = new String();
		NameValuePair phoneType = new BasicNameValuePair("ctype", "0");
		try {
			regResp = HttpUtil.getByHttpClient(this,
					"http://api.app.example/epz/api/user/ver?", phoneType);
			if (regResp == null) {
				regResp = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (this.getString(R.string.nomoral_return_code)
				.equals(DecodeJson.instance(this).readResCode(regResp))) {
			VersionInfo newver = DecodeJson.instance(this).readVerInfo(regResp);
			if (newver != null) {
				VersionInfo oldver = DecodeJson.instance(this).readVerInfo(
						Cfg.loadStr(ac,
								this.getString(R.string.save_ver_info), ""));
				// With no saved version, or a different hosVer, the hospital and city lists are
				// fetched again. Because of &&, the city request runs only when the hospital call
				// returns null, and the new response replaces the saved version string only when
				// both calls return null.
				if (oldver == null
						|| !newver.getHosVer().equals(oldver.getHosVer())) {
					if (ac.getInfoByGetHttpAndSave(
							this,
							"http://api.app.example/epz/api/custom/AllHospital?",
							this.getString(R.string.save_hospital_info)) == null
							&& ac.getInfoByGetHttpAndSave(
									this,
									"http://api.app.example/epz/api/custom/SearchCity?",
									this.getString(R.string.save_city_info)) == null) {
						Cfg.deleteStr(ac,
								this.getString(R.string.save_ver_info));
						Cfg.saveStr(ac, this.getString(R.string.save_ver_info),
								regResp);
					}
				}
				ac.saveVerInfo(DecodeJson.instance(this).readVerInfo(regResp));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
