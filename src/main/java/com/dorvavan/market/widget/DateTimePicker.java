/*
 * Builds three NumberPickers in code and keeps two Calendars: mFirstDay, fixed at today's
 * midnight, and mDate, the latest selection. The day wheel's value is an offset in days from
 * mFirstDay, and one label per offset is made once at construction. Every wheel change rebuilds
 * mDate from mFirstDay and the three wheel values and passes its parts to the listener. Nothing is
 * reported until the user turns a wheel.
 */
package com.dorvavan.market.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Three wheels side by side: the day (today and the next DAYS - 1 days, shown as "MM月dd日 周X"),
 * the hour and the minute. It starts at the current time; every change reports the whole
 * selection (month 0-based, as Calendar counts it).
 */
public class DateTimePicker extends FrameLayout {

	private static final int DAYS = 366;
	private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private final NumberPicker mDateSpinner;
	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;
	/**
	 * Midnight of the first day offered.
	 */
	private final Calendar mFirstDay = Calendar.getInstance();
	/**
	 * Starts at the construction time, which seeds the hour and minute wheels.
	 */
	private final Calendar mDate = Calendar.getInstance();
	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute);
	}

	public DateTimePicker(Context context) {
		super(context);
		// Clearing the time of day makes each day offset land on that day's midnight before the
		// hour and minute are set.
		mFirstDay.set(Calendar.HOUR_OF_DAY, 0);
		mFirstDay.set(Calendar.MINUTE, 0);
		mFirstDay.set(Calendar.SECOND, 0);
		mFirstDay.set(Calendar.MILLISECOND, 0);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		addView(row, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				onSelectionChanged();
			}
		};

		mDateSpinner = new NumberPicker(context);
		mDateSpinner.setMinValue(0);
		mDateSpinner.setMaxValue(DAYS - 1);
		mDateSpinner.setDisplayedValues(buildDayLabels());
		// With no wrap, scrolling back from day 0 does not jump to the last day offered.
		mDateSpinner.setWrapSelectorWheel(false);
		mDateSpinner.setValue(0);
		mDateSpinner.setOnValueChangedListener(changeListener);
		row.addView(mDateSpinner, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));

		mHourSpinner = new NumberPicker(context);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setMaxValue(23);
		// TWO_DIGITS is declared below, but static fields are set before any constructor runs, so
		// it is ready here.
		mHourSpinner.setFormatter(TWO_DIGITS);
		mHourSpinner.setValue(mDate.get(Calendar.HOUR_OF_DAY));
		mHourSpinner.setOnValueChangedListener(changeListener);
		row.addView(mHourSpinner, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mMinuteSpinner = new NumberPicker(context);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setFormatter(TWO_DIGITS);
		mMinuteSpinner.setValue(mDate.get(Calendar.MINUTE));
		mMinuteSpinner.setOnValueChangedListener(changeListener);
		row.addView(mMinuteSpinner, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return value < 10 ? "0" + value : String.valueOf(value);
		}
	};

	private String[] buildDayLabels() {
		String[] labels = new String[DAYS];
		Calendar day = (Calendar) mFirstDay.clone();
		for (int i = 0; i < DAYS; i++) {
			int month = day.get(Calendar.MONTH) + 1;
			int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
			// For example, month 3, day 5 on a Sunday gives "03月05日 周日"; DAY_OF_WEEK runs from 1
			// for Sunday, hence the -1.
			labels[i] = (month < 10 ? "0" : "") + month + "月" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth + "日 "
					+ WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
			// Adding by DAY_OF_YEAR rolls over month and year ends, so the labels can run into the
			// next year.
			day.add(Calendar.DAY_OF_YEAR, 1);
		}
		return labels;
	}

	private void onSelectionChanged() {
		// mDate is rebuilt from scratch each time, so the result never depends on earlier changes.
		// For example, day 2 at 14:05 gives midnight two days after the first day, then 14:05 on
		// that day.
		mDate.setTimeInMillis(mFirstDay.getTimeInMillis());
		mDate.add(Calendar.DAY_OF_YEAR, mDateSpinner.getValue());
		mDate.set(Calendar.HOUR_OF_DAY, mHourSpinner.getValue());
		mDate.set(Calendar.MINUTE, mMinuteSpinner.getValue());
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
					mDate.get(Calendar.DAY_OF_MONTH), mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE));
		}
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}
}
