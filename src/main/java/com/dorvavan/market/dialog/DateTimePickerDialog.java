/*
 * Lets the user pick a date and time, starting from a given instant, and hands the chosen
 * millisecond value to a listener when OK is pressed. A DateTimePicker built in onCreate writes
 * each change into mDate and refreshes the title. The shared click listener either dismisses on
 * cancel or checks mDate against the start instant. When greater is true, a choice earlier than
 * the start instant is refused with a toast and the dialog stays open.
 */
package com.dorvavan.market.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvavan.common.dialog.BaseDialog;
import com.dorvavan.market.R;
import com.dorvavan.market.widget.DateTimePicker;

import java.util.Calendar;

import unnamed.AppUtils;

public class DateTimePickerDialog extends BaseDialog {

	
	/**
	 * Holds the current selection. It is seeded from the constructor's instant, so the first title
	 * and an unchanged OK both report that instant.
	 */
	private Calendar mDate = Calendar.getInstance();
	private DateTimePicker mDateTimePicker;
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private boolean greater=true;//true:选择大于当前时间
	/**
	 * Lower bound for the greater check. A selection equal to it passes, because the test is
	 * strictly greater than.
	 */
	private long cTimeInMillis;
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.dialog_dtp_cancel_btn)
				DateTimePickerDialog.this.dismiss();
			else{
				long selectTime=mDate.getTimeInMillis();
				if(greater && cTimeInMillis>selectTime)
					AppUtils.showToast("请选择大于当前的时间！");
				else{
					// Dismissed before the listener runs; if no listener is set, OK just closes
					// the dialog.
					DateTimePickerDialog.this.dismiss();
					if (mOnDateTimeSetListener != null) {
						mOnDateTimeSetListener.OnDateTimeSet(mDate.getTimeInMillis());
					}
				}
			}
		}
	};


	public DateTimePickerDialog(Context context, long cTimeInMillis) {
		super(context);
		this.cTimeInMillis=cTimeInMillis;
		this.mDate.setTimeInMillis(cTimeInMillis);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_m_date_time_picker);
		
		FrameLayout fl = (FrameLayout) findViewById(R.id.date_time_pick_fl);
		mDateTimePicker = new DateTimePicker(getContext());
		
		fl.addView(mDateTimePicker);
		mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
			@Override
			public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute) {
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DAY_OF_MONTH, day);
				mDate.set(Calendar.HOUR_OF_DAY, hour);
				mDate.set(Calendar.MINUTE, minute);
				// Seconds are zeroed but milliseconds are not reset, so a picked minute keeps the
				// millisecond part of the start instant.
				mDate.set(Calendar.SECOND, 0);
				updateTitle(mDate.getTimeInMillis());
			}
		});
		// Shows the starting instant in the title before any change event arrives.
		updateTitle(mDate.getTimeInMillis());
		
		// 按钮
		findViewById(R.id.dialog_dtp_cancel_btn).setOnClickListener(clickListener);
		findViewById(R.id.dialog_dtp_ok_btn).setOnClickListener(clickListener);
	}
	
	private void updateTitle(long time) {
		// The title shows weekday, date, year and time, formatted for the device locale.
		int flags =
		    DateUtils.FORMAT_SHOW_TIME |
		    DateUtils.FORMAT_SHOW_DATE |
		    DateUtils.FORMAT_SHOW_WEEKDAY |
		    DateUtils.FORMAT_SHOW_YEAR;
		String dateTime = DateUtils.formatDateTime(getContext(), time, flags);
		setTitle(dateTime);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}
	

	public static interface OnDateTimeSetListener {
		void OnDateTimeSet(long time);
	}

	/**
	 * @return the greater
	 */
	public boolean isGreater() {
		return greater;
	}

	/**
	 * @param greater the greater to set
	 */
	public void setGreater(boolean greater) {
		this.greater = greater;
	}

	@Override
	protected int mHeight() {
		return 0;
	}
	
	
}
