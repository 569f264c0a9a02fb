/*
 * Drives the balance screen, its paged history list and top-up through the pay result screen, each
 * test starting from the seed that JobTest's setup restores. The helpers build on JobTest's
 * navigation: balanceScreen reaches the balance screen, history and topUp leave it by its buttons,
 * and back replays the pause and resume that bring it up again. Rows are read through the adapter,
 * so rows off screen can be checked too.
 */
package com.tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellanex.activity.BalDetalListActivity_;
import com.tellanex.activity.ChargeActivity_;
import com.tellanex.activity.UserBalActivity_;
import com.tellanex.http.HttpUtil;
import com.tellanex.stub.EscortServer;
import com.tellanex.wedget.swiptlistview.SwipeListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The balance, its history page by page, and top-up through WeChat pay. */
public class BalanceTest extends JobTest {

	/** From the start to the balance screen, through the home screen's footer and the me screen. */
	static ActivityController<UserBalActivity_> balanceScreen() {
		click(meScreen(), R.id.user_info_yue);
		Intent bal = nextStarted();
		assertEquals(UserBalActivity_.class.getName(), bal.getComponent().getClassName());
		// Built through a controller rather than open() so that back() can later pause and resume
		// this same instance.
		ActivityController<UserBalActivity_> c = Robolectric.buildActivity(UserBalActivity_.class, bal).setup();
		// The balance loads asynchronously, so an empty field means the load has not finished yet.
		waitFor(() -> text(c.get(), R.id.tv_yue).length() > 0);
		return c;
	}

	static BalDetalListActivity_ history(UserBalActivity_ bal) {
		click(bal, R.id.user_info_bl_bt);
		BalDetalListActivity_ list = next(BalDetalListActivity_.class);
		// The null check keeps the condition from failing before the list can be found, and a
		// count above zero means the first page has arrived.
		waitFor(() -> list.findViewById(R.id.often_listview) != null && rows(list).getCount() > 0);
		return list;
	}

	static ListView rows(BalDetalListActivity_ list) {
		return (ListView) list.findViewById(R.id.often_listview);
	}

	/** The top-up screen, from the balance screen, back from the result screen of a top-up of the amount. */
	static ChargeActivity_ topUp(UserBalActivity_ bal, String amount, String answer) {
		click(bal, R.id.user_info_congzhi);
		// The click must come first: JobTest.topUp takes the top-up screen's intent from the queue
		// of started screens.
		return JobTest.topUp(amount, answer).get();
	}

	/** Back on the balance screen: it reloads on resume. */
	static void back(ActivityController<UserBalActivity_> c) {
		// The balance text is cleared between pause and resume, so the wait below can only end on
		// a value the reload wrote, not on the one shown before.
		c.pause();
		((TextView) c.get().findViewById(R.id.tv_yue)).setText("");
		c.resume();
		waitFor(() -> text(c.get(), R.id.tv_yue).length() > 0);
	}

	@Test
	public void balanceAndHistoryPageByPage() throws Exception {
		ActivityController<UserBalActivity_> c = balanceScreen();
		UserBalActivity_ bal = c.get();
		// Seeded figures: a balance of 500.00 with nothing frozen, so the usable amount equals the
		// balance.
		assertEquals("500.00元", text(bal, R.id.tv_yue));
		assertEquals("0.00元", text(bal, R.id.tv_used_dongjie));
		assertEquals("500.00元", text(bal, R.id.tv_used_yue));
		// Ten top-ups of 1 to 10 posted straight to the server fill exactly one page: history then
		// holds these ten plus the seed's two rows.
		for (int i = 1; i <= 10; i++) {
			HttpUtil.postByHttpClient(app(), "http://api.clinic-escort.example/epz/api/custom/Recharge?", new BasicNameValuePair("amount", "" + i));
		}
		BalDetalListActivity_ list = history(bal);
		SwipeListView lv = (SwipeListView) rows(list);
		// Only the first page is loaded: 12 rows exist but 10 show.
		assertEquals(10, lv.getCount());
		// offline, a new history shows the cached page, and a next page fails and is asked for again
		offline();
		BalDetalListActivity_ cached = open(BalDetalListActivity_.class, new Intent(app(), BalDetalListActivity_.class));
		waitFor(() -> rows(cached).getCount() == 10 && cached.findViewById(R.id.hos_progressBar).getVisibility() == View.GONE);
		// The first scroll, offline, asks for page 2 and fails; the second, back online, asks
		// again, and the count grows from 10 to 12.
		scrollToEnd(lv);
		online();
		scrollToEnd(lv);
		waitFor(() -> lv.getCount() == 12);
		// newest first: the last top-up heads page 1, the seed's first top-up ends page 2
		assertEquals("10.00元", row(lv, 0, R.id.bal_info_item_fee));
		assertEquals("充值", row(lv, 11, R.id.msg_label));
		assertEquals("微信充值", row(lv, 11, R.id.bal_info_item_orderid));
		assertEquals("2024年04月28日 09时50分", row(lv, 11, R.id.bal_info_item_time));
		assertEquals("700.00元", row(lv, 11, R.id.bal_info_item_fee));
	}

	@Test
	public void historyThatFailsToLoadStopsTheLoaders() {
		// Every BalDetail request now answers 500, so both the first load and the refresh below
		// fail.
		EscortServer.fail("custom/BalDetail", 500);
		BalDetalListActivity_ list = open(BalDetalListActivity_.class, new Intent(app(), BalDetalListActivity_.class));
		waitFor(() -> list.findViewById(R.id.hos_progressBar).getVisibility() == View.GONE);
		SwipeRefreshLayout swipe = list.findViewById(R.id.often_swipe_container);
		// The spinner is set by hand before refreshlist, so the wait proves that the failed
		// refresh turns it off.
		swipe.setRefreshing(true);
		list.refreshlist();
		waitFor(() -> !swipe.isRefreshing());
	}

	@Test
	public void unpaidTopUpFailsAndTheBalanceStays() {
		ActivityController<UserBalActivity_> c = balanceScreen();
		// The pay flag is still false from JobTest's setup, so the result screen reports failure.
		ChargeActivity_ charge = topUp(c.get(), "100", "充值失败");
		assertFalse(charge.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(charge).getResultCode());
		back(c);
		assertEquals("500.00元", text(c.get(), R.id.tv_yue));
		// History still holds only the seed's two rows: the unpaid top-up left no record.
		assertEquals(2, rows(history(c.get())).getCount());
	}

	@Test
	public void paidTopUpReachesTheServerAndTheBalance() {
		ActivityController<UserBalActivity_> c = balanceScreen();
		WXAPIFactory.setPaid(true);
		topUp(c.get(), "100.50", "本次充值金额:100.50元");
		back(c);
		// 500.00 plus the 100.50 paid gives 600.50, for both the balance and the usable amount.
		assertEquals("600.50元", text(c.get(), R.id.tv_yue));
		assertEquals("600.50元", text(c.get(), R.id.tv_used_yue));
		SwipeListView lv = (SwipeListView) rows(history(c.get()));
		// The seed's two rows plus the new top-up, which comes first because the list is newest
		// first.
		assertEquals(3, lv.getCount());
		assertEquals("100.50元", row(lv, 0, R.id.bal_info_item_fee));
	}

	@Test
	public void refusesAnEmptyOrNonPositiveAmount() {
		UserBalActivity_ bal = balanceScreen().get();
		click(bal, R.id.user_info_congzhi);
		ChargeActivity_ charge = open(ChargeActivity_.class, nextStarted());
		click(charge, R.id.user_info_weixin);
		waitForToast("请输入充值金额");
		((EditText) charge.findViewById(R.id.tv_charge_fee)).setText("0");
		click(charge, R.id.user_info_weixin);
		waitForToast("请输入正确的充值金额");
		// nextStarted already took the charge screen's intent, so an empty queue means neither
		// refused click started the pay result screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** The text of a view of the history's row, as the list draws it. */
	static String row(ListView lv, int row, int id) {
		// getView with a null convertView builds a new row for any adapter position, so rows
		// beyond the laid-out ones, such as row 11, can still be read.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}
}
