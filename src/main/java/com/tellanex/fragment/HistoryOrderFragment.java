/*
 * Shows past orders in a swipe list, loaded from the server page by page. Pulling down reloads
 * page 1 and clears the list, and reaching the bottom appends the next page. A request goes from
 * loadData to loadNewList on a background thread, then to getResult on the UI thread, which caches
 * the raw response per page and fills the adapter; when offline, loadData reads that cache
 * instead. The isRefresh flag gates both triggers: it is cleared when a load starts and set when
 * one ends. Failures go through loadFailed, which rolls the page back for next-page loads.
 */
package com.tellanex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.activity.MainOrderListActivity;
import com.tellanex.adapter.CardsAnimationAdapter;
import com.tellanex.adapter.HisOrderAdapter;
import com.tellanex.bean.OrderModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.http.json.OrderListJson;
import com.tellanex.initview.InitView;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.tellanex.wedget.swiptlistview.SwipeListView;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_main)
public class HistoryOrderFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	@ViewById(R.id.listview)
	protected SwipeListView mListView;
	@ViewById(R.id.progressBar)
	protected ProgressBar mProgressBar;
	@ViewById(R.id.swipe_container)
	protected SwipeRefreshLayout swipeLayout;
	@Bean
	protected HisOrderAdapter orderAdapter;
	protected List<OrderModle> listsModles;
	/**
	 * Starts false, so pull-to-refresh and bottom events before the first load finishes do
	 * nothing.
	 */
	private boolean isRefresh=false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@AfterInject
	protected void init() {
		listsModles = new ArrayList<OrderModle>();
	}

	@AfterViews
	protected void initView() {
		// 下拉刷新
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(mListView,getActivity());

		// 加载动画
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(
				orderAdapter);
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
		
		
		String url="http://api.escort-service.example/epz/api/custom/HisOrder/"+currentPagte;
		loadData(url,true);
		mListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page counter advances before the request; a failed load puts it back.
				if (isRefresh) {
					isRefresh = false;
					currentPagte++;
					String url="http://api.escort-service.example/epz/api/custom/HisOrder/"+currentPagte;
					loadData(url,false);
				}
			}
		});
	}

	private void loadData(String url,boolean isclear) {
		try {
			if (getMyActivity().hasNetWork()) {
				// 检查登录信息
				if (!((App) getMyActivity().getApplication()).isLogin()) {
					((App) getMyActivity().getApplication())
							.loginAgain(getMyActivity());
				}
				// The load goes on right after loginAgain is called; it does not wait for the
				// login to finish.
				loadNewList(url,isclear);
			} else {
				mListView.onBottomComplete();
				mProgressBar.setVisibility(View.GONE);
				getMyActivity().showShortToast(getString(R.string.not_network));
				// The key matches the one getResult writes, so page 2 reads
				// "VideoReDianFragment2", and only pages once loaded online can be shown.
				String result = getMyActivity().getCacheStr("VideoReDianFragment" + currentPagte);
				if (!StringUtils.isEmpty(result)) {
					getResult(result,isclear);
				} else {
					loadFailed(isclear);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFailed(isclear);
		}
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms, then reloads only if no load is running; otherwise the refresh is dropped
		// and the running load stops the spinner.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isRefresh) {
					// Asks for page 1 with clearing on, so getResult replaces the list instead of
					// appending to it.
					currentPagte = 1;
					isRefresh = false;
					String url="http://api.escort-service.example/epz/api/custom/HisOrder/"+currentPagte;
					loadData(url,true);
				}
			}
		}, 2000);
	}

	@ItemClick(R.id.listview)
	protected void onItemClick(int position) {
		// The position indexes listsModles, which getResult clears and appends to in step with the
		// adapter.
		OrderModle orderModle = listsModles.get(position);
		enterDetailActivity(orderModle);
	}

	public void enterDetailActivity(OrderModle orderModle) {
		Bundle bundle=new Bundle();
		bundle.putString("orderid", orderModle.getOrderId());
		bundle.putInt("orderType", 2);
		((MainOrderListActivity) getActivity()).openOrderInfo(bundle,0);
	}

	@Background
	void loadNewList(String url,boolean isclear) {
		try {
			// Runs off the UI thread; getResult and loadFailed are posted back to the UI thread by
			// their annotations.
			String result = HttpUtil.getByHttpClient(getActivity(), url);
			getResult(result,isclear);
		} catch (Exception e) {
			e.printStackTrace();
			loadFailed(isclear);
		}
	}

	/**
	 * Ends a failed load as a finished one ends; a failed next page is asked for again at the next
	 * scroll.
	 */
	@UiThread
	void loadFailed(boolean isclear) {
		if (!isclear) {
			// Undoes the increment made by the bottom listener: a failed page 3 leaves the counter
			// at 2.
			currentPagte--;
		}
		mProgressBar.setVisibility(View.GONE);
		swipeLayout.setRefreshing(false);
		mListView.onBottomComplete();
		isRefresh = true;
	}

	@UiThread
	public void getResult(String result, boolean isclear) {
		try {
			// On a non-normal result code, the server message is shown and the load ends as a
			// failed one; the list and cache are left untouched.
			if (!DecodeJson.instance(getActivity()).readResCode(result)
					.equals(getString(R.string.nomoral_return_code))) {
				UIHelper.ToastMessage(getActivity(),
						DecodeJson.instance(getActivity()).readRetInfo(result));
				loadFailed(isclear);
				return;
			}
			// The raw response is cached under the current page before parsing, for the offline
			// path in loadData.
			getMyActivity().setCacheStr(
					"VideoReDianFragment" + currentPagte,
					result);
			if (isclear) {
				orderAdapter.clear();
				listsModles.clear();
			}
			mProgressBar.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			List<OrderModle> list = OrderListJson.instance(getActivity()).readJsonOrderModles(result, "orders");
			// An empty or missing list marks the end of the pages; on a refresh, this also leaves
			// the list empty.
			if (list != null && list.size() > 0) {
				mListView.setHasMore(true);
				orderAdapter.appendList(list);
				listsModles.addAll(list);
			} else {
				UIHelper.ToastMessageNoMoreMsg(getMyActivity());
				mListView.setHasMore(false);
			}
			mListView.onBottomComplete();
		} catch (Exception e) {
			e.printStackTrace();
			isRefresh = true;
		}
		// Reopens the gate on every path through here; the early return reaches the same state
		// through loadFailed.
		isRefresh = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page statistics start here and end in onPause under the same name.
		MobclickAgent.onPageStart("MainScreen"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); 
	}
}
