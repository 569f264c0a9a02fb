/*
 * Shows the logged-in user's message list page by page, with pull-to-refresh and loading of the
 * next page on reaching the bottom. loadData chooses between a background HTTP fetch and the
 * offline cache. Both paths end in getResult on the UI thread, which appends parsed messages to
 * the adapter and to a mirror list. The isRefresh flag works as a gate: refreshlist and the bottom
 * listener only start a load while it is true and clear it first, and getResult sets it again, so
 * one list request runs at a time.
 */
package com.tellanex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.adapter.CardsAnimationAdapter;
import com.tellanex.adapter.MsgAdapter;
import com.tellanex.bean.MsgModle;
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
public class MsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	@ViewById(R.id.login_title) protected TextView mTitle;
	@ViewById(R.id.hos_progressBar) protected ProgressBar mProgressBar;
	@ViewById(R.id.often_swipe_container) protected SwipeRefreshLayout swipeLayout;
	@ViewById(R.id.often_listview) protected SwipeListView mListView; 
	@Bean protected MsgAdapter hosAdapter;
	protected List<MsgModle> listsModles; 
	/**
	 * True only while no list load is pending; it starts false because init launches the first
	 * load.
	 */
	private boolean isRefresh;
	/**
	 * One-based page number appended to the list URL; it is raised before a next-page load and
	 * lowered again if that load fails.
	 */
	private int currentPage; 

	
	/**
	 * A missing login triggers re-login but does not stop the first load, which asks for page 1
	 * with isclear true so the list starts empty.
	 */
	@AfterViews public   void init(){  
		
		if (!((App) getApplication()).isLogin()) {
			((App) getApplication()).loginAgain(this);
		}
		currentPage = 1;

		isRefresh = false;

		listsModles = new ArrayList<MsgModle>();
		loadData("http://api.clinic-escort.example/epz/api/custom/MessageList/" + currentPage, true);
	}
	 

	@AfterViews 
	
	public   void initView(){
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(mListView, getActivity());
		//设置listview的动画效果
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(hosAdapter);
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
		mTitle.setText("消息中心"); 

		// 滑到底部时加载下一页
		mListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bottom events that arrive while a load is pending are ignored, so pages are not
				// skipped. For example, on page 2 a bottom hit asks for page 3, and if that fails
				// currentPage goes back to 2.
				if (isRefresh) {
					isRefresh = false;
					currentPage++;
					loadData("http://api.clinic-escort.example/epz/api/custom/MessageList/" + currentPage,
							false);
				}
			}
		});
	}
	
	
	/**
	 * isclear true replaces the list (first load or refresh); false appends a next page.
	 */
	private void loadData(String URL, boolean isclear) {
		if (hasNetWork()) {
			loadNewList(URL, isclear);
		} else {
			dismissProgressDialog();
			mListView.onBottomComplete();
			mProgressBar.setVisibility(View.GONE);
			showShortToast(getString(R.string.not_network));

			// Offline, a first load or refresh shows the last cached response; a next page, or no
			// cache, ends as a failed load, so a later scroll or refresh can try again.
			String result = getCacheStr("msgactivity");
			if (isclear && !StringUtils.isEmpty(result)) {
				getResult(result, isclear);
			} else {
				getResult("", isclear);
			}
		}
	}

	@Background
	void loadNewList(String URL, boolean isclear) {
		try {
			String result = HttpUtil.getByHttpClient(this, URL);
			getResult(result, isclear);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request ends as an empty response, so loading can be retried.
			getResult("", isclear);
		}
	}

	@UiThread
	public void getResult(String result, boolean isclear) {
		if (result.isEmpty()) {
			// A failed load: the loaders stop and a next page is asked for again.
			mProgressBar.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			mListView.onBottomComplete();
			if (!isclear) {
				currentPage--;
			}
			isRefresh = true;
		} else {
			// The cache holds only the latest non-empty response, from whichever page it came, and
			// it is stored before parsing.
			setCacheStr("msgactivity", result);
			try {
				if (isclear) {
					hosAdapter.clear();
					listsModles.clear();
				}
				mProgressBar.setVisibility(View.GONE);
				swipeLayout.setRefreshing(false);
				List<MsgModle> list = DecodeJson.instance(this)
						.readMsgModleList(result, "messages");
				// An empty or missing "messages" list marks the end, so the list view stops
				// offering more pages.
				if (list != null && list.size() > 0) {
					mListView.setHasMore(true);
					hosAdapter.appendList(list);
					listsModles.addAll(list);
				} else {
					mListView.setHasMore(false);
				}
				mListView.onBottomComplete();
			} catch (Exception e) {
				e.printStackTrace();
				isRefresh = true;
			}
			isRefresh = true;
		}
	}

	private Context getActivity() { 
		return this;
	}

	@ItemClick(R.id.often_listview)
	protected   void onItemClick(int position) {
	}

	/**
	 * Reloads from page 1 and replaces the list; a call made while a load is pending does nothing.
	 */
	public void refreshlist() {
		if (isRefresh) { 
			isRefresh = false;
			currentPage = 1;
			loadData("http://api.clinic-escort.example/epz/api/custom/MessageList/" + currentPage, true);
			hosAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from any activity started here reloads the list.
		refreshlist();
	}

	@Override
	public void onResume() {
		// Paired with the call in onPause so the analytics agent can time this screen.
		super.onResume();
		//友盟统计开关   
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// 刷新列表控件
		new Handler().postDelayed(new Runnable() {
		            @Override  
		            public void run() {
		            	refreshlist();
		            }
		        }, 2000); //2s
	}
}
