/*
 * Lets the user pick a hospital in a chosen city and returns it as a serializable extra with
 * result code 1. When app preferences hold no stored hospital list, it works online: isnetWork is
 * set, and each search, city change or bottom scroll posts cityid, name text and page to the
 * server. getResult then appends those rows or, after a new search, replaces them. Otherwise it
 * decodes the stored list once and filters it in memory by city id and name, with no paging. A new
 * city comes from ChooseCityActivity_ through onActivityResult.
 */
package com.tellanex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.adapter.CardsAnimationAdapter;
import com.tellanex.adapter.HosAdapter;
import com.tellanex.bean.HosModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.initview.InitView;
import com.tellanex.utils.Cfg;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.tellanex.wedget.swiptlistview.SwipeListView;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@EActivity(R.layout.activity_choose_hospital)
public class ChooseHospitalActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * onItemClick reads the clicked row by position from here, so this list is filled in the same
	 * order as hosAdapter.
	 */
	protected List<HosModle> listsModles;

	@ViewById(R.id.login_title)
	protected TextView mTitle;

	@ViewById(R.id.hos_listview)
	protected SwipeListView mListView;

	@Bean
	protected HosAdapter hosAdapter;

	@ViewById(R.id.hispital_choose_city)
	protected TextView mCity;

	/**
	 * Selected city id as a string; empty means none, and then loadNewList sends nothing.
	 */
	private String StrSelectCityId;

	private static int REQUEST_FIND_CITY_CODE = 1;

	@Click(R.id.hispital_choose_city)
	public void onSelectCity() {
		seclectCity();
	}

	@Click(R.id.city_find)
	public void onFindCity() {
		seclectCity();
	}

	private void seclectCity() {
		openActivityForResult(ChooseCityActivity_.class,
				REQUEST_FIND_CITY_CODE);
	}

	@ViewById(R.id.city_find)
	protected ImageView mCityFind;

	@ViewById(R.id.input_search_hospital)
	protected EditText searchBox;

	@ViewById(R.id.hos_swipe_container)
	protected SwipeRefreshLayout swipeLayout;

	/**
	 * Page last requested online, from 0; a bottom scroll adds one and loadFailed takes one back.
	 */
	private int currentPage;
	/**
	 * Set only in init when no stored hospital list exists; it picks server searches over local
	 * filtering for the rest of the activity.
	 */
	private boolean isnetWork = false;
	/**
	 * Marks that the next successful answer starts a new result set and replaces the rows instead
	 * of appending.
	 */
	private boolean isRefresh = false;
	/**
	 * Whole stored hospital list decoded from preferences.
	 */
	private List<HosModle> listsLocalHosModles;
	/**
	 * Stored hospitals whose city id equals the selected one.
	 */
	private List<HosModle> listsLocalCityHosModles;

	@AfterInject
	public void init() {
		boolean islogin = ((App) this.getApplication()).isLogin();
		if (!islogin) {
			((App) this.getApplication()).loginAgain(this);
		}

		currentPage = 0;
		StrSelectCityId = "";

		listsModles = new ArrayList<HosModle>();
		listsLocalHosModles = new ArrayList<HosModle>();
		listsLocalCityHosModles = new ArrayList<HosModle>();

		// A throw here, such as for an intent without extras, leaves the city id empty and no list
		// loaded.
		try {
			if (getIntent().getExtras().getString("cityname") != null
					&& getIntent().getExtras().getString("cityid") != null) {
				StrSelectCityId = getIntent().getExtras().getString("cityid");
			}

			String cachestr = Cfg.loadStr(getApplicationContext(),
					getString(R.string.save_hospital_info), "");

			if (cachestr.isEmpty()) {
				isnetWork = true;
				loadData("http://api.medcompanion.example/epz/api/custom/SearchHospital?");
			} else {
				setCacheStr("choosehosactivity", cachestr);
				listsLocalHosModles = DecodeJson.instance(
						ChooseHospitalActivity.this).readHosModleList(cachestr,
						"comhospitals");
				getlocalcityHosList(StrSelectCityId);
				// An empty name keeps every hospital of the city.
				getHosListByName("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Rows are put in the adapter only when a city was passed in.
		if (!StrSelectCityId.isEmpty()) {
			hosAdapter.appendList(listsModles);
		}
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

		mTitle.setText("选择医院");

		mCity.setText(getIntent().getExtras().getString("cityname"));

		// A local list has nothing more to page, so a filled list is marked complete at once.
		if (!isnetWork && !StrSelectCityId.isEmpty()) {
			if (hosAdapter.getCount() > 0) {
				mListView.setHasMore(false);
				mListView.onBottomComplete();
			}
		}

		mListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only online mode pages; with a local list, bottom scrolls do nothing.
				if (isnetWork) {
					currentPage++;
					loadData("http://api.medcompanion.example/epz/api/custom/SearchHospital?");
				}

			}
		});
	}

	// 设置网络数据
	private void loadData(String url) {
		if (hasNetWork()) {
			loadNewList(url);
		} else {
			dismissProgressDialog();
			showShortToast(getString(R.string.not_network));
			// Offline only a first load or a new search shows the cached answer; a next page fails.
			String cashResult = getCacheStr("choosehosactivity");
			if (!StringUtils.isEmpty(cashResult) && currentPage == 0) {
				getResult(cashResult);
			} else {
				loadFailed();
			}
		}
	}

	@Background
	void loadNewList(String url) {

		// Without a selected city, no request is made and no callback follows.
		if (!StrSelectCityId.isEmpty()) {
			try {
				// The first load starts before the views are bound. cityid and page go as numbers;
				// city 12, text a, page 0 gives {"cityid":12,"hname":"a","page":0}.
				String strjson = new JSONObject().put("cityid", Long.parseLong(StrSelectCityId))
						.put("hname", String.valueOf(searchBox == null ? "" : searchBox.getText()))
						.put("page", currentPage).toString();
				NameValuePair paramsJson = new BasicNameValuePair("json",
						strjson);

				String result = HttpUtil.postByHttpClient(
						ChooseHospitalActivity.this, url, paramsJson);
				getResult(result);
			} catch (Exception e) {
				e.printStackTrace();
				// A city id that does not parse as a long, or a network error, ends as a failed
				// load.
				loadFailed();
			}
		}
	}

	@UiThread
	public void getResult(String result) {
		// An empty answer marks the list complete without stepping the page back.
		if (result.isEmpty()) {
			mListView.setHasMore(false);
			mListView.onBottomComplete();
			return;
		}
		if (DecodeJson.instance(ChooseHospitalActivity.this)
				.readResCode(result)
				.equals(getString(R.string.nomoral_return_code))) {
			setCacheStr("choosehosactivity", result);
			try {
				// Set by new search text or a new city, so the previous result's rows go before
				// this answer's rows come in.
				if (isRefresh) {
					isRefresh = false;
					hosAdapter.clear();
					listsModles.clear();
				}
				swipeLayout.setRefreshing(false);
				List<HosModle> lists = DecodeJson.instance(
						ChooseHospitalActivity.this).readHosModleList(result,
						"hospitals");
				// A page with no rows shows the no-more toast and marks the list as having no
				// more.
				if (lists != null && lists.size() > 0) {
					mListView.setHasMore(true);
					hosAdapter.appendList(lists);
					listsModles.addAll(lists);
				} else {
					UIHelper.ToastMessageNoMoreMsg(ChooseHospitalActivity.this);
					mListView.setHasMore(false);
				}
				mListView.onBottomComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Any other return code is handled as a failed load.
			loadFailed();
		}

	}

	/**
	 * Ends a failed load as a finished one ends; a failed next page is asked for again at the next
	 * scroll.
	 */
	@UiThread
	void loadFailed() {
		if (currentPage > 0) {
			currentPage--;
		}
		swipeLayout.setRefreshing(false);
		mListView.onBottomComplete();
	}

	private Context getActivity() {
		return this;
	}

	@ItemClick(R.id.hos_listview)
	protected void onItemClick(int position) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The position indexes listsModles, which must hold the adapter's rows in order.
		HosModle hosmodle = listsModles.get(position);
		bundle.putSerializable("hosmodle", hosmodle);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	@AfterTextChange({ R.id.input_search_hospital })
	public void afterTextChanged(Editable s) {
		// Online, a fresh page-0 request whose answer replaces the rows; offline, an in-memory
		// filter by name.
		isRefresh = true;
		if (isnetWork) {
			currentPage = 0;
			loadData("http://api.medcompanion.example/epz/api/custom/SearchHospital?");
		} else {
			getHosListByName(searchBox.getText().toString());
			refreshListView();
		}
	}

	/**
	 * Matches city ids exactly; an empty stored list leaves the previous city's rows in place.
	 */
	public void getlocalcityHosList(String id) {
		if (!listsLocalHosModles.isEmpty()) {
			listsLocalCityHosModles.clear();
			for (HosModle value : listsLocalHosModles) {
				if (id.equals(value.getCityId())) {
					listsLocalCityHosModles.add(value);
				}
			}
		}
	}

	/**
	 * Keeps city rows whose name contains the text, case-sensitively; "Central" keeps every name
	 * containing it, and an empty text keeps all.
	 */
	private void getHosListByName(String hosname) {
		listsModles.clear();
		if (!listsLocalCityHosModles.isEmpty()) {

			if (hosname.isEmpty()) {
				listsModles.addAll(listsLocalCityHosModles);
			}else{
				for (HosModle value : listsLocalCityHosModles) {
					if (value.getHName().contains(hosname)) {
						listsModles.add(value);
					}
				}
			}
		}
	}

	/**
	 * Shows listsModles after a local filter: the adapter is emptied, refilled and marked as
	 * having no more, since local results are not paged.
	 */
	public void refreshListView() {
		try {
			hosAdapter.clear();

			swipeLayout.setRefreshing(false);
			if (listsModles != null && listsModles.size() > 0) {
				mListView.setHasMore(false);
				hosAdapter.appendList(listsModles);
			} else {
				UIHelper.ToastMessageNoMoreMsg(ChooseHospitalActivity.this);
				mListView.setHasMore(false);
			}
			mListView.onBottomComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChooseCityActivity answers with result code 1 and the cityname and cityid extras.
		if (requestCode == REQUEST_FIND_CITY_CODE) {
			if (resultCode == 1) {
				String strcityName = data.getStringExtra("cityname");
				String strcityID = data.getStringExtra("cityid");

				StrSelectCityId = strcityID;

				mCity.setText(strcityName);

				if (isnetWork) {
					// the new city's hospitals replace the list, from the first page
					isRefresh = true;
					currentPage = 0;
					loadData("http://api.medcompanion.example/epz/api/custom/SearchHospital?");
				} else {
					// Offline, the stored list is filtered again for the new city, keeping the
					// current search text.
					getlocalcityHosList(StrSelectCityId);
					getHosListByName(searchBox.getText().toString());
					refreshListView();
				}

			}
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

	/**
	 * Pull-to-refresh starts no load here.
	 */
	@Override
	public void onRefresh() {

	}
}
