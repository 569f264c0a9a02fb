/*
 * Drives the orders screen through Robolectric against the test server. ordersScreen logs in, tops
 * up the balance and books orders by posting straight to the server, then opens the screen and
 * waits for both tabs to finish loading. row, detail, back and confirm act as the user does, and
 * each idles the main looper so queued UI work runs before the asserts. Every test starts with two
 * history orders, a cancelled 1002 and a finished 1001, plus the orders it books, which are
 * numbered upward from 2001. A detail screen's result is handed back by hand through the intent
 * that started it, so that intent must be kept.
 */
package com.tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tellanex.activity.HomeActivity_;
import com.tellanex.activity.MainOrderListActivity_;
import com.tellanex.activity.OrderInfoActivity_;
import com.tellanex.http.HttpUtil;
import com.tellanex.stub.EscortServer;
import com.tellanex.wedget.swiptlistview.SwipeListView;

import java.time.Duration;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The orders screen (current and history), an order's detail, cancelling and commenting. */
public class OrdersTest extends JobTest {
	/**
	 * Indexes into the fragment manager's list of fragments: the current tab comes first and the
	 * history tab second, and tab() and pullDown() pick a tab by these numbers.
	 */
	private static final int NOW = 0, HISTORY = 1;

	/** Logs in, books count orders two days ahead as NowAppointActivity sends them (topped up first), opens the orders screen. */
	private static MainOrderListActivity_ ordersScreen(int count) throws Exception {
		HomeActivity_ home = loginToHome();
		if (count > 0) {
			// Each booking costs 200.00元, as the detail and history rows show, so the top-up
			// covers exactly count orders (2200 for 11). With count 0, no top-up is posted.
			HttpUtil.postByHttpClient(app(), "http://api.clinic-escort.example/epz/api/custom/Recharge?", new BasicNameValuePair("amount", "" + 200 * count));
		}
		// The start time is in Unix seconds, 48 * 3600 + 1800 = 174600 s ahead, which is two days
		// and half an hour. The extra half hour keeps the remaining time above two days while the
		// test runs, so the row still starts with "2天0小时".
		long stime = System.currentTimeMillis() / 1000 + 48 * 3600 + 1800;
		for (int i = 0; i < count; i++) {
			String json = "{\"cityname\":\"北京\",\"cityid\":\"1\",\"hname\":\"北京市第一人民医院\",\"hid\":\"101\",\"stime\":\"" + stime
					+ "\",\"customername\":\"李四\",\"customerid\":\"1\",\"phone\":\"13800138002\",\"sex\":\"2\",\"age\":\"1\",\"nursesex\":\"0\",\"remark\":\"\"}";
			// Booked straight on the server, bypassing the booking screen. sex 2 later shows as 女
			// in the detail.
			HttpUtil.postByHttpClient(app(), "http://api.appointment.example/epz/api/custom/AddOrder?", new BasicNameValuePair("json", json));
		}
		click(home, R.id.home_footer_order);
		MainOrderListActivity_ orders = open(MainOrderListActivity_.class, nextStarted());
		// Both tabs load when the screen opens. Waiting for both spinners to hide keeps the count
		// checks below from reading a list that is still filling.
		waitFor(() -> tab(orders, NOW).findViewById(R.id.progressBar).getVisibility() == View.GONE
				&& tab(orders, HISTORY).findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// A page holds 10 orders, so with 11 booked only 10 show until the list is scrolled to its
		// end. With none booked, the current tab is empty.
		assertEquals(Math.min(count, 10), list(orders, NOW).getCount());
		// History starts with the server's two orders, the cancelled 1002 and the finished 1001,
		// before any test cancels one.
		assertEquals(2, list(orders, HISTORY).getCount());
		return orders;
	}

	private static View tab(MainOrderListActivity_ a, int tab) {
		return a.getSupportFragmentManager().getFragments().get(tab).getView();
	}

	private static SwipeListView list(MainOrderListActivity_ a, int tab) {
		return (SwipeListView) tab(a, tab).findViewById(R.id.listview);
	}

	/** The row shown at position, scrolled to and laid out. */
	private static View row(SwipeListView list, int position) {
		// setSelection only queues the scroll; idling the main looper lets the list lay out its
		// children before one is read.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// A ListView has children only for its visible rows, so the child index is counted from
		// the first visible position: position 10 with row 5 at the top is child 5.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Pulls the tab's list down, as SwipeRefreshLayout calls its listener; the reload waits 2 s. */
	private static void pullDown(MainOrderListActivity_ a, int tab) {
		((SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().getFragments().get(tab)).onRefresh();
		// Idling two seconds of looper time lets the delayed reload run; a shorter idle would
		// leave the old rows in place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Taps the row and opens the detail screen that the tap starts. */
	private static OrderInfoActivity_ detail(SwipeListView list, int position, Intent[] started) {
		list.performItemClick(row(list, position), position, position);
		// The started intent goes back to the caller through the array, so back() can deliver the
		// result against the same request.
		started[0] = nextStarted();
		OrderInfoActivity_ info = open(OrderInfoActivity_.class, started[0]);
		waitFor(() -> text(info, R.id.order_num).length() > 0);
		return info;
	}

	/** Hands the detail's result back to the orders screen as the host does, and lets both lists reload. */
	private static void back(MainOrderListActivity_ orders, Intent started, OrderInfoActivity_ info) {
		assertTrue(info.isFinishing());
		// The result of the finishing detail is matched to the intent that started it. Passing any
		// other intent would not reach the orders screen's result handling as the real return
		// would.
		shadowOf(orders).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void confirm(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks the label first, so the click lands on the confirming button and not on a dialog
		// left from an earlier step.
		assertEquals(button, text(dialog, R.id.button_right));
		dialog.findViewById(R.id.button_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The closed dialog shows that the click was handled.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void listsPageByPageAndReloadsOnAPull() throws Exception {
		// Eleven orders make a full first page of 10, with one more on the second page.
		MainOrderListActivity_ orders = ordersScreen(11);
		SwipeListView now = list(orders, NOW);
		View first = row(now, 0);
		assertEquals("预定成功", cell(first, R.id.order_item_tv_status));
		assertEquals(app().getColor(R.color.order_status_yiqiangdai), ((TextView) first.findViewById(R.id.order_item_tv_status)).getCurrentTextColor());
		// In the current tab this cell holds the order number. The list runs newest first, so 2011
		// is on top and 2001 is the eleventh row.
		assertEquals("2011", cell(first, R.id.order_item_tv_phone));
		assertTrue(cell(first, R.id.order_item_tv_date).matches("\\d{4}年\\d\\d月\\d\\d日 +\\d\\d:\\d\\d"));
		// The remaining time until the start, which ordersScreen set to two days and half an hour.
		assertTrue(cell(first, R.id.order_item_tv_sertime).startsWith("2天0小时"));
		// Scrolling to the end asks for page two, which brings only 2001.
		scrollToEnd(now);
		waitFor(() -> now.getCount() == 11);
		assertEquals("2001", cell(row(now, 10), R.id.order_item_tv_phone));
		// A third page has nothing, so the end toast shows and the count stays at 11.
		scrollToEnd(now);
		waitForToast("没有更多数据了");
		assertEquals(11, now.getCount());
		// A pull reloads from page one, which drops the list back to 10 rows.
		pullDown(orders, NOW);
		waitFor(() -> now.getCount() == 10);

		// Switches to the history tab before its rows are read.
		click(orders, R.id.video_yule);
		SwipeListView history = list(orders, HISTORY);
		View cancelled = row(history, 0);
		assertEquals("订单号码:", cell(cancelled, R.id.order_item_tv_pepole_label));
		// In the history tab these cells hold the order number, with its label, and the fee in
		// place of the number.
		assertEquals("1002", cell(cancelled, R.id.order_item_tv_pepol));
		assertEquals("200.00元", cell(cancelled, R.id.order_item_tv_phone));
		assertEquals("客户取消", cell(cancelled, R.id.order_item_tv_status));
		assertEquals("已完成", cell(row(history, 1), R.id.order_item_tv_status));
	}

	private static SwipeRefreshLayout swipe(MainOrderListActivity_ a, int tab) {
		return (SwipeRefreshLayout) tab(a, tab).findViewById(R.id.swipe_container);
	}

	/** A pull as the user makes it: the spinner shows, then the reload. */
	private static void pullDownSpinning(MainOrderListActivity_ a, int tab) {
		// Setting refreshing first mimics the spinner a real pull shows, so the test can see the
		// failed load turn it off.
		swipe(a, tab).setRefreshing(true);
		pullDown(a, tab);
	}

	@Test
	public void aFailedLoadStopsTheSpinnerAndAsksForThePageAgain() throws Exception {
		MainOrderListActivity_ orders = ordersScreen(11);
		SwipeListView now = list(orders, NOW);
		// The current-order call fails with 500 for the pull below, and the spinner must still
		// stop.
		EscortServer.fail("custom/CurrOrder", 500);
		pullDownSpinning(orders, NOW);
		waitFor(() -> !swipe(orders, NOW).isRefreshing());
		// Now the next-page call fails with status 200 and the busy toast shows. The failed page
		// does not move the list on, so the scroll after the server recovers still brings the
		// eleventh order.
		EscortServer.fail("custom/CurrOrder", 200);
		scrollToEnd(now);
		waitForToast("服务器繁忙");
		EscortServer.fail("none", 200); // no call starts so: the server answers again
		scrollToEnd(now);
		waitFor(() -> now.getCount() == 11);
	}

	@Test
	public void aFailedHistoryLoadStopsTheSpinnerAndAsksForThePageAgain() throws Exception {
		MainOrderListActivity_ orders = ordersScreen(11);
		// Cancelling all eleven booked orders leaves 13 in history: the two seeded ones plus 2001
		// to 2011.
		for (int id = 2001; id <= 2011; id++) {
			HttpUtil.postByHttpClient(app(), "http://api.service.example/epz/api/custom/CancelOrder?", new BasicNameValuePair("orderid", "" + id));
		}
		click(orders, R.id.video_yule);
		SwipeListView history = list(orders, HISTORY);
		EscortServer.fail("custom/HisOrder", 500);
		pullDownSpinning(orders, HISTORY);
		waitFor(() -> !swipe(orders, HISTORY).isRefreshing());
		EscortServer.fail("none", 200);
		pullDown(orders, HISTORY);
		// After the failed pull, a pull that succeeds shows the first page of 10 of those 13.
		waitFor(() -> history.getCount() == 10);
		EscortServer.fail("custom/HisOrder", 200);
		scrollToEnd(history);
		waitForToast("服务器繁忙");
		EscortServer.fail("none", 200);
		scrollToEnd(history);
		// The retried second page brings the last 3, for 13 in all.
		waitFor(() -> history.getCount() == 13);
	}

	@Test
	public void showsWhatItLastLoadedWhenOffline() throws Exception {
		MainOrderListActivity_ orders = ordersScreen(1);
		offline();
		pullDown(orders, NOW);
		shadowOf(Looper.getMainLooper()).idle();
		// With no connection the pull cannot load, and the list keeps the one row it loaded
		// before.
		assertEquals(1, list(orders, NOW).getCount());
		assertEquals("2001", cell(row(list(orders, NOW), 0), R.id.order_item_tv_phone));
	}

	@Test
	public void opensAnOrdersDetail() throws Exception {
		MainOrderListActivity_ orders = ordersScreen(1);
		OrderInfoActivity_ info = detail(list(orders, NOW), 0, new Intent[1]);
		assertEquals("2001", text(info, R.id.order_num));
		assertEquals("预定成功", text(info, R.id.order_freprom));
		assertEquals("李四", text(info, R.id.order_client_name));
		// The order was booked with sex 2, which shows as 女.
		assertEquals("女", text(info, R.id.order_client_sex));
		assertEquals("北京市第一人民医院", text(info, R.id.order_hospital));
		assertEquals("200.00元", text(info, R.id.order_server_fee));
		assertEquals("王芳", text(info, R.id.order_nurse_name));
		assertEquals("13900000001", text(info, R.id.order_nurse_phone));
		// A booked order offers cancelling and has no comment part. A finished one is the reverse,
		// as commentsOnAFinishedOrderOnce checks.
		assertEquals(View.VISIBLE, info.findViewById(R.id.order_bt_cancel).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.linear_comment_label).getVisibility());
	}

	@Test
	public void cancelsFromTheDetailAfterAsking() throws Exception {
		MainOrderListActivity_ orders = ordersScreen(1);
		Intent[] started = new Intent[1];
		OrderInfoActivity_ info = detail(list(orders, NOW), 0, started);
		click(info, R.id.order_bt_cancel);
		// The left button dismisses the question without cancelling, and the detail stays open.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(info.isFinishing());
		click(info, R.id.order_bt_cancel);
		confirm("确认取消");
		waitForToast("订单号2001已取消");
		back(orders, started[0], info);
		// The cancelled order leaves the current tab and joins the two seeded ones in history,
		// giving 0 and 3.
		waitFor(() -> list(orders, NOW).getCount() == 0 && list(orders, HISTORY).getCount() == 3);
		click(orders, R.id.video_yule);
		View cancelled = row(list(orders, HISTORY), 0);
		assertEquals("2001", cell(cancelled, R.id.order_item_tv_pepol));
		assertEquals("客户取消", cell(cancelled, R.id.order_item_tv_status));
	}

	@Test
	public void cancelsByALongPressInTheList() throws Exception {
		MainOrderListActivity_ orders = ordersScreen(2);
		SwipeListView now = list(orders, NOW);
		// the first row opened and left unchanged: the long press is on another row than the last tapped
		detail(now, 0, new Intent[1]).finish();
		// With two orders listed newest first, row 1 is 2001. The toast names 2001 although row 0
		// was the last one tapped.
		row(now, 1).performLongClick();
		assertEquals(app().getString(R.string.system_promt_cancelorder_promit), text(ShadowDialog.getLatestDialog(), R.id.alert_message));
		confirm("确认取消");
		waitForToast("订单号2001已取消");
		assertEquals(1, now.getCount());
		// The cancelled row leaves the list at once, without a reload.
		assertEquals("2002", cell(row(now, 0), R.id.order_item_tv_phone));
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.promit_content).startsWith("订单号2001已取消"));
		// The cancel does not reload history; a pull brings it to 3.
		pullDown(orders, HISTORY);
		waitFor(() -> list(orders, HISTORY).getCount() == 3);
		click(orders, R.id.video_yule);
		assertEquals("2001", cell(row(list(orders, HISTORY), 0), R.id.order_item_tv_pepol));
	}

	@Test
	public void aFailedCancelIsNotShownAsDone() throws Exception {
		MainOrderListActivity_ orders = ordersScreen(1);
		// The cancel call fails, so the result dialog reports the failure and the row stays.
		EscortServer.fail("custom/CancelOrder", 500);
		row(list(orders, NOW), 0).performLongClick();
		confirm("确认取消");
		// Waits until the result dialog, not the confirm dialog, is the latest one.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.promit_content) != null);
		assertEquals("订单号2001取消失败", text(ShadowDialog.getLatestDialog(), R.id.promit_content));
		assertEquals(1, list(orders, NOW).getCount());
	}

	@Test
	public void commentsOnAFinishedOrderOnce() throws Exception {
		// With no orders booked, no top-up is posted and only the two seeded history orders exist.
		MainOrderListActivity_ orders = ordersScreen(0);
		click(orders, R.id.video_yule);
		SwipeListView history = list(orders, HISTORY);
		Intent[] started = new Intent[1];
		OrderInfoActivity_ info = detail(history, 1, started);
		// A second detail screen from the same intent, loaded before the comment is sent. It later
		// tries to comment on an order that already has one.
		OrderInfoActivity_ stale = open(OrderInfoActivity_.class, started[0]);
		waitFor(() -> text(stale, R.id.order_num).length() > 0);
		assertEquals("1001", text(info, R.id.order_num));
		assertEquals("已完成", text(info, R.id.order_freprom));
		assertEquals(View.GONE, info.findViewById(R.id.order_bt_cancel).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.linear_comment_label).getVisibility());
		((RatingBar) info.findViewById(R.id.ratingBar2)).setRating(4);
		((EditText) info.findViewById(R.id.order_server_comment)).setText("陪诊员很耐心\n\"满意\"");
		// The comment holds a newline and quotes, and it must come back unchanged in the detail
		// opened again below.
		click(info, R.id.order_comment_commit);
		waitForToast("评价成功");
		back(orders, started[0], info);
		// The reload is done once history shows its two rows again.
		waitFor(() -> history.getCount() == 2);

		OrderInfoActivity_ again = detail(history, 1, started);
		assertEquals("陪诊员很耐心\n\"满意\"", text(again, R.id.order_server_comment_text));
		assertEquals(4, (int) ((RatingBar) again.findViewById(R.id.ratingBar2)).getRating());
		// After the comment, both rating bars show the 4 given.
		assertEquals(4, (int) ((RatingBar) again.findViewById(R.id.ratingBar1)).getRating());
		assertEquals(View.GONE, again.findViewById(R.id.order_comment_commit).getVisibility());

		((EditText) stale.findViewById(R.id.order_server_comment)).setText("再评一次");
		click(stale, R.id.order_comment_commit);
		// The server refuses a second comment, and the stale screen stays open.
		waitForToast("该订单已评价");
		assertFalse(stale.isFinishing());
	}

	/**
	 * Dialog counterpart of the text calls on activities used above.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
