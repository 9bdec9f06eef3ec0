/*
 * Collects a planned time and a note, then reports the time as its millisecond value in text and
 * the trimmed note through a ResultCallback. The time view starts at the current time, and tapping
 * it opens a DateTimePickerDialog whose result is written back as formatted text. OK parses that
 * text again, so the displayed string is the only store of the chosen time. Each click is handled
 * only when ClickGuard.isClickAllowed returns true.
 */
package com.dorvavan.market.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.dialog.BaseDialog;
import com.dorvavan.market.R;

import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.ResultCallback;

public class OrdersTimePlanDialog extends BaseDialog{
	private ResultCallback callback;//点击确定
	private TextView timerTv;
	private EditText attentionTv;

	public OrdersTimePlanDialog(Context context,ResultCallback callback) {
		super(context,R.style.themeDialogNoTitle_holo);
		this.callback=callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_time_plan); 
		init();
	}
	
	private void init(){
		timerTv=(TextView)findViewById(R.id.tp_timer_tv);
		// Pre-filled with the current time. OK parses this text with "yyyy-MM-dd HH:mm", so
		// DateUtil.formatDateMinute must produce that pattern.
		timerTv.setText(DateUtil.formatDateMinute(System.currentTimeMillis()));
		attentionTv=(EditText)findViewById(R.id.tp_attention_tv);
		timerTv.setOnClickListener(onClickListener);
		findViewById(R.id.tp_cancel_btn).setOnClickListener(onClickListener);
		findViewById(R.id.tp_ok_btn).setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ClickGuard.isClickAllowed()){
				int id=v.getId();
				if(id==R.id.tp_timer_tv){
					// The picker starts at the current time with greater left true, so it refuses
					// times earlier than now.
					DateTimePickerDialog dialog=new DateTimePickerDialog(getContext(), System.currentTimeMillis());
					dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(long time) {
							// Only minute precision survives, because OK parses this text back
							// rather than keeping the long value.
							String c_time=DateUtil.formatDateMinute(time);
							timerTv.setText(c_time);
						}
					});
					dialog.show();
				}
				if(id==R.id.tp_cancel_btn){
					dismiss();
				} else if(id==R.id.tp_ok_btn){
					// The text is turned back into epoch milliseconds using the same minute
					// pattern that is displayed.
					long time=DateUtil.parseDate(timerTv.getText().toString(), "yyyy-MM-dd HH:mm").getTime(); 
					// The first argument is the millisecond value as decimal text, and the second
					// is the note with surrounding spaces trimmed.
					callback.onResult(time+"",attentionTv.getText().toString().trim());
					dismiss();
				}
			}
		}
	};
	
	@Override
	protected int mGravity(){
		return Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
	}
	@Override
	protected int mWidth(){
		// 90% of screen width; for example, 1080 px gives 972.
		return (int)(DorvavanApp.dm.widthPixels*0.9);
	}
	@Override
	protected int mHeight(){
		return 0;
	}

}
