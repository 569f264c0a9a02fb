/*
 * Tests the me screen and the pages it opens, driving each activity with Robolectric. get() reads
 * the server's stored state by calling the API directly. Screens started for a result are opened
 * by hand from the intent the caller started, and their result is handed back with receiveResult
 * against that same intent. offline() and EscortServer.fail set up a lost connection or failing
 * calls, and several tests check that a failed load stops its spinners and can be retried.
 */
package com.tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellanex.activity.ChooseCityActivity_;
import com.tellanex.activity.LoginActivity;
import com.tellanex.activity.MsgActivity_;
import com.tellanex.activity.MyInfoActivity_;
import com.tellanex.activity.PromptActivity_;
import com.tellanex.activity.TipsActivityForResult_;
import com.tellanex.activity.UserBalActivity_;
import com.tellanex.activity.UserInfoActivity;
import com.tellanex.bean.CityItem;
import com.tellanex.http.HttpUtil;
import com.tellanex.stub.EscortServer;
import com.tellanex.utils.Cfg;
import com.tellanex.wedget.swiptlistview.SwipeListView;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The me screen, profile edit, picture upload, version check, logout, info pages and messages. */
public class UserInfoTest extends JobTest {

	/**
	 * The message text of the app's alert dialogs, used for the version and logout prompts.
	 */
	private static String said(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
	}

	/**
	 * Reads the server's answer to a custom call without going through any screen, so the asserts
	 * see what was stored.
	 */
	private static JSONObject get(String call) throws Exception {
		return new JSONObject(HttpUtil.getByHttpClient(app(), "http://api.app.example/epz/api/custom/" + call));
	}

	@Test
	public void profileEditPostsTheChangesAndTheMeScreenShowsTheNewName() throws Exception {
		UserInfoActivity me = meScreen();
		click(me, R.id.user_head_row);
		Intent edit = nextStarted();
		MyInfoActivity_ info = open(MyInfoActivity_.class, edit);
		// Waits for the profile to load, since the fields are empty before it.
		waitFor(() -> text(info, R.id.my_info_name_edit).equals("张三"));
		assertEquals("北京", text(info, R.id.my_info_city_textview));
		assertEquals("35", text(info, R.id.my_info_age_textview));
		assertEquals(PHONE, text(info, R.id.my_info_phone_edit));
		assertTrue(((RadioButton) info.findViewById(R.id.my_info_sex_men)).isChecked());

		((EditText) info.findViewById(R.id.my_info_name_edit)).setText("李四");
		((EditText) info.findViewById(R.id.my_info_age_textview)).setText("40");
		((RadioButton) info.findViewById(R.id.my_info_sex_women)).setChecked(true);
		click(info, R.id.my_info_city_button);
		Intent choose = nextStarted();
		ChooseCityActivity_ city = open(ChooseCityActivity_.class, choose);
		ListView cities = city.findViewById(R.id.listview);
		// Keeps the index of 上海 in the city list, the last one if there are several. It stays -1
		// if there is none, and the click below would then fail.
		int at = -1;
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			at = ((CityItem) cities.getAdapter().getItem(i)).getDisplayInfo().equals("上海") ? i : at;
		}
		cities.performItemClick(null, at, at);
		// The picker's result goes back by hand to the profile screen, against the intent that
		// started the picker.
		shadowOf(info).receiveResult(choose, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("上海", text(info, R.id.my_info_city_textview));

		// The commit sends name, age, sex and city together. The server stores 上海 as city id 2 and
		// the women's choice as sex 2, as the asserts below check.
		click(info, R.id.my_info_commit);
		waitForToast("提交成功");
		assertTrue(info.isFinishing());
		// The edit screen's result makes the me screen show the new name.
		shadowOf(me).receiveResult(edit, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("李四", text(me, R.id.user_info_username));
		JSONObject saved = get("UserInfo");
		assertEquals("李四", saved.getString("username"));
		assertEquals("上海", saved.getString("cityname"));
		assertEquals("2", saved.getString("cityid"));
		assertEquals("2", saved.getString("sex"));
		assertEquals("40", saved.getString("age"));
	}

	@Test
	public void profileWithoutAnAgeIsCommitted() throws Exception {
		loginToHome();
		MyInfoActivity_ info = open(MyInfoActivity_.class, new Intent(app(), MyInfoActivity_.class));
		waitFor(() -> text(info, R.id.my_info_name_edit).equals("张三"));
		((EditText) info.findViewById(R.id.my_info_age_textview)).setText("");
		click(info, R.id.my_info_commit);
		waitForToast("提交成功");
		assertEquals("", get("UserInfo").getString("age"));
	}

	@Test
	public void profileThatFailedToLoadIsNotCommitted() {
		// With the profile load failing, the commit is refused and the screen stays open.
		EscortServer.fail("custom/UserInfo", 500);
		MyInfoActivity_ info = open(MyInfoActivity_.class, new Intent(app(), MyInfoActivity_.class));
		click(info, R.id.my_info_commit);
		waitForToast("提交失败");
		assertFalse(info.isFinishing());
	}

	@Test
	public void pictureFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		// External storage is reported as mounted, so the picture flow goes on to pick and crop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoActivity me = meScreen();
		click(me, R.id.user_info_userface);
		// Item 0 of the choice dialog is the album, whose pick request arrives wrapped in a
		// chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is told to write to this file; the test writes a 120 by 120 JPEG there in place
		// of the crop app.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering the crop result starts the upload of that file.
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("头像上传成功");
		ImageView face = me.findViewById(R.id.user_info_userface);
		assertTrue(face.getDrawable() instanceof BitmapDrawable);
		assertTrue(get("UserInfo").getString("userpic").endsWith("/epz/userpic/1.jpg"));

		// A freshly opened me screen loads the stored picture again.
		UserInfoActivity again = open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
		waitFor(() -> ((ImageView) again.findViewById(R.id.user_info_userface)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void pictureFromAFilePathIsCroppedToo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoActivity me = meScreen();
		click(me, R.id.user_info_userface);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A file uri from the picker goes on to the crop just as a content uri does.
		shadowOf(me).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/7.jpg")));
		assertEquals("com.android.camera.action.CROP", nextStarted().getAction());
	}

	@Test
	public void versionCheckOffersTheUpdateOfANewerVersion() {
		// The server now reports 1.1 as released, newer than the 1.0 the version page shows, so
		// the check offers the update.
		EscortServer.release("1.1");
		UserInfoActivity me = meScreen();
		click(me, R.id.user_info_update);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("有新版本，请更新版本！", said(dialog));
		// The right button opens the update URL from the saved version answer in a view intent.
		dialog.findViewById(R.id.button_right).performClick();
		Intent update = nextStarted();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(app().getLoginInfo().getVerInfo().getUpdateUrl(), update.getDataString());
	}

	@Test
	public void logoutAsksFirstThenEndsTheSessionAndOpensTheLogin() throws Exception {
		UserInfoActivity me = meScreen();
		click(me, R.id.user_info_logout);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否要退出登录？", said(ask));
		// The left button cancels, and the session stays.
		ask.findViewById(R.id.button_left).performClick();
		assertFalse(ask.isShowing());
		assertTrue(app().isLogin());

		click(me, R.id.user_info_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
		waitForToast("退出登录成功");
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(me.isFinishing());
		assertFalse(app().isLogin());
		assertEquals("", Cfg.loadStr(app(), "checkCode", ""));
		// After logout the server answers the user call with 401, so the session ended on the
		// server too.
		assertEquals("401", get("UserInfo").getString("code"));
	}

	@Test
	public void meScreenOpenedLoggedOutLogsInAgainWithTheSavedCodeAndShowsTheUser() throws Exception {
		Cfg.saveStr(app(), "user", PHONE);
		Cfg.saveStr(app(), "checkCode", checkCode(PHONE));
		// With only the saved login and no home screen before it, the me screen logs in again and
		// loads the name.
		UserInfoActivity me = open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
		waitFor(() -> text(me, R.id.user_info_username).equals("张三"));
	}

	private static PromptActivity_ prompt(int type) {
		Bundle b = new Bundle();
		// The title and page type go in the extras. Type 3 shows the booking tips and type 8 the
		// version page, as the asserts below show.
		b.putString("title", "t" + type);
		b.putInt("type", type);
		return open(PromptActivity_.class, new Intent(app(), PromptActivity_.class).putExtras(b));
	}

	@Test
	public void infoPagesShowTheServersTexts() throws Exception {
		UserInfoActivity me = meScreen();
		// Each link opens a prompt page whose text must start with the entry of starts at the same
		// index, so both arrays must keep the same order.
		int[] links = { R.id.user_info_about, R.id.user_info_serprot, R.id.user_info_epayprot };
		String[] starts = { "我们是一家陪诊服务平台", "服务协议：", "支付协议：" };
		for (int i = 0; i < links.length; i++) {
			click(me, links[i]);
			PromptActivity_ page = next(PromptActivity_.class);
			String start = starts[i];
			waitFor(() -> text(page, R.id.textView_prompt).startsWith(start));
		}
		click(me, R.id.user_info_phone);
		PromptActivity_ phone = next(PromptActivity_.class);
		waitFor(() -> text(phone, R.id.textView_phone).equals("客服电话：400-000-1234"));
		// The call button dials the number shown on the page.
		click(phone, R.id.call_phone);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-1234", call.getDataString());

		click(me, R.id.user_info_yue);
		UserBalActivity_ bal = next(UserBalActivity_.class);
		// Opens the explanation of the frozen amount from the balance screen.
		click(bal, R.id.used_dongjiebt);
		PromptActivity_ froze = next(PromptActivity_.class);
		assertEquals("冻结说明", text(froze, R.id.login_title));
		waitFor(() -> text(froze, R.id.textView_prompt).startsWith("冻结金额"));

		PromptActivity_ tips = prompt(3);
		waitFor(() -> text(tips, R.id.textView_prompt).startsWith("请提前预约"));
		PromptActivity_ ver = prompt(8);
		waitFor(() -> text(ver, R.id.textView_prompt).equals("1.0"));
		// The page shows 1.0 and nothing newer is released, so the update button says the version
		// is the latest.
		click(ver, R.id.bt_update);
		assertEquals("您的版本已是最新！", said(ShadowDialog.getLatestDialog()));

		Bundle b = new Bundle();
		b.putInt("type", 3);
		// The for-result variant of the tips page loads the same type 3 text.
		TipsActivityForResult_ t = open(TipsActivityForResult_.class, new Intent(app(), TipsActivityForResult_.class).putExtras(b));
		waitFor(() -> text(t, R.id.textView_prompt).startsWith("请提前预约"));
	}

	@Test
	public void versionPageOfflineAnswersTheUpdateButtonWithoutAVersion() {
		// Offline, the version page has no version, yet the update button still answers and its
		// dialog closes.
		offline();
		PromptActivity_ ver = prompt(8);
		click(ver, R.id.bt_update);
		assertEquals("您的版本已是最新！", said(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messageListLoadsPageByPage() throws Exception {
		UserInfoActivity me = meScreen();
		// The six recharges add messages, so the list runs past one page of 10: the first load
		// shows 10 and the next page brings the 11th.
		for (int i = 1; i <= 6; i++) {
			HttpUtil.postByHttpClient(app(), "http://api.app.example/epz/api/custom/Recharge?", new BasicNameValuePair("amount", "" + i));
		}
		click(me, R.id.user_info_msg);
		MsgActivity_ msgs = next(MsgActivity_.class);
		SwipeListView list = msgs.findViewById(R.id.often_listview);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// offline, a new list shows the cached page, and a next page fails and is asked for again
		offline();
		// A new message screen opened offline shows the cached first page and hides its spinner.
		MsgActivity_ cached = open(MsgActivity_.class, new Intent(app(), MsgActivity_.class));
		waitFor(() -> ((ListView) cached.findViewById(R.id.often_listview)).getAdapter().getCount() == 10
				&& cached.findViewById(R.id.hos_progressBar).getVisibility() == View.GONE);
		// This scroll on the first screen happens offline and fails. The scroll after going online
		// asks for the same page again and gets the 11th message.
		scrollToEnd(list);
		online();
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Index 10 is the eleventh and oldest message. It is built through the adapter directly
		// because it may be off screen.
		View oldest = list.getAdapter().getView(10, null, list);
		assertEquals("充值700.00元，当前余额700.00元", ((TextView) oldest.findViewById(R.id.msg_content)).getText().toString());
		assertTrue(((TextView) oldest.findViewById(R.id.msg_time)).getText().toString().startsWith("2024年04月28日"));
	}

	@Test
	public void messagesThatFailToLoadStopTheLoaders() {
		// With the message call failing, the first load still hides its spinner, and a refresh
		// started by hand stops its spinner too.
		EscortServer.fail("custom/MessageList", 500);
		MsgActivity_ msgs = open(MsgActivity_.class, new Intent(app(), MsgActivity_.class));
		waitFor(() -> msgs.findViewById(R.id.hos_progressBar).getVisibility() == View.GONE);
		SwipeRefreshLayout swipe = msgs.findViewById(R.id.often_swipe_container);
		swipe.setRefreshing(true);
		// Called as the pull listener would call it.
		msgs.refreshlist();
		waitFor(() -> !swipe.isRefreshing());
	}
}
