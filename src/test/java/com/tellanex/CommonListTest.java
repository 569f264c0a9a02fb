/*
 * Covers the common-hospital and common-patient lists, opened from the me screen or the booking
 * screen: the seeded single entry, adding, editing, deleting, offline caching, and filling the
 * booking form by tapping a row. Each list ends with an add row, told apart from an entry by its
 * visible add button. Because lists reload asynchronously, assertRows compares the laid-out rows
 * with retries. Screens are chained with openFrom, openFromRow and next, and returnTo hands a
 * finished child's result back, so a parent can only be checked after that call.
 */
package com.tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellanex.activity.AddCommonHosActivity_;
import com.tellanex.activity.AddCustomActivity_;
import com.tellanex.activity.ChooseCityActivity_;
import com.tellanex.activity.ChooseHospitalActivity_;
import com.tellanex.activity.CommonCustomListActivity_;
import com.tellanex.activity.CommonHosListActivity_;
import com.tellanex.activity.NowAppointActivity_;
import com.tellanex.activity.UserInfoActivity;
import com.tellanex.bean.CityItem;
import com.tellanex.bean.HosModle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Common hospitals and common patients, listed, picked, added, edited and deleted. */
public class CommonListTest extends JobTest {

	/** Clicks the button of the screen and opens the screen it starts. */
	static <T extends Activity> T openFrom(Activity from, int button, Class<T> cls) {
		click(from, button);
		// next fails the test if the started screen is not cls, before opening it.
		return next(cls);
	}

	/** Clicks the button in the list's row and opens the screen it starts. */
	static <T extends Activity> T openFromRow(Activity list, int row, int button, Class<T> cls) {
		ListView lv = list.findViewById(R.id.often_listview);
		// Rows exist only once the asynchronous load has laid them out. row is an index among the
		// laid-out child views, which equals the adapter position only while the list is scrolled
		// to the top.
		waitFor(() -> lv.getChildCount() > row);
		lv.getChildAt(row).findViewById(button).performClick();
		return next(cls);
	}

	/** Taps the row of a picker list whose item reads as text. */
	static void tapRow(Activity a, int listId, Function<Object, String> label, String text) {
		ListView list = a.findViewById(listId);
		// Waits for the picker's data, because an unset or empty adapter would leave the loop
		// below nothing to match.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.apply(list.getAdapter().getItem(i)).equals(text)) {
				// No row view is passed, only the position and the position again as id, so the
				// tap reaches the listener without a view.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Reached only when no row's label equals text exactly, and the failure names the text
		// sought.
		throw new AssertionError("no row " + text);
	}

	/** What a common list shows, row by row: the row's name, or "+" for the add row. */
	static List<String> rows(Activity a, int nameId, int addId) {
		ListView list = a.findViewById(R.id.often_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row counts as the add row when its add button is visible, whatever its text. Every
			// other row reports its name view's text.
			rows.add(row.findViewById(addId).getVisibility() == View.VISIBLE ? "+" : ((TextView) row.findViewById(nameId)).getText().toString());
		}
		return rows;
	}

	/** The text of the view in the common list's row. */
	static String rowText(Activity a, int row, int id) {
		// row is a child index of the laid-out rows, as in rows().
		return ((TextView) a.<ListView>findViewById(R.id.often_listview).getChildAt(row).findViewById(id)).getText().toString();
	}

	static void assertRows(Activity a, int nameId, int addId, String... expected) {
		// waitFor fails with an AssertionError after 30 seconds. Catching it and comparing once
		// more turns that into a failure that prints the expected and the actual rows.
		try {
			waitFor(() -> rows(a, nameId, addId).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), rows(a, nameId, addId));
		}
	}

	static void assertHospitals(Activity a, String... expected) {
		assertRows(a, R.id.common_hos_name, R.id.bt_hos_add, expected);
	}

	static void assertPatients(Activity a, String... expected) {
		assertRows(a, R.id.custom_name, R.id.bt_custom_add, expected);
	}

	/** Picks the hospital (and before it, if given, the city) on the add-hospital screen. */
	static void choose(AddCommonHosActivity_ add, String city, String hospital) {
		// A null city skips the city picker and keeps the city already on the screen, which the
		// edit test relies on.
		if (city != null) {
			ChooseCityActivity_ cities = openFrom(add, R.id.tv_add_city, ChooseCityActivity_.class);
			tapRow(cities, R.id.listview, item -> ((CityItem) item).getDisplayInfo(), city);
			// returnTo waits for the picker to finish and delivers its pick to the add screen
			// before the hospital picker is opened.
			returnTo(add, cities);
		}
		ChooseHospitalActivity_ hospitals = openFrom(add, R.id.tv_add_hospital, ChooseHospitalActivity_.class);
		tapRow(hospitals, R.id.hos_listview, item -> ((HosModle) item).getHName(), hospital);
		returnTo(add, hospitals);
	}

	@Test
	public void addsAHospitalPickedByCityAndName() {
		CommonHosListActivity_ list = openFrom(meScreen(), R.id.user_info_hos, CommonHosListActivity_.class);
		// The seeded list holds one hospital followed by the add row.
		assertHospitals(list, "北京市第一人民医院", "+");
		// Row 1 is the add row here, so its button opens the screen in add mode, as the title
		// check confirms.
		AddCommonHosActivity_ add = openFromRow(list, 1, R.id.bt_hos_add, AddCommonHosActivity_.class);
		assertEquals("添加医院", text(add, R.id.login_title));
		choose(add, "上海", "上海市儿童医院");
		assertEquals("上海", text(add, R.id.tv_add_city));
		click(add, R.id.savehospital_commit);
		waitForToast("添加常用医院成功");
		// The new hospital shows ahead of the add row only after the add screen's result has
		// reached the list.
		returnTo(list, add);
		assertHospitals(list, "北京市第一人民医院", "上海市儿童医院", "+");
	}

	@Test
	public void editsAHospital() {
		CommonHosListActivity_ list = openFrom(meScreen(), R.id.user_info_hos, CommonHosListActivity_.class);
		AddCommonHosActivity_ edit = openFromRow(list, 0, R.id.bt_hos_edit, AddCommonHosActivity_.class);
		assertEquals("编辑医院", text(edit, R.id.login_title));
		assertEquals("北京市第一人民医院", text(edit, R.id.tv_add_hospital));
		// Only the hospital changes; the city keeps the value the edit screen loaded.
		choose(edit, null, "北京市儿童医院");
		click(edit, R.id.savehospital_commit);
		returnTo(list, edit);
		// Saving an edit replaces the row rather than adding one, so the list keeps a single
		// hospital.
		assertHospitals(list, "北京市儿童医院", "+");
	}

	@Test
	public void deletingTheLastHospitalLeavesTheAddRow() {
		UserInfoActivity me = meScreen();
		CommonHosListActivity_ list = openFrom(me, R.id.user_info_hos, CommonHosListActivity_.class);
		assertHospitals(list, "北京市第一人民医院", "+");
		// The delete button acts in place, without opening another screen.
		list.<ListView>findViewById(R.id.often_listview).getChildAt(0).findViewById(R.id.bt_hos_del).performClick();
		waitForToast("删除成功");
		assertHospitals(list, "+");
		// A new list screen opened from the me screen also shows only the add row, so the deletion
		// outlasts the screen that made it.
		assertHospitals(openFrom(me, R.id.user_info_hos, CommonHosListActivity_.class), "+");
	}

	@Test
	public void aTappedHospitalFillsTheBookingScreen() {
		NowAppointActivity_ booking = bookingScreen();
		CommonHosListActivity_ list = openFrom(booking, R.id.tv_appoint_often_hos, CommonHosListActivity_.class);
		assertHospitals(list, "北京市第一人民医院", "+");
		ListView lv = list.findViewById(R.id.often_listview);
		// A tap on the row itself, not on its buttons, picks the hospital, and the list finishes
		// with it as its result.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		returnTo(booking, list);
		// The city is filled along with the hospital, both taken from the picked entry.
		assertEquals("北京", text(booking, R.id.tv_appoint_city));
		assertEquals("北京市第一人民医院", text(booking, R.id.tv_appoint_hospital));
	}

	@Test
	public void addsAPatientTyped() {
		CommonCustomListActivity_ list = openFrom(meScreen(), R.id.user_info_custom, CommonCustomListActivity_.class);
		assertPatients(list, "张建国", "+");
		// Row 1 is the add row, after the seeded patient.
		AddCustomActivity_ add = openFromRow(list, 1, R.id.bt_custom_add, AddCustomActivity_.class);
		((EditText) add.findViewById(R.id.tv_add_client_name)).setText("王秀兰");
		((EditText) add.findViewById(R.id.tv_add_client_phone)).setText("13700137000");
		// Sex and age are set with buttons and a dialog, not typed. The age option writes the age
		// range's string resource into the field.
		click(add, R.id.add_client_women);
		click(add, R.id.tv_add_client_old);
		// The latest dialog is the age dialog that the click above opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.line_30_40).performClick();
		assertEquals(app().getString(R.string.age_30_40), text(add, R.id.tv_add_client_old));
		click(add, R.id.cusomer_commit);
		waitForToast("添加常用需陪诊人成功");
		returnTo(list, add);
		assertPatients(list, "张建国", "王秀兰", "+");
		// Row 1 is the new patient, after the seeded one, and shows sex, phone and age as they
		// were entered.
		assertEquals("女", rowText(list, 1, R.id.custom_sex));
		assertEquals("13700137000", rowText(list, 1, R.id.custom_phone));
		assertEquals(app().getString(R.string.age_30_40), rowText(list, 1, R.id.custom_age));
	}

	@Test
	public void editsAPatientFromAContact() {
		// Every query to the registered provider answers one row, id 7, with this name and number.
		contacts("李秀英", "+86139-0000-0009");
		CommonCustomListActivity_ list = openFrom(meScreen(), R.id.user_info_custom, CommonCustomListActivity_.class);
		AddCustomActivity_ edit = openFromRow(list, 0, R.id.bt_custom_edit, AddCustomActivity_.class);
		assertEquals("张建国", text(edit, R.id.tv_add_client_name));
		assertEquals(app().getString(R.string.age_60), text(edit, R.id.tv_add_client_old));
		click(edit, R.id.tv_add_client_name);
		Intent pick = nextStarted();
		// Clicking the name field starts a contact pick instead of letting the user type.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result names contact 7, the id the registered provider returns, as a contact picker
		// would.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		// The number shown drops the country prefix and the dashes of the contact's stored number.
		assertEquals("13900000009", text(edit, R.id.tv_add_client_phone));
		click(edit, R.id.cusomer_commit);
		returnTo(list, edit);
		assertPatients(list, "李秀英", "+");
		// The pick does not touch the age, which survives the edit.
		assertEquals(app().getString(R.string.age_60), rowText(list, 0, R.id.custom_age));
	}

	@Test
	public void deletingTheLastPatientLeavesTheAddRow() {
		UserInfoActivity me = meScreen();
		CommonCustomListActivity_ list = openFrom(me, R.id.user_info_custom, CommonCustomListActivity_.class);
		assertPatients(list, "张建国", "+");
		list.<ListView>findViewById(R.id.often_listview).getChildAt(0).findViewById(R.id.bt_custom_del).performClick();
		waitForToast("删除成功");
		assertPatients(list, "+");
		// A new list screen shows only the add row as well.
		assertPatients(openFrom(me, R.id.user_info_custom, CommonCustomListActivity_.class), "+");
	}

	@Test
	public void offlineEachListShowsTheRowsItCached() {
		UserInfoActivity me = meScreen();
		// Each list is first opened online so that its rows are cached. Opened again offline, it
		// shows the same rows.
		assertPatients(openFrom(me, R.id.user_info_custom, CommonCustomListActivity_.class), "张建国", "+");
		assertHospitals(openFrom(me, R.id.user_info_hos, CommonHosListActivity_.class), "北京市第一人民医院", "+");
		offline();
		assertPatients(openFrom(me, R.id.user_info_custom, CommonCustomListActivity_.class), "张建国", "+");
		assertHospitals(openFrom(me, R.id.user_info_hos, CommonHosListActivity_.class), "北京市第一人民医院", "+");
	}

	@Test
	public void aTappedPatientFillsTheBookingScreen() {
		NowAppointActivity_ booking = bookingScreen();
		CommonCustomListActivity_ list = openFrom(booking, R.id.tv_appoint_often_client, CommonCustomListActivity_.class);
		assertPatients(list, "张建国", "+");
		ListView lv = list.findViewById(R.id.often_listview);
		// Picking a patient fills name, phone and age on the booking screen from the row's data.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		returnTo(booking, list);
		assertEquals("张建国", text(booking, R.id.tv_appoint_client_name));
		assertEquals("13800138001", text(booking, R.id.tv_appoint_client_phone));
		assertEquals(app().getString(R.string.age_60), text(booking, R.id.tv_appoint_client_old));
	}

	@Test
	public void aPatientWithoutAnAgeIsRefusedAndTheScreenStays() {
		CommonCustomListActivity_ list = openFrom(meScreen(), R.id.user_info_custom, CommonCustomListActivity_.class);
		assertPatients(list, "张建国", "+");
		// Name and phone are given, but sex and age are never chosen.
		AddCustomActivity_ add = openFromRow(list, 1, R.id.bt_custom_add, AddCustomActivity_.class);
		((EditText) add.findViewById(R.id.tv_add_client_name)).setText("王秀兰");
		((EditText) add.findViewById(R.id.tv_add_client_phone)).setText("13700137000");
		click(add, R.id.cusomer_commit);
		// The server's refusal shows as a request-format toast, and the add screen stays open.
		waitForToast("请求格式错误");
		assertFalse(add.isFinishing());
	}
}
