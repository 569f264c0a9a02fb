/*
 * Robolectric tests that book through the booking screens. Helpers click views, open the next
 * activity, pick list rows by their visible text and answer dialogs found through ShadowDialog.
 * Each test checks what the screen shows and which intents start; the full booking also reads the
 * stored order back with HttpUtil. Tests that need network data first clear the saved city or
 * hospital list in Cfg, and one holds BackgroundExecutor's tasks to control when data arrives.
 */
package com.tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellanex.activity.ChargeActivity_;
import com.tellanex.activity.ChooseCityActivity_;
import com.tellanex.activity.ChooseHospitalActivity_;
import com.tellanex.activity.HomeActivity_;
import com.tellanex.activity.MainOrderListActivity_;
import com.tellanex.activity.NowAppointActivity_;
import com.tellanex.http.HttpUtil;
import com.tellanex.stub.EscortServer;
import com.tellanex.utils.Cfg;
import com.tellanex.view.WheelView;
import com.tellanex.wedget.swiptlistview.SwipeListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.api.BackgroundExecutor;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Book an escort from the home screen with its pickers; the refusals, the top-up offer, the online hospital search. */
public class AppointTest extends JobTest {
	/**
	 * The pattern WheelMain.getTime uses with time, in GMT+8 as StringUtils uses, so a shown time
	 * parses to the seconds the app sends.
	 */
	private static final SimpleDateFormat SHOWN = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
	static {
		SHOWN.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	}

	/** Opens the city picker by the button, picks the city whose letter is typed in its search, and comes back. */
	private static void pickCity(Activity from, int button, String letter, String city) {
		click(from, button);
		ChooseCityActivity_ cities = next(ChooseCityActivity_.class);
		ListView list = (ListView) cities.findViewById(R.id.listview);
		// Counted before typing, so the wait below ends only once the letter has narrowed the
		// list.
		int all = list.getCount();
		((EditText) cities.findViewById(R.id.input_search_query)).setText(letter);
		waitFor(() -> list.getCount() < all);
		clickRow(list, city);
		returnTo(from, cities);
	}

	/** Picks the city on the booking screen, then opens the hospital picker for it. */
	private static ChooseHospitalActivity_ chooseCity(NowAppointActivity_ appoint, String letter, String city) {
		pickCity(appoint, R.id.one_city, letter, city);
		assertEquals(city, text(appoint, R.id.tv_appoint_city));
		click(appoint, R.id.one_hospital);
		return next(ChooseHospitalActivity_.class);
	}

	/** Filters the hospital list by name and picks the hospital. */
	private static void chooseHospital(NowAppointActivity_ appoint, ChooseHospitalActivity_ hospitals, String name) {
		ListView list = (ListView) hospitals.findViewById(R.id.hos_listview);
		((EditText) hospitals.findViewById(R.id.input_search_hospital)).setText(name);
		// Exactly one row must remain, so the row clicked is the typed hospital.
		waitFor(() -> list.getCount() == 1);
		clickRow(list, name);
		returnTo(appoint, hospitals);
		assertEquals(name, text(appoint, R.id.tv_appoint_hospital));
	}

	/** Opens the time dialog, turns its year wheel on by the given years and confirms. */
	private static void chooseTime(NowAppointActivity_ appoint, int years) {
		click(appoint, R.id.appoint_server_time);
		Dialog time = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) time.findViewById(R.id.year);
		// The year wheel isn't cyclic, so a step past its last year stops there; 0 years keeps the
		// item and fires no change.
		year.setCurrentItem(year.getCurrentItem() + years);
		time.findViewById(R.id.bt_ok).performClick();
		assertTrue(!time.isShowing());
	}

	private static void chooseAge(NowAppointActivity_ appoint, int row) {
		click(appoint, R.id.appoint_client_old);
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Commits the form and confirms the dialog that lists it; returns the dialog's text. */
	private static String commitAndConfirm(NowAppointActivity_ appoint) {
		click(appoint, R.id.now_appoint_commit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Read before the click, while the dialog still holds the listed form.
		String listed = ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString();
		confirm.findViewById(R.id.button_right).performClick();
		return listed;
	}

	private static String promit() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.promit_content)).getText().toString();
	}

	private static void clickRow(ListView list, String part) {
		for (int i = 0; i < list.getCount(); i++) {
			// A fresh row view per position with nothing to reuse, so its text comes from the
			// adapter's data; the position is also passed as the id.
			View row = list.getAdapter().getView(i, null, list);
			if (rowText(row).contains(part)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row with " + part);
	}

	private static String rowText(View v) {
		// Collects a TextView's text or, for a group, each child's text followed by a space: a row
		// of two texts "A" and "B" gives "A B ".
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(rowText(((ViewGroup) v).getChildAt(i))).append(' ');
		}
		return s.toString();
	}

	@Test
	public void booksAnEscortThroughThePickers() throws Exception {
		NowAppointActivity_ appoint = bookingScreen();
		chooseHospital(appoint, chooseCity(appoint, "b", "北京"), "北京市儿童医院");
		// One year ahead keeps the time in the future; the current time is refused in another
		// test.
		chooseTime(appoint, 1);
		contacts("李四", "+86138-0013-8002");
		click(appoint, R.id.appoint_client_phone);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick intent with a contact Uri, as a contact picker returns it.
		shadowOf(appoint).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("李四", text(appoint, R.id.tv_appoint_client_name));
		// The number is shown without its +86 prefix and dashes.
		assertEquals("13800138002", text(appoint, R.id.tv_appoint_client_phone));
		chooseAge(appoint, R.id.line_30_40);
		click(appoint, R.id.appoint_client_women);
		// A newline and quotes in the remark must reach the stored order unchanged.
		type(appoint, R.id.tv_order_server_other, "需要轮椅\n\"慢行\"");
		// Read before committing, for comparison with the confirm text and the stored time.
		String chosen = text(appoint, R.id.tv_now_appoint_time);

		String listed = commitAndConfirm(appoint);
		// City and hospital appear joined with no separator.
		assertTrue(listed, listed.contains("北京北京市儿童医院") && listed.contains(chosen) && listed.contains("李四"));
		Intent next = nextStarted();
		assertEquals(MainOrderListActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("prromit").contains("已提交"));
		assertTrue(appoint.isFinishing());
		MainOrderListActivity_ orders = open(MainOrderListActivity_.class, next);
		assertEquals(next.getStringExtra("prromit"), promit());
		ListView list = (ListView) orders.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
		waitFor(() -> list.getCount() > 0);
		assertTrue(rowText(list.getAdapter().getView(0, null, list)).contains("北京市儿童医院"));

		// Keeps the first run of digits: "abc123def" becomes "123"; text without digits stays
		// whole.
		String id = next.getStringExtra("prromit").replaceAll("\\D*(\\d+).*", "$1");
		JSONObject order = new JSONObject(HttpUtil.postByHttpClient(app(), "http://api.carebooking.example/epz/api/custom/OrderDetail?",
				new BasicNameValuePair("orderid", id))).getJSONObject("orders");
		assertEquals("108", order.getString("hid"));
		// The stored start time equals the shown minute in Unix seconds.
		assertEquals(SHOWN.parse(chosen).getTime() / 1000, order.getLong("stime"));
		assertEquals("", order.getString("customerid"));
		assertEquals("13800138002", order.getString("phone"));
		// Row 30-40 is age code 2 and the women choice is sex code 2, the codes UIHelper.getAge
		// and getSex turn back into text.
		assertEquals(2, order.getInt("age"));
		assertEquals(2, order.getInt("sex"));
		assertEquals("需要轮椅\n\"慢行\"", order.getString("remark"));
	}

	/** The booking screen and its pickers ask a logged-in user for no new login, even when one would fail. */
	@Test
	public void asksALoggedInUserForNoNewLogin() throws Exception {
		HomeActivity_ home = loginToHome();
		// Login now fails, so any fresh login attempt would show up as a started activity.
		EscortServer.fail("auth/login", 200);
		click(home, R.id.img_appoint);
		NowAppointActivity_ appoint = next(NowAppointActivity_.class);
		click(appoint, R.id.one_city);
		next(ChooseCityActivity_.class);
		click(appoint, R.id.one_hospital);
		next(ChooseHospitalActivity_.class);
		// Lets background work end, then runs what it posted to the main looper before checking
		// that nothing else started.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void lowBalanceOffersATopUp() throws Exception {
		NowAppointActivity_ appoint = bookingScreen();
		// An order one day (86400 s) ahead, sent as the json field.
		String body = "{\"cityname\":\"北京\",\"cityid\":\"1\",\"hname\":\"北京市中医医院\",\"hid\":\"107\",\"stime\":\""
				+ (System.currentTimeMillis() / 1000 + 86400) + "\",\"customername\":\"王五\",\"customerid\":\"\",\"phone\":\"13800138003\","
				+ "\"sex\":\"1\",\"age\":\"1\",\"nursesex\":\"0\",\"remark\":\"\"}";
		// The same order is placed twice through HttpUtil before the screen booking, which then
		// gets the insufficient-balance offer.
		for (int i = 0; i < 2; i++) {
			HttpUtil.postByHttpClient(app(), "http://api.appointment.example/epz/api/custom/AddOrder?", new BasicNameValuePair("json", body));
		}
		chooseHospital(appoint, chooseCity(appoint, "s", "上海"), "上海市儿童医院");
		chooseTime(appoint, 1);
		type(appoint, R.id.tv_appoint_client_name, "王五");
		type(appoint, R.id.tv_appoint_client_phone, "13800138003");
		chooseAge(appoint, R.id.line_60);
		commitAndConfirm(appoint);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The offer is a new dialog that replaces the confirm dialog once the server answers.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.alert_message)).getText().toString().contains("余额不足"));
		assertEquals("立即充值", ((TextView) offer.findViewById(R.id.button_right)).getText().toString());
		offer.findViewById(R.id.button_right).performClick();
		assertTrue(!offer.isShowing());
		// Payment through WXAPIFactory is set to succeed before the top-up.
		WXAPIFactory.setPaid(true);
		ChargeActivity_ charge = topUp("100", "本次充值金额:100元").get();
		returnTo(appoint, charge);
		assertEquals("充值成功！", promit());
	}

	@Test
	public void refusesAnIncompleteFormOrAPastTime() {
		NowAppointActivity_ appoint = bookingScreen();
		click(appoint, R.id.now_appoint_commit);
		// The checks run in a fixed order (hospital, name, phone, age, then time), and each
		// missing field stops at its own message.
		waitForToast("请选择医院");
		chooseHospital(appoint, chooseCity(appoint, "g", "广州"), "广州市中医医院");
		click(appoint, R.id.now_appoint_commit);
		waitForToast("请输入需陪诊人姓名");
		type(appoint, R.id.tv_appoint_client_name, "王五");
		// Ten digits are refused; eleven are accepted.
		type(appoint, R.id.tv_appoint_client_phone, "1380013800");
		click(appoint, R.id.now_appoint_commit);
		waitForToast("请输入正确的需陪诊人电话号码");
		type(appoint, R.id.tv_appoint_client_phone, "13800138003");
		click(appoint, R.id.now_appoint_commit);
		waitForToast("请选择需配诊人年龄段");
		chooseAge(appoint, R.id.line_20);
		click(appoint, R.id.now_appoint_commit);
		// A missing time is reported in a prompt dialog, not a toast.
		assertEquals("请选择时间", promit());
		// Taken before choosing, so the check allows the minute to turn over between the two
		// reads.
		String before = SHOWN.format(new Date());
		chooseTime(appoint, 0);
		String shown = text(appoint, R.id.tv_now_appoint_time);
		assertTrue(shown, shown.equals(before) || shown.equals(SHOWN.format(new Date())));
		click(appoint, R.id.now_appoint_commit);
		// A time in the current minute already counts as past.
		assertEquals("时间已过，重新选择时间！", promit());
	}

	@Test
	public void searchesHospitalsOnlinePageByPageForEachCity() {
		NowAppointActivity_ appoint = bookingScreen();
		// Clearing the saved hospital list makes the picker load it online.
		Cfg.saveStr(app(), app().getString(R.string.save_hospital_info), "");
		ChooseHospitalActivity_ hospitals = chooseCity(appoint, "b", "北京");
		SwipeListView list = (SwipeListView) hospitals.findViewById(R.id.hos_listview);
		// The first page holds PAGE_SIZE rows; scrolling to the end loads the next page, for 12 in
		// all.
		waitFor(() -> list.getCount() == EscortServer.PAGE_SIZE);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 12);
		// another city's hospitals replace the list, from its first page
		pickCity(hospitals, R.id.hispital_choose_city, "s", "上海");
		waitFor(() -> list.getCount() == 3);
		chooseHospital(appoint, hospitals, "上海市儿童医院");
	}


	/** A search typed while the city list is still on its way is applied when it arrives. */
	@Test
	public void searchesCitiesTypedBeforeTheirListArrives() {
		NowAppointActivity_ appoint = bookingScreen();
		Cfg.saveStr(app(), app().getString(R.string.save_city_info), "");
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks are collected instead of run, so the city list stays unloaded while the search is
		// typed.
		BackgroundExecutor.setExecutor(held::add);
		try {
			click(appoint, R.id.one_city);
			ChooseCityActivity_ cities = next(ChooseCityActivity_.class);
			type(cities, R.id.input_search_query, "s");
			// Restored before the held tasks run, so any work they start runs normally.
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
			held.forEach(Runnable::run);
			ListView list = (ListView) cities.findViewById(R.id.listview);
			waitFor(() -> list.getCount() == 2);
			clickRow(list, "深圳");
			returnTo(appoint, cities);
			assertEquals("深圳", text(appoint, R.id.tv_appoint_city));
		} finally {
			// Restored even when the test fails, so later tests run their background work.
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		}
	}
}
