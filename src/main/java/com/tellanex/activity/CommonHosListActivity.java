/*
 * Shows the list of frequently used hospitals and returns the tapped one to the caller as the
 * activity result. A request goes from loadData to loadNewList in the background, then to
 * getResult on the UI thread. Offline, the cached body of the last successful response is passed
 * to getResult instead. Only the first request, in init, carries the page number; later requests
 * from the list bottom, refreshlist and onActivityResult use the bare endpoint. getResult rebuilds
 * listsModles and the adapter together, so list positions index listsModles, and it reads the
 * isRefresh and isdel flags those reloads set.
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
import com.tellanex.adapter.CommonHosAdapter;
import com.tellanex.bean.HosModle;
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
 * 常用医院列表
 * 
 */
@EActivity(R.layout.activity_common_hospital_list)
public class CommonHosListActivity extends BaseActivity implements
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
	protected CommonHosAdapter hosAdapter;

	/**
	 * Backing list mirrored into hosAdapter; onItemClick reads the tapped hospital from it by
	 * position.
	 */
	protected List<HosModle> listsModles;

	/**
	 * Set by refreshlist and onActivityResult and cleared in getResult after a successful
	 * response.
	 */
	private boolean isRefresh;
	/**
	 * Starts at 1 and goes up by one each time the list view reports reaching the bottom.
	 */
	private int currentPage;

	@AfterViews
	public void init() {
		// Runs once the views are bound. The first request puts the page number at the end of the
		// URL, e.g. ".../CommonHospital/1".
		if (!((App) getApplication()).isLogin()) {

			((App) getApplication()).loginAgain(this);
		}
		currentPage = 1;
		isRefresh = false;
		listsModles = new ArrayList<HosModle>();
		loadData("http://api.escort-service.example/epz/api/custom/CommonHospital/" + currentPage);
	}

	@AfterViews
	public void initView() {
		swipeLayout.setOnRefreshListener(this);
		InitView.instance().initSwipeRefreshLayout(swipeLayout);
		InitView.instance().initListView(mListView, getActivity());
		// The list view is given the animating wrapper around hosAdapter, and the wrapper is told
		// the list view before setAdapter.
		AnimationAdapter animAdap = new CardsAnimationAdapter(hosAdapter);
		animAdap.setAbsListView(mListView);
		mListView.setAdapter(animAdap);
		mTitle.setText("常用医院");
		mListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage = currentPage + 1;
				// The page counter goes up here, but the request goes to the endpoint without a
				// page number.
				loadData("http://api.escort-service.example/epz/api/custom/CommonHospital/");

			}
		});

	}

	public void openAddCommonHos(Bundle bundle, int type) {
		openActivity(AddCommonHosActivity_.class, bundle, type);
	}

	/**
	 * 向服务器发送请求，无网络时读取缓存
	 * 
	 * @param url
	 */
	private void loadData(String url) {
		// Offline, the indicators are ended here, since getResult runs only when the cache holds a
		// body.
		if (hasNetWork()) {
			loadNewList(url);
		} else {
			dismissProgressDialog();
			mListView.onBottomComplete();
			mProgressBar.setVisibility(View.GONE);
			showShortToast(getString(R.string.not_network));
			String result = getCacheStr("commonhoslistactivity");
			if (!StringUtils.isEmpty(result)) {
				getResult(result);
			}
		}
	}

	/**
	 * The request runs off the UI thread and getResult is posted back to it. A failed request
	 * posts an empty result, which only ends the load and leaves the list unchanged.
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
		if (!result.isEmpty()) {
			String code = DecodeJson.instance(this).readResCode(result);

			// Only responses carrying the nomoral_return_code value are cached, so the cache
			// always holds the last successful body.
			if (code.equals(getString(R.string.nomoral_return_code))) {
				setCacheStr("commonhoslistactivity", result);
				try {
					// A refresh empties both lists first and clears the flag so that it applies to
					// one response only.
					if (isRefresh) {
						isRefresh = false;
						hosAdapter.clear();
						listsModles.clear();
					}

					// Hospitals are read from the "hospitals" array of the response.
					List<HosModle> hosList = DecodeJson.instance(this)
							.readHosModleList(result, "hospitals");
					if (hosList != null && hosList.size() > 0) {
						// A blank HosModle is added after the real rows, so 5 hospitals become 6
						// rows with the last one empty.
						hosList.add(new HosModle("", "", "", ""));
						mListView.setHasMore(true);
						// Clearing here makes every successful response with rows replace the
						// shown list, refresh or not.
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
			} else {
				// With any other code, an empty list gets one blank row; after refreshlist has set
				// isdel, the list is reset to exactly that one blank row.
				if(listsModles.size() <= 0)
				{
					listsModles.add(new HosModle("", "", "", ""));
					hosAdapter.appendList(listsModles);
				}
				if(isdel)
				{
					listsModles.clear();
					hosAdapter.clear();
					listsModles.add(new HosModle("", "", "", ""));
					hosAdapter.appendList(listsModles);
				}
				mListView.setHasMore(false);
				
			}
		}
	}

	/**
	 * Supplies this activity as the Context that InitView needs.
	 */
	private Context getActivity() {
		return this;
	}

	/**
	 * Sends the hospital at the tapped position back under "hosmodle" with result code 1, then
	 * closes.
	 */
	@ItemClick(R.id.often_listview)
	protected void onItemClick(final int position) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		HosModle hosmodle = listsModles.get(position);
		bundle.putSerializable("hosmodle", hosmodle);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	/**
	 * The adapter is notified straight away; with network, the reloaded rows arrive later through
	 * getResult.
	 */
	public void refreshlist() {
		isdel = true;
		isRefresh = true;

		loadData("http://api.escort-service.example/epz/api/custom/CommonHospital/");
		hosAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Set only by refreshlist; read by getResult when the response code is not the normal one.
	 */
	private boolean isdel = false;

	
	/**
	 * Every returning activity triggers a reload with isRefresh set, whatever its request or
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isRefresh = true;
		loadData("http://api.escort-service.example/epz/api/custom/CommonHospital/");
		hosAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// 下拉刷新不做处理
	}

	/**
	 * Keeps the Umeng analytics session in step with this activity's resume and pause.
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
