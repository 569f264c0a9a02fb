/*
 * Shows the list of customers fetched from the server and hands the tapped one back to the caller
 * as the activity result. A load goes from loadData to loadNewList on a background thread, then to
 * getResult on the UI thread. With no network, the cached body of the last successful response is
 * replayed through getResult instead. getResult rebuilds listsModles and the adapter together, so
 * positions in the list view index listsModles. refreshlist and onActivityResult reload with the
 * isRefresh and isdel flags set, and getResult reads those flags.
 */
package com.tellanex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.adapter.CardsAnimationAdapter;
import com.tellanex.adapter.CommonCustomAdapter;
import com.tellanex.bean.CustomModle;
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

/**
 * 常用病人列表
 * 
 */
@EActivity(R.layout.activity_common_hospital_list)
public class CommonCustomListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	@ViewById(R.id.often_swipe_container)
	protected SwipeRefreshLayout swipeLayout;

	@ViewById(R.id.often_listview)
	protected SwipeListView mListView;

	@ViewById(R.id.hos_progressBar)
	protected ProgressBar mProgressBar;

	@ViewById(R.id.login_title)
	protected TextView mTitle;

	@Bean
	protected CommonCustomAdapter hosAdapter;

	/**
	 * Backing list kept in step with hosAdapter; onItemClick reads the tapped entry from it by
	 * position.
	 */
	protected List<CustomModle> listsModles;

	/**
	 * Set by refreshlist and onActivityResult; getResult clears it once a successful response has
	 * been handled.
	 */
	private boolean isRefresh;
	/**
	 * Starts at 1 in init and goes up by one each time the list view reports reaching the bottom.
	 */
	private int currentPage;

	/**
	 * Runs once the views are bound and starts the first load with currentPage at 1 and an empty
	 * listsModles.
	 */
	@AfterViews
	public void init() {
		// When not logged in, loginAgain is called, but the load below still starts.
		if (!((App) getApplication()).isLogin()) {

			((App) getApplication()).loginAgain(this);
		}
		currentPage = 1;
		isRefresh = false;
		listsModles = new ArrayList<CustomModle>();
		loadData("http://api.escort-service.example/epz/api/custom/CommonCustomers/");
	}

	@AfterViews
	public void initView() {
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(mListView, getActivity());
		// The card animation wraps hosAdapter, so the list view gets the wrapper, and the wrapper
		// needs the list view before setAdapter.
		AnimationAdapter animAdap = new CardsAnimationAdapter(hosAdapter);
		animAdap.setAbsListView(mListView);
		mListView.setAdapter(animAdap);
		mTitle.setText("需陪诊客人");
		// Reaching the bottom of the list bumps currentPage and requests the same endpoint again.
		mListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage = currentPage + 1;
				loadData("http://api.escort-service.example/epz/api/custom/CommonCustomers/");

			}
		});

	}

	public void openAddCustom(Bundle bundle, int type) {
		openActivity(AddCustomActivity_.class, bundle, type);
	}

	@Override
	public void onRefresh() {
		// 下拉刷新不做处理
	}

	/**
	 * 向服务器发送请求，无网络时读取缓存
	 * 
	 * @param url
	 */
	private void loadData(String url) {
		// Offline, the indicators are ended here, because with an empty cache getResult never runs
		// to end them.
		if (hasNetWork()) {
			loadNewList(url);
		} else {
			dismissProgressDialog();
			mListView.onBottomComplete();
			mProgressBar.setVisibility(View.GONE);
			showShortToast(getString(R.string.not_network));
			String result = getCacheStr("commoncustomlistactivity");
			if (!StringUtils.isEmpty(result)) {
				getResult(result);
			}
		}
	}

	/**
	 * The request runs off the UI thread and getResult is posted back to it. A failed request
	 * posts an empty result, which only ends the load: the list stays as it was.
	 */
	@Background
	void loadNewList(String url) {
		String result = "";
		try {
			result = HttpUtil.getByHttpClient(this, url);
			getResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			getResult("");
		}
	}

	@UiThread
	public void getResult(String result) {
		// Every load, failed or not, ends the progress bar, the spinner and the bottom loading.
		mProgressBar.setVisibility(View.GONE);
		swipeLayout.setRefreshing(false);
		mListView.onBottomComplete();
		// An empty response changes nothing else on screen.
		if (!result.isEmpty()) {
			// Only a response whose code equals the nomoral_return_code string is cached, so the
			// cache holds the last successful body.
			String code = DecodeJson.instance(this).readResCode(result);
			if (code.equals(getString(R.string.nomoral_return_code))) {
				setCacheStr("commoncustomlistactivity", result);
				try {
					// A refresh empties both lists before parsing, and the flag is cleared so the
					// next load does not repeat it.
					if (isRefresh) {
						isRefresh = false;
						hosAdapter.clear();
						listsModles.clear();
					}

					List<CustomModle> hosList = DecodeJson.instance(this)
							.readCustomModleList(result, "customers");

					if (hosList != null && hosList.size()>0) {
							// A blank entry goes after the real rows: 3 customers from the
							// "customers" array give 4 rows, the last one empty.
							hosList.add(new CustomModle("", "", "", "", ""));
							mListView.setHasMore(true);
							// Both lists are cleared again here, so each successful response with
							// rows replaces what was shown instead of adding to it, whether or not
							// isRefresh was set.
							hosAdapter.clear();
							listsModles.clear();
							listsModles.addAll(hosList);
							hosAdapter.appendList(listsModles);
						
						
					} else {
						mListView.setHasMore(false);
					}

					mListView.setHasMore(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else
			{
				// With any other response code, a single blank row is shown when nothing is
				// listed; once refreshlist has set isdel, the list is reset to that one blank row
				// even if it had entries.
				if(listsModles.size() <= 0)
				{
					listsModles.add(new CustomModle("", "", "", "", ""));
					hosAdapter.appendList(listsModles);
				}
				if(isdel)
				{
					listsModles.clear();
					hosAdapter.clear();
					listsModles.add(new CustomModle("", "", "", "", ""));
					hosAdapter.appendList(listsModles);
				}
				mListView.setHasMore(false);
			}
		}
	}

	/**
	 * Gives InitView this activity as its Context.
	 */
	private Context getActivity() {
		return this;
	}

	/**
	 * The entry at the tapped position goes back to the caller under "cusmodle" with result code
	 * 1, and the activity closes.
	 */
	@ItemClick(R.id.often_listview)
	protected void onItemClick(final int position) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		CustomModle cusmodle = listsModles.get(position);
		bundle.putSerializable("cusmodle", cusmodle);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	/**
	 * notifyDataSetChanged runs right after the request starts; with network the new rows arrive
	 * later through getResult.
	 */
	public void refreshlist() {
		isdel = true;
		isRefresh = true;
		loadData("http://api.escort-service.example/epz/api/custom/CommonCustomers/");
		hosAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Set only by refreshlist; getResult reads it when the response code is not the normal one.
	 */
	private boolean isdel = false;

	/**
	 * Any returning activity, whatever its request or result code, reloads the list with isRefresh
	 * set but leaves isdel as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isRefresh = true;
		loadData("http://api.escort-service.example/epz/api/custom/CommonCustomers/");
		hosAdapter.notifyDataSetChanged();
	}


	/**
	 * Reports resume and pause to Umeng analytics so its session follows this activity's
	 * lifecycle.
	 */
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
}
