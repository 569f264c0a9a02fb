/*
 * Shows a paged balance-detail list fetched by page number: pull-to-refresh restarts at page 1,
 * and reaching the bottom asks for the next page. Each load goes through loadData, then
 * loadNewList off the UI thread when online, then getResult on the UI thread, which caches the raw
 * response and adds the decoded rows. The isRefresh flag gates loads. It starts false, is closed
 * when a scroll or refresh starts a load, and is reopened by getResult. So only one such load runs
 * at a time, and neither can start before the first load ends.
 */
package com.tellanex.activity;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.adapter.BalDetailAdapter;
import com.tellanex.adapter.CardsAnimationAdapter;
import com.tellanex.bean.BalDetailModel;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.initview.InitView;
import com.tellanex.utils.StringUtils;
import com.tellanex.wedget.swiptlistview.SwipeListView;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_common_hospital_list)
public class BalDetalListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Rows received so far across pages, in the order they were appended to hosAdapter; cleared
	 * together with the adapter on a first load or refresh.
	 */
	protected List<BalDetailModel> listsModles;

	@ViewById(R.id.login_title)
	protected TextView mTitle;

	@ViewById(R.id.often_listview)
	protected SwipeListView mListView;

	@Bean
	protected BalDetailAdapter hosAdapter;

	@ViewById(R.id.hos_progressBar)
	protected ProgressBar mProgressBar;
	@ViewById(R.id.often_swipe_container)
	protected SwipeRefreshLayout swipeLayout;

	/**
	 * Page last requested; starts at 1, goes up by one per bottom scroll and back down by one when
	 * that page fails.
	 */
	private int currentPage;
	private boolean isRefresh;

	@AfterViews
	public void init() {
		boolean islogin = ((App) getApplication()).isLogin();
		if (!islogin) {
			((App) this.getApplication()).loginAgain(this);
		}
		currentPage = 1;
		isRefresh = false;
		listsModles = new ArrayList<BalDetailModel>();
		// The first load passes the clear flag, so it doubles as the initial fill and may show the
		// offline cache.
		loadData("http://api.medcompanion.example/epz/api/custom/BalDetail/" + currentPage, true);
	}

	@AfterViews
	public void initView() {
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(mListView, getActivity());
		AnimationAdapter animCardArrayAdapter = new CardsAnimationAdapter(
				hosAdapter);
		animCardArrayAdapter.setAbsListView(mListView);
		mListView.setAdapter(animCardArrayAdapter);
		mTitle.setText("余额明细");

		mListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the gate keeps further bottom scrolls from skipping pages while this one
				// loads; at page 2 a scroll asks for page 3.
				if (isRefresh) {
					isRefresh = false;
					currentPage++;
					loadData("http://api.medcompanion.example/epz/api/custom/BalDetail/" + currentPage, false);
				}

			}
		});
	}

	// 设置网络数据
	private void loadData(String url, boolean isclear) {
		try {
			if (hasNetWork()) {
				loadNewList(url, isclear);
			} else {
				dismissProgressDialog();
				mListView.onBottomComplete();
				mProgressBar.setVisibility(View.GONE);
				showShortToast(getString(R.string.not_network));
				String cashResult = getCacheStr("baldetallistactivity");
				// Offline, a first load or refresh shows the last cached response; a next page, or
				// no cache, ends as a failed load.
				if (isclear && !StringUtils.isEmpty(cashResult)) {
					getResult(cashResult, isclear);
				} else {
					getResult("", isclear);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A throw before the load is handed off still reopens the gate, so scroll and refresh
			// keep working.
			isRefresh = true;
		}
	}

	@Background
	void loadNewList(String url, boolean isclear) {
		// Any network or read error is turned into an empty result, so getResult still stops the
		// loaders and reopens the gate.
		try {
			String result = HttpUtil.getByHttpClient(BalDetalListActivity.this,
					url);
			getResult(result, isclear);
		} catch (Exception e) {
			e.printStackTrace();
			getResult("", isclear);
		}
	}

	@UiThread
	public void getResult(String result, boolean isclear) {
		// An empty response (a failed load) is not cached or shown: the loaders stop, a next page
		// is asked for again, and the gate reopens.
		if (result.isEmpty()) {
			mProgressBar.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			mListView.onBottomComplete();
			// Failing page 3 sets currentPage back to 2, so the next scroll requests 3.
			if (!isclear) {
				currentPage--;
			}
			isRefresh = true;
			return;
		}

		// Every non-empty response is cached under one key whatever its page, so the offline
		// fallback shows the latest one received.
		setCacheStr("baldetallistactivity", result);
		try {

			// A first load or refresh replaces the rows; a next page appends to them.
			if (isclear) {
				hosAdapter.clear();
				listsModles.clear();
			}
			mProgressBar.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			List<BalDetailModel> lists = DecodeJson.instance(
					BalDetalListActivity.this).readBalDetailModleList(result,
					"BalDetail");
			// A null or empty decoded page marks the list as having no more rows.
			if (lists != null && lists.size() > 0) {
				mListView.setHasMore(true);
				hosAdapter.appendList(lists);
				listsModles.addAll(lists);
			} else {
				mListView.setHasMore(false);
			}
			mListView.onBottomComplete();
		} catch (Exception e) {
			e.printStackTrace();
			isRefresh = true;
		}
		// Reopened after success and after a decode error caught above.
		isRefresh = true;
	}

	private Context getActivity() {
		return this;
	}

	@ItemClick(R.id.often_listview)
	protected void onItemClick(int position) {
	}

	/**
	 * Ignored while a load is running; otherwise reloads from page 1 with the clear flag set.
	 */
	public void refreshlist() {
		if (isRefresh) {
			isRefresh = false;
			currentPage = 1;
			loadData("http://api.medcompanion.example/epz/api/custom/BalDetail/" + currentPage, true);
			hosAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms on the UI thread, then refreshlist may still skip the reload if a load is
		// running.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshlist();
			}
		}, 2000);
	}
}
