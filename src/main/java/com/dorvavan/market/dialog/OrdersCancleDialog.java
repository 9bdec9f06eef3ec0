/*
 * Asks for the reason an order is cancelled, offering one fixed cause or a free-text one, and
 * passes the reason text and this dialog to a ResultCallback on confirm. The two radio buttons are
 * kept mutually exclusive by their own listeners. Focusing the text field selects the second
 * cause, and tapping a row layout checks its button. The first cause is checked during setup, so
 * confirm always has a selection.
 */
package com.dorvavan.market.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.dialog.BaseDialog;
import com.dorvavan.market.R;

import unnamed.ResultCallback;
import unnamed.ValidateUtils;

public class OrdersCancleDialog extends BaseDialog implements View.OnClickListener{
	private ResultCallback callback;//取消订单
	private RadioButton cause1,cause2;
	private EditText editText;
	public OrdersCancleDialog(Context context,ResultCallback callback) {
		super(context,THEME_DIALOG_NOTITLE,false);
		this.callback=callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_cancel_view); 
		init();
	}
	
	private void init(){
		cause1=(RadioButton)findViewById(R.id.orders_cancel_cause_1);
		cause2=(RadioButton)findViewById(R.id.orders_cancel_cause_2);
		editText=(EditText)findViewById(R.id.orders_cancel_cause_other_text_tx);
		findViewById(R.id.orders_cancel_cause_1_layout_ll).setOnClickListener(this);
		findViewById(R.id.orders_cancel_cause_2_layout_ll).setOnClickListener(this);
		findViewById(R.id.first_btn).setOnClickListener(this);
		findViewById(R.id.second_btn).setOnClickListener(this);
		cause1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Each listener only unchecks the other one when its own button is checked,
					// which keeps exactly one cause selected without a RadioGroup.
					cause2.setChecked(false);
					// Clearing focus means a later tap on the field gains focus again, and that
					// re-selects cause 2 through the focus listener.
					editText.clearFocus();
					hideSoftKeyboard();
				}
			}
		});
		cause2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cause1.setChecked(false);
				}
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					cause2.setChecked(true);
				}
			}
		});
		// This is the default choice. It fires cause1's listener, so cause 2 is cleared and the
		// keyboard is hidden.
		cause1.setChecked(true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_btn://确定
			String reason;
			if(cause1.isChecked()){
				// The fixed cause sends its label text as the reason.
				reason=((TextView)findViewById(R.id.orders_cancel_cause_1_text_tv)).getText().toString();
			}else{
				reason=editText.getText().toString().trim();
				// Whitespace-only input is empty after trim. The error is shown and break leaves
				// the dialog open without calling back.
				if(ValidateUtils.isEmpty(reason)){
					editText.setError("请输入其他原因!");
					break;
				}
				
			}
			// Confirm does not dismiss; the callback receives the dialog and can close it itself.
			if(callback!=null)
				callback.onResult(reason,this);
			break;
		case R.id.second_btn://取消
			dismiss();
			break;
		case R.id.orders_cancel_cause_1_layout_ll:
			cause1.setChecked(true);
			break;
		case R.id.orders_cancel_cause_2_layout_ll:
			cause2.setChecked(true);
			break;
		default:
			break;
		}
	}
	@Override
	protected int mGravity(){
		return Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
	}
	@Override
	protected int mWidth(){
		// 85% of screen width; for example, 1080 px gives 918.
		return (int)(DorvavanApp.dm.widthPixels*0.85);
	}
	@Override
	protected int mHeight(){
		return 0;
	}
}
