/*
 * Lets the user pick a city and returns its name and id to the caller with result code 1. The list
 * is built from a city response stored in app preferences. When none is stored, it comes from a
 * network fetch whose answer is then stored there and in the activity cache. Typing starts a
 * background SearchListTask that filters the full list by each city's first-char string. Its
 * result replaces the shown adapter and the list that a click reads.
 */
package com.tellanex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.adapter.CityAdapter;
import com.tellanex.bean.CityItem;
import com.tellanex.dao.CityData;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.Cfg;
import com.tellanex.utils.StringUtils;
import com.tellanex.wedget.city.ContactItemInterface;
import com.tellanex.wedget.city.ContactListViewImpl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_choose_city)
public class ChooseCityActivity extends BaseActivity {

	private Context context_;

	/**
	 * Guards the swap of inSearchMode, filterList and the adapter in onPostExecute.
	 */
	private Object searchLock;
	private String searchString;


	private static final String TAG = "MainActivity2";
	private CityAdapter adapter;
	/**
	 * Full city list from the last decoded response; null until one arrives.
	 */
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;

	@ViewById(R.id.input_search_query)
	protected EditText searchBox;

	@ViewById(R.id.login_title)
	protected TextView mTitle;

	@ViewById(R.id.listview)
	protected ContactListViewImpl listview;

	/**
	 * True while a non-empty search result is shown; onItemClick uses it to choose which list a
	 * position indexes.
	 */
	boolean inSearchMode = false;
	// 记录当前是否在输入搜索所搜框

	@AfterInject
	public void init() {
		boolean islogin = ((App) this.getApplication()).isLogin();
		if (!islogin) {
			((App) this.getApplication()).loginAgain(this);
		}
		context_ = this;
		searchLock = new Object();

		filterList = new ArrayList<ContactItemInterface>();	

		String cachestr = Cfg.loadStr(getApplicationContext(),
				getString(R.string.save_city_info), "");

		// A stored response builds the list without the network; copying it into the activity
		// cache lets the offline path of loadData find it.
		if (cachestr.isEmpty()) {
			loadData("http://api.medcompanion.example/epz/api/custom/SearchCity?");
		} else {
			setCacheStr("choosecityactivity", cachestr);
			contactList = CityData.instance(cachestr).getSampleContactList(
					cachestr);
			// Only the adapter is built here; initView attaches it to the list view.
			adapter = new CityAdapter(this,
					R.layout.city_item, contactList);
			adapter.setInSearchMode(false);
		}
	}

	// 设置网络数据
	private void loadData(String url) {
		if (hasNetWork()) {
			loadNewList(url);
		} else {
			dismissProgressDialog();
			showShortToast(getString(R.string.not_network));
			String cashResult = getCacheStr("choosecityactivity");
			// Offline with no cached response, nothing is shown and contactList stays null.
			if (!StringUtils.isEmpty(cashResult)) {
				getResult(cashResult);
			}
		}
	}

	@Background
	void loadNewList(String url) {

		try {
			String result = HttpUtil.getByHttpClient(ChooseCityActivity.this,
					url);
			getResult(result);
		} catch (Exception e) {
			// A failed fetch leaves the list as it is, and no retry is made.
			e.printStackTrace();

		}
	}

	@UiThread
	public void getResult(String result) {
		// Only a response whose code equals the normal return code is stored and shown; any other
		// is dropped.
		if (DecodeJson.instance(ChooseCityActivity.this).readResCode(result)
				.equals(getString(R.string.nomoral_return_code))) {
			setCacheStr("choosecityactivity", result);
			Cfg.saveStr(getApplicationContext(),
					getString(R.string.save_city_info), result);

			contactList = CityData.instance(result).getSampleContactList(result);
			adapter = new CityAdapter(this,
					R.layout.city_item, contactList);
			adapter.setInSearchMode(false);

			// The list view may not be bound yet; if so, initView attaches the adapter built here.
			if (listview != null) {
				listview.setFastScrollEnabled(true);
				listview.setInSearchMode(false);
				listview.setAdapter(adapter);
				// text typed before the list arrived is searched now
				if (searchBox.length() > 0) {
					afterTextChanged(null);
				}
			}

		}
	}

	@AfterViews
	public void initView() {
		listview.setFastScrollEnabled(true);
		mTitle.setText("选择城市");
		listview.setInSearchMode(false);
		listview.setAdapter(adapter);
	}

	@ItemClick(R.id.listview)
	protected void onItemClick(int position) {
		List<ContactItemInterface> currentList;

		// In a search showing two matches, position 1 is the second city of filterList.
		if (inSearchMode) {
			currentList = filterList;
		} else {
			currentList = contactList;
		}
		Intent intent = new Intent();
		intent.putExtra("cityname", currentList.get(position).getDisplayInfo());
		intent.putExtra("cityid", "" + ((CityItem) currentList.get(position))
				.getId());
		// Result code 1 is what ChooseHospitalActivity checks before reading cityname and cityid.
		setResult(1, intent);
		finish();

	}

	@AfterTextChange({ R.id.input_search_query })
	public void afterTextChanged(Editable s) {
		// Before the first city list arrives there is nothing to search; getResult searches then.
		if (contactList == null) {
			return;
		}
		// Trimmed and upper-cased, so typing " bj " searches for "BJ".
		searchString = searchBox.getText().toString().trim().toUpperCase();
		// A cancelled AsyncTask does not reach onPostExecute, so only the latest keyword's result
		// is shown.
		if (curSearchTask != null
				&& curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				curSearchTask.cancel(true);
			} catch (Exception e) {
				Log.i(TAG, "Fail to cancel running search task");
			}

		}
		curSearchTask = new SearchListTask();
		curSearchTask.execute(searchString);

	}

	private class SearchListTask extends AsyncTask<String, Void, String> {
		// Filled off the UI thread; onPostExecute shows it as filterList, so the list shown and
		// the one a click reads are never changed from here.
		private final List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
		private boolean searching;

		@Override
		protected String doInBackground(String... params) {

			String keyword = params[0];
			// An empty keyword finds nothing and makes onPostExecute restore the full list.
			searching = (keyword.length() > 0);

			if (searching) {
				// A city matches when the keyword occurs in its upper-cased first-char string or
				// in that string as stored; "B" matches "bj" through the first test.
				for (ContactItemInterface item : contactList) {
					CityItem contact = (CityItem) item;
					boolean isPinyin = contact.getFirstChar().toUpperCase()
							.indexOf(keyword) > -1;
					boolean isFirstChar = contact.getFirstChar().indexOf(
							keyword) > -1;
					if (isPinyin || isFirstChar) {
						found.add(item);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			synchronized (searchLock) {
				// Runs on the UI thread and builds a fresh adapter, over the matches or, for an
				// empty keyword, over the full list.
				inSearchMode = searching;
				filterList = found;
				if (inSearchMode) {
					CityAdapter adapter = new CityAdapter(context_,
							R.layout.city_item, filterList);
					adapter.setInSearchMode(true);
					listview.setInSearchMode(true);
					listview.setAdapter(adapter);
				} else {
					CityAdapter adapter = new CityAdapter(context_,
							R.layout.city_item, contactList);
					adapter.setInSearchMode(false);
					listview.setInSearchMode(false);
					listview.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Search task last started; null before any typing.
	 */
	private SearchListTask curSearchTask = null;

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
