/*
 * Base dialog that sizes and places its window, and sets whether outside taps and the back key
 * close it. onCreate applies the canceled flag and then calls initSize. initSize reads the
 * gravity, width and height hooks, which subclasses override.
 */
package com.dorvavan.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dorvavan.common.DorvavanApp;

import unnamed.AppResourceIds;

public class BaseDialog extends Dialog{
	public static final int THEME_DIALOG_NOTITLE = AppResourceIds.Style.themeDialogNoTitle;
	/**
	 * Defaults to true, so only the constructors that take the flag can make the dialog stay open
	 * on outside taps and the back key.
	 */
	protected boolean canceled=true;
	public BaseDialog(Context context, int theme,boolean canceled) {
		super(context, theme);
		this.canceled=canceled;
	}
	public BaseDialog(Context context, boolean canceled) {
		super(context);
		this.canceled=canceled;
	}
	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
	public BaseDialog(Context context) {
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(canceled);// set outside dismiss dialog
		setCancelable(canceled);// set phone key-back dismiss dialog
		initSize();
	}

	/**
	 * Does nothing when no view in the dialog has focus, since there is then no window token to
	 * hide the keyboard from.
	 */
	public void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if(view!=null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * A hook value of 0 or less falls back to WRAP_CONTENT for that side, so a subclass can return
	 * 0 to let the content decide the size.
	 */
	public void initSize(){
		Window window = getWindow();
		WindowManager.LayoutParams p= window.getAttributes();
		window.setGravity(mGravity());
		if(mWidth()>0)
			p.width =mWidth();
		else
			p.width = WindowManager.LayoutParams.WRAP_CONTENT;

		if(mHeight()>0)
			p.height =mHeight();
		else
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(p);
	}
	/**
	 * position here
	 * @return default center ;
	 */
	protected int mGravity(){
		return Gravity.CENTER;
	}
	/**
	 * width here
	 * @return default 75%
	 */
	protected int mWidth(){
		// On a screen 1080 pixels wide this gives (int)(1080*0.75) = 810.
		return (int)(DorvavanApp.dm.widthPixels*0.75);
	}
	/**
	 * height here
	 * @return default 75%
	 */
	protected int mHeight(){
		return (int)(DorvavanApp.dm.heightPixels*0.75);
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
}
