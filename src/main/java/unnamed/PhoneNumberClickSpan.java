/*
 * Clickable span for a number in chat text: it draws in the link color without an underline and,
 * on click, reads back the text it covers as the number.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.utility.ToastHelper;

public class PhoneNumberClickSpan extends ClickableSpan {
    String phoneNumber;
    Fragment fragment;
    Activity activity;
    public PhoneNumberClickSpan(Fragment fragment){
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
}
    @Override
    public void onClick(View widget) {
    // Expects the widget's text to be a SpannableString that holds this span; the number is the
    // text between the span's start and end.
    SpannableString spanString = (SpannableString) ((TextView) widget).getText();
    phoneNumber = spanString.subSequence(spanString.getSpanStart(PhoneNumberClickSpan.this), spanString.getSpanEnd(PhoneNumberClickSpan.this)).toString();
    // Only a ChattingFragment receives the click. When its onNumberClick returns false, the number
    // is passed with a message to ToastHelper.a instead.
    if(fragment instanceof ChattingFragment) {
        if (((ChattingFragment) fragment).onNumberClick(activity, phoneNumber, widget)) {
            Logger.d("PhoneNumClickSpan", "开发者实现了number自定义点击功能");
        } else {
            ToastHelper.a(activity, "您点击了数字串:" + phoneNumber);
        }
    }
    }
}
