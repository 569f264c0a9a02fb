/*
 * Shared base for the Robolectric job tests. Before each test it resets EscortServer and clears
 * the pay flag, so every test starts from the same seed with payment refused. App work runs on
 * other threads, so each helper that expects a result goes through waitFor, which turns the main
 * looper until a condition holds or fails after 30 seconds. Navigation helpers build on one
 * another, from start to loginScreen to loginToHome to meScreen or bookingScreen. Screens are
 * opened one at a time from the queue of started intents, and returnTo delivers a finished
 * screen's result. offline and online share the saved network.
 */
package com.tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.tellanex.activity.ChargeActivity_;
import com.tellanex.activity.HomeActivity_;
import com.tellanex.activity.LoginActivity;
import com.tellanex.activity.NowAppointActivity_;
import com.tellanex.activity.SplashScreen;
import com.tellanex.activity.UserInfoActivity;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.Url;
import com.tellanex.stub.EscortServer;
import com.tellanex.wedget.swiptlistview.SwipeListView;
import com.tellanex.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the server replacement running from its seed, and waits on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/**
	 * The account typed on the login screen, which the top-up screen must then show.
	 */
	public static final String PHONE = "13800138000";

	@Before
	public void resetServer() {
		// Runs before every test, so no server or pay state carries over from one test to the
		// next.
		EscortServer.reset();
		WXAPIFactory.setPaid(false);
	}

	/** Runs the main looper until the condition holds (the app's work runs on its own threads). */
	public static void waitFor(BooleanSupplier condition) {
		// A fixed 30 second deadline. On timeout, fail throws an AssertionError, which assertRows
		// catches to report the rows.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs what the app's threads posted back to the main thread, so the
			// check sees their result.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The pause gives the app's background threads time to progress before the next
				// round.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("waited 30 s in vain");
	}

	public static App app() {
		return (App) RuntimeEnvironment.getApplication();
	}

	/** The next screen the app started, waited for. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda. getNextStartedActivity
		// removes the intent from the queue, so each started screen is returned only once.
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The started screen, checked to be cls, opened. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent next = nextStarted();
		// Compares class names, so a screen other than cls fails here rather than later in a cast.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	/** Waits until the screen has ended and hands its result to the screen that started it, as the host does. */
	public static void returnTo(Activity parent, Activity child) {
		// The child must call finish before its result code and data can be read from its shadow.
		waitFor(child::isFinishing);
		// Built activities do not pass results to each other on their own, so the child's starting
		// intent is handed over as the request, and the parent's result handler runs as it would
		// after a real return.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** On the top-up screen the app started: pays the amount, waits for the result screen's answer, and comes back. */
	public static ActivityController<ChargeActivity_> topUp(String amount, String answer) {
		// The top-up screen's intent must already be queued, so the caller first clicks the button
		// that starts it.
		ActivityController<ChargeActivity_> c = Robolectric.buildActivity(ChargeActivity_.class, nextStarted()).setup();
		assertEquals(PHONE, text(c.get(), R.id.tv_charge_account));
		((EditText) c.get().findViewById(R.id.tv_charge_fee)).setText(amount);
		click(c.get(), R.id.user_info_weixin);
		// The top-up screen stays paused while the result screen is in front, and resumes only
		// after the answer appears, as a return to it would.
		c.pause();
		WXPayEntryActivity result = next(WXPayEntryActivity.class);
		// answer only has to appear somewhere in the result text.
		waitFor(() -> text(result, R.id.tv_pay_result).contains(answer));
		c.resume();
		return c;
	}

	/** Starts the launcher activity and lets a touch end its wait. */
	public static SplashScreen start() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return splash;
	}

	public static LoginActivity loginScreen() {
		start();
		return next(LoginActivity.class);
	}

	/** From the start through the login screen to the home screen, as a user goes. */
	public static HomeActivity_ loginToHome() {
		LoginActivity login = loginScreen();
		((EditText) login.findViewById(R.id.login_account)).setText(PHONE);
		// Clicking the password label makes the app fill the password field itself, so login is
		// only clicked once the field has text.
		click(login, R.id.login_password_label);
		waitFor(() -> text(login, R.id.login_password).length() > 0);
		click(login, R.id.login_btn_login1);
		return next(HomeActivity_.class);
	}

	/** The me screen, from the home screen's footer, with the name the server holds. */
	public static UserInfoActivity meScreen() {
		click(loginToHome(), R.id.footer_me);
		UserInfoActivity me = next(UserInfoActivity.class);
		// Waits for the user name loaded from the server, so the me screen's data is in place
		// before callers use it.
		waitFor(() -> text(me, R.id.user_info_username).equals("张三"));
		return me;
	}

	/** The booking screen, from the home screen's book button. */
	public static NowAppointActivity_ bookingScreen() {
		click(loginToHome(), R.id.img_appoint);
		return next(NowAppointActivity_.class);
	}

	/** Stands in for the phone's contacts provider: one contact, id 7, with one number. */
	public static void contacts(final String name, final String number) {
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Column names are those ContactsContract uses for an id, a data row's value and a
				// display name. Each query gets a new cursor with the same single row, whatever it
				// asks for.
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "data1", "display_name" });
				c.addRow(new Object[] { 7, number, name });
				return c;
			}

			// the host's other provider calls, unused here
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
	}

	/** A user's scroll that shows the list's last row and ends there. */
	public static void scrollToEnd(SwipeListView list) {
		// setSelection alone reports no scroll, so once the last row is shown, the two state
		// changes below replay a touch scroll that comes to rest, which is what makes the list
		// react.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Saved by offline and given back by online. Before any offline call it is null, so online
	 * would then leave the phone with no network.
	 */
	private static NetworkInfo network;

	/** Takes the phone off the network, as flight mode does: the app's screens then read what they cached. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		network = cm.getActiveNetworkInfo();
		// With no active network info, the connectivity manager reports no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Puts the phone back on the network that offline() took away. */
	public static void online() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	public static void waitForToast(String part) {
		// Only the latest toast is checked. A matching toast that another toast replaced no longer
		// counts.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling after the click runs whatever the click posted to the main thread before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks the server for a check code as the login screen does, and answers it. */
	public static String checkCode(String phone) throws Exception {
		// Sends the phone inside a json field and reads idcode from the reply; a reply without
		// that field throws.
		String resp = HttpUtil.postByHttpClient(app(), Url.CheckCodeApi,
				new BasicNameValuePair("json", "{\"phone\":\"" + phone + "\"}"));
		return new JSONObject(resp).getString("idcode");
	}
}
