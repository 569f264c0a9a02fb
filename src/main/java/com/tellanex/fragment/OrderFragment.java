/*
 * Shows current orders as a paged list with pull-to-refresh and load-more at the bottom. Every
 * load goes through loadData. When online it fetches a page on a background thread; when offline
 * it replays that page's cached response. Each path ends on the UI thread in getResult or
 * loadFailed. The isRefresh flag lets one load run at a time: it is cleared when a refresh or
 * bottom load starts and set again when any load ends. listsModles mirrors the adapter rows, so
 * clicks and delOrder can find orders in it.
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
import com.tellanex.adapter.OderAdapter;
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

/**
 * 当前订单列表 Fragment
 */
@EFragment(R.layout.activity_main)
public class OrderFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	@ViewById(R.id.listview)
	protected SwipeListView mListView;
	@ViewById(R.id.swipe_container)
	protected SwipeRefreshLayout swipeLayout;
	@ViewById(R.id.progressBar)
	protected ProgressBar mProgressBar;
	@Bean
	protected OderAdapter orderAdapter;
    protected List<OrderModle> listsModles;
	/**
	 * Starts false, so refresh and bottom events are ignored until the first load from initView
	 * ends.
	 */
	private boolean isRefresh = false;
    /**
     * Last clicked row, -1 before any click; delOrder uses it as a fast path.
     */
    private int currentItemindex = -1;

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
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(mListView,getActivity());

		AnimationAdapter animationAdapter = new CardsAnimationAdapter(
				orderAdapter);
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
		loadData("http://api.order-service.example/epz/api/custom/CurrOrder/"
				+ currentPagte, true);
		// 上滑加载完成监听
		mListView.setOnBottomListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page advances before the request, so loadFailed can step it back if the
				// request fails.
				if (isRefresh) {
					isRefresh = false;
					currentPagte++;	
					loadData("http://api.order-service.example/epz/api/custom/CurrOrder/"
							+ currentPagte, false);
				}
				
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void loadData(String url, boolean isclear) {
		try {
			// Offline, the response cached under OrderFragment plus the page number is replayed
			// instead; with no cache the load ends as failed.
			if (getMyActivity().hasNetWork()) {

				if (!((App) getMyActivity().getApplication()).isLogin())
					((App) getMyActivity().getApplication())
							.loginAgain(getMyActivity());
				loadNewList(url, isclear);
			} else {
				mListView.onBottomComplete();
				mProgressBar.setVisibility(View.GONE);
				getMyActivity()
						.showShortToast(getString(R.string.not_network));
				String result = getMyActivity().getCacheStr(
						"OrderFragment" + currentPagte);
				if (!StringUtils.isEmpty(result)) {
					getResult(result, isclear);
				}
				else
				{
					loadFailed(isclear);
				}
			}
		} catch (Exception e) {
			// Any exception still ends the load through loadFailed, so the spinner stops and
			// isRefresh reopens.
			e.printStackTrace();	
			loadFailed(isclear);
		}

	}

	@Override
	public void onRefresh() {
		// After 2000 ms the list restarts from page 1 and is cleared; a pull during a running load
		// is dropped by the isRefresh check.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isRefresh) {
					isRefresh = false;
					currentPagte = 1;
					loadData("http://api.order-service.example/epz/api/custom/CurrOrder/"
							+ currentPagte, true);
				}
			}
		}, 2000);
	}

	@ItemClick(R.id.listview)
	protected void onItemClick(int position) {
        currentItemindex=position;
		OrderModle orderModle = listsModles.get(position);		
		enterDetailActivity(orderModle);
	}
	
	public void enterDetailActivity(OrderModle orderModle)
	{
		// The host must be a MainOrderListActivity or the cast below fails; order type 1 is sent
		// along with the id.
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderModle.getOrderId());
		bundle.putInt("orderType", 1);
		((MainOrderListActivity)getActivity()).openOrderInfo(bundle,1);
	}

	/**
	 * Runs on a background thread; getResult and loadFailed are UI-thread methods, so their view
	 * work is posted back to the main thread.
	 */
	@Background
	void loadNewList(String url, boolean isclear) {
		try {
			String result = HttpUtil.getByHttpClient(getActivity(), url);
			getResult(result, isclear);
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
			if (!(DecodeJson.instance(getActivity()).readResCode(result)
					.equals(getString(R.string.nomoral_return_code)))) {
				UIHelper.ToastMessage(getActivity(),
						DecodeJson.instance(getActivity()).readRetInfo(result));
				loadFailed(isclear);
				return;
			}
			// Only responses carrying the normal code are cached, keyed by page, for the offline
			// path in loadData.
			getMyActivity().setCacheStr("OrderFragment" + currentPagte, result);
			if(isclear)
			{
				orderAdapter.clear();
				listsModles.clear();
			}
			mProgressBar.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			List<OrderModle> list = OrderListJson.instance(getActivity())
					.readJsonOrderModles(result, "orders");
			// An empty or missing orders array shows a no-more toast and sets hasMore to false; a
			// non-empty one sets it back to true.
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
		isRefresh = true;
	}
	
	/**
	 * Removes the order with this id from the list: the last-clicked row when it holds that id,
	 * otherwise the first entry with a matching id.
	 */
	public void delOrder(String OrderId)
	{
		// The remembered index is used only while it is in range and still holds this id, since
		// the list may have been reloaded since the click. Otherwise the first matching entry is
		// removed, or none when no id matches.
		if(currentItemindex<0 || currentItemindex>=listsModles.size()
				|| !listsModles.get(currentItemindex).getOrderId().equals(OrderId))
		{	
		   for(int i=0; i<listsModles.size(); i++)
		   {
			   if(listsModles.get(i).getOrderId().equals(OrderId))
			   {
				   listsModles.remove(i);
				   break;
			   }	   
		   }		
		}
		else
		 if(listsModles.get(currentItemindex).getOrderId().equals(OrderId))
			listsModles.remove(currentItemindex);
		 orderAdapter.clear();
		 orderAdapter.appendList(listsModles);
	}
	
	public void onResume() {
		super.onResume();
		// Page start and end are reported to the analytics agent under one name, paired by
		// onResume and onPause.
		MobclickAgent.onPageStart("MainScreen");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

}
