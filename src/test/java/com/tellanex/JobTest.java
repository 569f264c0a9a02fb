package com.tellanex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tellanex.stub.EscortServer;
import com.tellanex.wedget.swiptlistview.SwipeListView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the server replacement running from its seed, and waits on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	public static final String PHONE = "13800138000";

	@Before
	public void resetServer() {
		EscortServer.reset();
	}

	/** Runs the main looper until the condition holds (the app's work runs on its own threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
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
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A user's scroll that shows the list's last row and ends there. */
	public static void scrollToEnd(SwipeListView list) {
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static void waitForToast(String part) {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks the server for a check code as the login screen does, and answers it. */
	public static String checkCode(String phone) throws Exception {
		String resp = com.tellanex.http.HttpUtil.postByHttpClient(app(), com.tellanex.http.Url.CheckCodeApi,
				new org.apache.http.message.BasicNameValuePair("json", "{\"phone\":\"" + phone + "\"}"));
		return new JSONObject(resp).getString("idcode");
	}
}
