/*
 * Builds a date picker, with optional hour and minute, on the five WheelView wheels in a given
 * view, and reads the choice back as text. initDateTimePicker must run first. It fills each wheel
 * with a NumericWheelAdapter, sets the starting items and links the year and month wheels to the
 * day wheel. getTime then turns the wheels' item indexes back into values. screenheight must be
 * set before that call if wanted, since each wheel reads it only once.
 */
package com.tellanex.bean;

import android.view.View;

import com.tellanex.R;
import com.tellanex.adapter.NumericWheelAdapter;
import com.tellanex.listener.OnWheelChangedListener;
import com.tellanex.view.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date and time picker on the year, month, day, hour and min wheels of layout timepicker. Months
 * run from 1 to 12, and the day wheel follows the chosen year and month. getTime() gives
 * "yyyy年MM月dd日 HH时mm分", e.g. "2015年03月08日 09时05分".
 */
public class WheelMain {
	/**
	 * A year's item index is the year minus START_YEAR.
	 */
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	/**
	 * Screen height in pixels, set by the caller before initDateTimePicker; it sizes the wheel
	 * text. 0 keeps the wheels' own size.
	 */
	public int screenheight;
	private boolean hasTime;

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * month is 1-based; without time the hour and minute wheels are hidden.
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// The year wheel is the only one that isn't cyclic, so a year outside the range stops at
		// its first or last item.
		wv_year = initWheel(R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR), false, "年", year - START_YEAR);
		// A cyclic wheel wraps an out-of-range index: month 13 gives index 12, which wraps to 0,
		// the first month.
		wv_month = initWheel(R.id.month, new NumericWheelAdapter(1, 12, "%02d"), true, "月", month - 1);
		wv_day = initWheel(R.id.day, new NumericWheelAdapter(1, daysOf(year, month), "%02d"), true, "日", day - 1);
		wv_hours = initWheel(R.id.hour, new NumericWheelAdapter(0, 23, "%02d"), true, "时", h);
		wv_mins = initWheel(R.id.min, new NumericWheelAdapter(0, 59, "%02d"), true, "分", m);
		if (!hasTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		// A new year or month gives the day wheel that month's days, keeping the day where it can.
		OnWheelChangedListener dayFollower = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1);
				// Keeps the day where it can: index 30 (day 31) in a 28-day month becomes min(30,
				// 27) = 27, day 28.
				int dayIndex = Math.min(wv_day.getCurrentItem(), days - 1);
				// setAdapter leaves currentItem unchanged, so the index is set again to fit the
				// new count.
				wv_day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
				wv_day.setCurrentItem(dayIndex);
			}
		};
		// The listener is added only after the starting items are set, so those starting items
		// fire nothing.
		wv_year.addChangingListener(dayFollower);
		wv_month.addChangingListener(dayFollower);
	}

	private WheelView initWheel(int id, NumericWheelAdapter adapter, boolean cyclic, String label, int item) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		wheel.setCurrentItem(item);
		if (screenheight > 0) {
			// Integer steps: a screenheight of 1920 gives 1920 / 100 = 19, times 3, 57 pixels.
			wheel.setTextSize(screenheight / 100 * 3);
		}
		return wheel;
	}

	private static int daysOf(int year, int month) {
		// GregorianCalendar counts months from 0, hence month - 1; month 2 gives 29 in a leap
		// year, 28 otherwise.
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		// Items are indexes, so the year adds START_YEAR back and month and day add 1.
		String date = String.format(Locale.CHINA, "%d年%02d月%02d日", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasTime) {
			return date;
		}
		return date + String.format(Locale.CHINA, " %02d时%02d分", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
