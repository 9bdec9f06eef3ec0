/*
 * Builds and shows the app's dialogs on BaseDialog or its layouts: delete, gender, bottom sheet,
 * OK/cancel, three-button and item lists. Most helpers are static and return the shown dialog for
 * callers to wire further. The one instance path is the date picker: showDatePicker records the
 * target view and reads its date into the year/month/day fields, and the listener made in the
 * constructor writes the chosen date back into that view as yyyy-MM-dd.
 */
package unnamed;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.dialog.BaseDialog;
import com.dorvavan.common.widget.DrawableCenterButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogFactory {

    /**
     * Used only to build the DatePickerDialog.
     */
    private Context context;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Start date used until setSelectedDate reads one; month counts from 0 as DatePickerDialog
     * expects.
     */
    private int year = 1990, month = 5, dayOfMonth = 20;
    /**
     * View that receives the picked date; set on each showDatePicker call and read by the
     * listener.
     */
    private View currentView;

    /**
     * The listener is created once here and reused by every picker this instance opens.
     */
    public DialogFactory(Context mContext){
        this.context = mContext;
        createDateListener();
    }

    /**
     * 删除对话框
     */
    public static Dialog showDeleteDialog(Context context, String msg){
        // Overrides hand BaseDialog full screen width, a height of 0 and bottom gravity.
        final Dialog dialog = new BaseDialog(context, BaseDialog.THEME_DIALOG_NOTITLE ) {
            @Override
            protected int mWidth() {
                return DorvavanApp.dm.widthPixels;
            }
            @Override
            protected int mHeight() {
                return 0;
            }
            @Override
            protected int mGravity() {
                return Gravity.BOTTOM;
            }
        };
        dialog.setContentView(AppResourceIds.Layout.dialog_delete);
        dialog.show();
        TextView mTitle = ((TextView)dialog.findViewById(AppResourceIds.Id.title));
        // Views are looked up after show(), unlike showOkCancelDialog; the text is parsed as HTML.
        mTitle.setText(Html.fromHtml(msg));
        // Only the cancel view is wired here; any delete action is left to the caller through the
        // returned dialog.
        dialog.findViewById(AppResourceIds.Id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public void showDatePicker(View v){
        // Must run first so the picker opens on the view's current date and the listener knows
        // which view to fill.
        setSelectedDate(v);
        new DatePickerDialog(context, dateSetListener, year, month, dayOfMonth).show();
    }

    /**
     * 设置默认显示时间
     * @param v
     */
    private void setSelectedDate(View v){
        currentView = v;
        // Used when the view is not a TextView.
        String defaultDateStr = "1981-01-01";
        if(v instanceof TextView) {
            defaultDateStr = ((TextView)v).getText().toString();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Empty text means today. If parsing fails, the fields keep their previous values and
            // the picker opens there.
            Date curDate = ValidateUtils.isEmpty(defaultDateStr) ? new Date() : sdf.parse(defaultDateStr);
            Calendar curCal = Calendar.getInstance();
            curCal.setTime(curDate);
            year = curCal.get(Calendar.YEAR);
            month = curCal.get(Calendar.MONTH);
            dayOfMonth = curCal.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间监听
     */
    private void createDateListener(){
        // Month arrives counted from 0 and is shifted by one; month and day are padded to two
        // digits, e.g. 1990, 2, 7 gives "1990-03-07".
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                StringBuilder sbDate = new StringBuilder();
                sbDate.append(year).append("-");
                sbDate.append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-");
                sbDate.append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The built string is parsed back to a Date only so it can be compared with
                    // the current time.
                    Date selectedDate = sdf.parse(sbDate.toString());
                    // A date is accepted only when compareDays does not return -1 against the
                    // current time; otherwise the view keeps its old text and a toast is shown.
                    if (DateUtil.compareDays(System.currentTimeMillis(), selectedDate.getTime()) != -1) {
                        // Non-TextView targets are left untouched.
                        if(currentView != null && currentView instanceof TextView) {
                            ((TextView)currentView).setText(sbDate.toString());
                        }
                    } else {
                        AppUtils.showToast("请选择正确的时间");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * txv must be a TextView, or the cast fails when an option is clicked; each option writes its
     * label and closes the dialog.
     */
    public static Dialog showSexDialog(Context context, final View txv){
        final Dialog dialog = new BaseDialog(context, BaseDialog.THEME_DIALOG_NOTITLE) {
            @Override
            protected int mWidth() {
                return DorvavanApp.dm.widthPixels;
            }
            @Override
            protected int mHeight() {
                return 0;
            }
            @Override
            protected int mGravity() {
                return Gravity.CENTER;
            }
        };
        dialog.setContentView(AppResourceIds.Layout.dialog_sex);
        dialog.show();
        dialog.findViewById(AppResourceIds.Id.male_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)txv).setText("男");
                dialog.dismiss();
            }
        });
        dialog.findViewById(AppResourceIds.Id.female_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)txv).setText("女");
                dialog.dismiss();
            }
        });
        // Set after show(), this replaces the full width from mWidth with 80% of the screen, e.g.
        // 1080 px gives 864.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(DorvavanApp.dm.widthPixels * 0.8);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Only sets the layout and shows it; the caller finds and wires the views in the returned
     * dialog.
     */
    public static Dialog showBottomDialog(Context context){
        final Dialog dialog = new BaseDialog(context, BaseDialog.THEME_DIALOG_NOTITLE) {
            @Override
            protected int mWidth() {
                return DorvavanApp.dm.widthPixels;
            }
            @Override
            protected int mHeight() {
                return 0;
            }
            @Override
            protected int mGravity() {
                return Gravity.BOTTOM;
            }
        };
        dialog.setContentView(AppResourceIds.Layout.dialog_bottom_view);
        dialog.show();
        return dialog;
    }
    
    public static Dialog showOkCancelDialog(Context mContext, String msg, String okText, String cancelText, final ResultCallback okCallback, final ResultCallback cancelCallback){
        // A null style keeps the colors and size defined in the layout.
        return showStyledOkCancelDialog(mContext, msg, okText, cancelText, okCallback, cancelCallback, null);
    }

    /**
     * No gravity override, and the width is 85% of the screen. Views are configured before show().
     */
    public static Dialog showStyledOkCancelDialog(Context mContext, String msg, String okText, String cancelText, final ResultCallback okCallback, final ResultCallback cancelCallback, HashMap<String, Object> colorStyle){
        final Dialog dialog = new BaseDialog(mContext, BaseDialog.THEME_DIALOG_NOTITLE) {
            @Override
            protected int mWidth() {
                return (int)(DorvavanApp.dm.widthPixels * 0.85);
            }
            @Override
            protected int mHeight() {
                return 0;
            }
        };
        dialog.setContentView(AppResourceIds.Layout.dialog_confirm);
        TextView mTitle = ((TextView)dialog.findViewById(AppResourceIds.Id.confirm_title_tv));
        TextView tvOk = (TextView)dialog.findViewById(AppResourceIds.Id.confirm_ok_tv);
        TextView tvCancel = (TextView)dialog.findViewById(AppResourceIds.Id.confirm_cancel_tv);
        // Recognized keys are titlecolor, titlesize, leftcolor and rightcolor; each value is read
        // via toString(). titlesize must parse as an integer, or Integer.valueOf throws
        // NumberFormatException.
        if(colorStyle != null) {
            if(colorStyle.containsKey("titlecolor")) {
                mTitle.setTextColor(AppUtils.parseColor(colorStyle.get("titlecolor").toString()));
            }
            if(colorStyle.containsKey("titlesize")) {
                mTitle.setTextSize(Integer.valueOf(colorStyle.get("titlesize").toString()));
            }
            // The left button is cancel, the right one OK (dialog_confirm).
            if(colorStyle.containsKey("leftcolor")) {
                tvCancel.setTextColor(AppUtils.parseColor(colorStyle.get("leftcolor").toString()));
            }
            
            if(colorStyle.containsKey("rightcolor")) {
                tvOk.setTextColor(AppUtils.parseColor(colorStyle.get("rightcolor").toString()));
            }
        }
        
        // The message is rendered as HTML.
        mTitle.setText(Html.fromHtml(msg));
        tvOk.setText(okText);
        tvCancel.setText(cancelText);
        tvOk.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // When ClickGuard refuses the click, nothing runs and the dialog stays open;
                // otherwise the callback runs before dismiss.
                if(ClickGuard.isClickAllowed()){
                    if(okCallback!=null){
                        okCallback.onResult();
                    }
                    dialog.dismiss();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(ClickGuard.isClickAllowed()){
                    if(cancelCallback!=null) {
                        cancelCallback.onResult();
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * An empty msg, btn1 or btn2 hides that view. Only the third button is always visible; with an
     * empty btn3 it keeps its layout text. It is the only button given a listener here, and that
     * listener only closes the dialog.
     */
    public static Dialog showThreeButtonDialog(Context mContext, String msg, String btn1, String btn2, String btn3){
        final Dialog dialog = new BaseDialog(mContext, BaseDialog.THEME_DIALOG_NOTITLE) {
            @Override
            protected int mWidth() {
                return DorvavanApp.dm.widthPixels;
            }
            @Override
            protected int mHeight() {
                return 0;
            }
            @Override
            protected int mGravity() {
                return Gravity.BOTTOM;
            }
        };
        dialog.setContentView(AppResourceIds.Layout.dialog_three_btn_view);
        dialog.show();

        TextView mTitle = ((TextView)dialog.findViewById(AppResourceIds.Id.top_title_tv));
        if(ValidateUtils.isEmpty(msg)){
            mTitle.setVisibility(View.GONE);
        }else {
            mTitle.setText(Html.fromHtml(msg));
        }

        Button oneBtn = (Button)dialog.findViewById(AppResourceIds.Id.one_btn);
        if(ValidateUtils.isEmpty(btn1)){
            oneBtn.setVisibility(View.GONE);
        }else {
            oneBtn.setText(btn1);
        }
        Button twoBtn = (Button)dialog.findViewById(AppResourceIds.Id.two_btn);
        if(ValidateUtils.isEmpty(btn2)){
            twoBtn.setVisibility(View.GONE);
        }else {
            twoBtn.setText(btn2);
        }
        Button threeBtn = (Button)dialog.findViewById(AppResourceIds.Id.three_btn);
        if(!ValidateUtils.isEmpty(btn3)){
            threeBtn.setText(btn3);
        }
        threeBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Fills the dialog with one button per map in assets, separated by dividers, then shows it at
     * 80% of screen width. Keys read: icon, words, background, size, padding, margin, color.
     * Returns the buttons keyed by their words.
     */
    public static Map<String, Button> buildItemsDialog(Activity mActivity, Dialog dialog, List<Map<String, Object>> assets, int scrollViewHeight){
        dialog.setContentView(AppResourceIds.Layout.dialog_items);
        LinearLayout.LayoutParams btnParam;
        int iconResId, resBgId, textColor;
        String btnMsg;
        // size, padding and margin carry over: a missing key reuses the previous item's value,
        // e.g. item 0 with size 16 and item 1 without gives both 16.
        int textSize = 20;  //默认为20
        int padding = AppUtils.getDimen(AppResourceIds.Dimen.dp20); //默认为20
        int linePadding = AppUtils.getDimen(AppResourceIds.Dimen.dp20);
        final LinearLayout.LayoutParams mainSvParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout llyt = (LinearLayout)dialog.findViewById(AppResourceIds.Id.llytItems);
        ScrollView mainSv = (ScrollView)dialog.findViewById(AppResourceIds.Id.main_sv);
        // Any value below 0 keeps the scroll view at wrap_content; 0 or more fixes its height in
        // pixels.
        if(scrollViewHeight > -1) {
            mainSvParam.height = scrollViewHeight;
        }
        mainSv.setLayoutParams(mainSvParam);
        Map<String, Button> dialogBtns = new HashMap<>();
        for(int i=0; i<assets.size(); i++){
            Map<String, Object> asset = assets.get(i);
            iconResId = NumberUtils.parseInteger(asset.get("icon"), -1);
            btnMsg = (String)asset.get("words");
            resBgId = NumberUtils.parseInteger(asset.get("background"), 0);
            textSize = NumberUtils.parseInteger(asset.get("size"), textSize);
            padding = NumberUtils.parseInteger(asset.get("padding"), padding);
            linePadding = NumberUtils.parseInteger(asset.get("margin"), linePadding);
            // Items with an icon use DrawableCenterButton and are left-aligned; items without one
            // are centered plain Buttons.
            Button tv = iconResId == -1 ? new Button(mActivity) : new DrawableCenterButton(mActivity);
            // The default and any given color are color resource ids, resolved through getColor
            // below.
            textColor = NumberUtils.parseInteger(asset.get("color"), AppResourceIds.Color._494949);
            mainSv.setLayoutParams(mainSvParam);

            btnParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(btnParam);
            tv.setText(btnMsg);
            tv.setTextColor(mActivity.getResources().getColor(textColor));
            // Given without a unit, so the size is in sp.
            tv.setTextSize(textSize);
            // Padding is applied to top and bottom only.
            tv.setPadding(0, padding, 0, padding);
            tv.setGravity(iconResId == -1 ? Gravity.CENTER : Gravity.LEFT);
            // With no "background" key this passes 0, which sets no background.
            tv.setBackgroundResource(resBgId);
            if(iconResId != -1){
                tv.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
                tv.setCompoundDrawablePadding((int) mActivity.getResources().getDimension(AppResourceIds.Dimen.dp15));
            }
            llyt.addView(tv);

            // No divider after the last item. Each divider is 1dp high and inset by the margin
            // value on both sides.
            if(i < assets.size() -1) {
                View divider = new View(mActivity);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int)mActivity.getResources().getDimension(AppResourceIds.Dimen.dp1));
                lp1.setMargins(linePadding, 0, linePadding, 0);
                divider.setLayoutParams(lp1);
                divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
                llyt.addView(divider);
            }
            // The tag holds the item's position in assets.
            tv.setTag(i);
            // Items with the same words share a key, so the later button replaces the earlier one
            // in the map.
            dialogBtns.put(btnMsg, tv);
        }
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(DorvavanApp.dm.widthPixels * 0.8);
        dialog.getWindow().setAttributes(lp);
        return dialogBtns;
    }
}
