/*
 * Each public method builds its content view in code: newDialog gives the window, newBody a white
 * padded column with an optional centered title, the add helpers append fields and an OK text, and
 * show sets that column as content and shows it, so every returned dialog is already on screen.
 * Number fields use -1 in both directions: a value below 0 leaves the field blank, and a blank
 * field reads back as -1. Dialogs that set their own listener call the callback first and dismiss
 * after.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.dialog.BaseDialog;

import java.util.ArrayList;

/**
 * Small input dialogs built in code: a day's price and number of places, the base price with its
 * weekdays, a text entry, a name entry and a remark (title and content). Empty price or number
 * fields give -1.
 */
public class SetPriceDialog {

    /**
     * Index i names weekday i + 1, so the first box stands for 1 and the last for 7.
     */
    private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    /**
     * Price and number of places of one day; the callback gets (timer, price, number).
     */
    public static Dialog showPriceDialog(Activity activity, final long timer, int price, int num, final ResultCallback callback) {
        final Dialog dialog = newDialog(activity);
        LinearLayout body = newBody(activity, DateUtil.formatChineseDate(timer));
        final EditText priceEt = addNumberField(activity, body, "价格(元)", price);
        final EditText numEt = addNumberField(activity, body, "数量", num);
        addOkButton(activity, body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time; a blank price with 3 places gives (timer,
                // -1, 3).
                callback.onResult(timer, readNumber(priceEt), readNumber(numEt));
                dialog.dismiss();
            }
        });
        return show(dialog, body);
    }

    /**
     * Base price and number of places and the weekdays (1 Monday .. 7 Sunday) they apply to; the
     * callback gets (price, number, weeks).
     */
    public static Dialog showBasicPriceDialog(Activity activity, String title, int price, int num, ArrayList<Integer> weeks,
                                              final ResultCallback callback) {
        final Dialog dialog = newDialog(activity);
        LinearLayout body = newBody(activity, title);
        final EditText priceEt = addNumberField(activity, body, "价格(元)", price);
        final EditText numEt = addNumberField(activity, body, "数量", num);
        LinearLayout weekRow = new LinearLayout(activity);
        final CheckBox[] weekBoxes = new CheckBox[WEEK_NAMES.length];
        for (int i = 0; i < WEEK_NAMES.length; i++) {
            weekBoxes[i] = new CheckBox(activity);
            weekBoxes[i].setText(WEEK_NAMES[i]);
            // A null weeks list leaves every box unchecked; a list holding 1 and 7 checks only the
            // first and last box.
            weekBoxes[i].setChecked(weeks != null && weeks.contains(i + 1));
            // Width 0 with weight 1 gives the seven boxes equal shares of the row.
            weekRow.addView(weekBoxes[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        body.addView(weekRow);
        addOkButton(activity, body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked boxes are collected in box order, so the list is ascending, e.g. the
                // second and sixth box give [2, 6]; no box checked gives an empty list, never
                // null.
                ArrayList<Integer> chosen = new ArrayList<>();
                for (int i = 0; i < weekBoxes.length; i++) {
                    if (weekBoxes[i].isChecked()) {
                        chosen.add(i + 1);
                    }
                }
                callback.onResult(readNumber(priceEt), readNumber(numEt), chosen);
                dialog.dismiss();
            }
        });
        return show(dialog, body);
    }

    /**
     * A multi-line text entry (content_et) with an OK button (ok_btn) for the caller to handle.
     */
    public static Dialog showEditDialog(Activity activity) {
        Dialog dialog = newDialog(activity);
        LinearLayout body = newBody(activity, "服务流程");
        addTextField(activity, body, AppResourceIds.Id.content_et, "请填写服务流程", 5);
        // No click listener is set, so pressing OK does nothing, not even dismiss, until the
        // caller adds one.
        addOkButton(activity, body);
        return show(dialog, body);
    }

    /**
     * A one-line entry holding text; OK with a non-empty entry gives it to the callback, which
     * closes the dialog when done.
     */
    public static Dialog show(Activity activity, String title, String text, final ResultCallback callback) {
        Dialog dialog = newDialog(activity);
        LinearLayout body = newBody(activity, title);
        final EditText textEt = addTextField(activity, body, AppResourceIds.Id.content_et, "请输入名称", 1);
        textEt.setText(text);
        addOkButton(activity, body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkEmpty reports the entry empty the callback is skipped and the dialog
                // stays open; otherwise the trimmed text is passed, so "  Room A " arrives as
                // "Room A".
                if (!ValidateUtils.checkEmpty(textEt, "请输入名称")) {
                    callback.onResult(textEt.getText().toString().trim());
                }
            }
        });
        return show(dialog, body);
    }

    /**
     * A remark entry: title (title_et), content (content_et) and an OK button (ok_btn) for the
     * caller to handle.
     */
    public static Dialog createRemarkDialog(Activity activity) {
        Dialog dialog = newDialog(activity);
        LinearLayout body = newBody(activity, "新增备注");
        addTextField(activity, body, AppResourceIds.Id.title_et, "标题", 1);
        addTextField(activity, body, AppResourceIds.Id.content_et, "内容", 4);
        // As in showEditDialog, OK gets no listener here.
        addOkButton(activity, body);
        return show(dialog, body);
    }

    private static Dialog newDialog(Activity activity) {
        return new BaseDialog(activity, BaseDialog.THEME_DIALOG_NOTITLE) {
            @Override
            protected int mWidth() {
                // The width is 85% of the screen width truncated to int, e.g. 1080 px gives 918.
                return (int) (DorvavanApp.dm.widthPixels * 0.85);
            }

            @Override
            protected int mHeight() {
                return 0;
            }
        };
    }

    private static LinearLayout newBody(Activity activity, String title) {
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        int padding = AppUtils.getDimen(AppResourceIds.Dimen.dp10);
        body.setPadding(padding, padding, padding, padding);
        // An empty title adds no title view, so the first field sits at the top of the column.
        if (!ValidateUtils.isEmpty(title)) {
            TextView titleTv = new TextView(activity);
            titleTv.setText(title);
            titleTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._494949));
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setPadding(0, 0, 0, padding);
            body.addView(titleTv);
        }
        return body;
    }

    private static EditText addTextField(Activity activity, LinearLayout body, int id, String hint, int lines) {
        EditText editText = new EditText(activity);
        editText.setId(id);
        editText.setHint(hint);
        // More than one line gives a field at least that tall with text starting at the top; 1 or
        // less gives a single-line field.
        if (lines > 1) {
            editText.setMinLines(lines);
            editText.setGravity(Gravity.TOP);
        } else {
            editText.setSingleLine(true);
        }
        body.addView(editText);
        return editText;
    }

    private static EditText addNumberField(Activity activity, LinearLayout body, String hint, int value) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Only values of 0 or more are shown; -1 leaves the hint visible, so a field left blank
        // round-trips to -1.
        if (value > -1) {
            editText.setText(String.valueOf(value));
        }
        body.addView(editText);
        return editText;
    }

    private static int readNumber(EditText editText) {
        // Spaces are trimmed before parsing, and -1 is passed as the fallback that callbacks
        // receive for a blank field.
        return NumberUtils.parseInteger(editText.getText().toString().trim(), -1);
    }

    private static TextView addOkButton(Activity activity, LinearLayout body) {
        TextView okBtn = new TextView(activity);
        // The fixed id lets callers of showEditDialog and createRemarkDialog find this view with
        // findViewById on the returned dialog.
        okBtn.setId(AppResourceIds.Id.ok_btn);
        okBtn.setText("确定");
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
        int padding = AppUtils.getDimen(AppResourceIds.Dimen.dp10);
        okBtn.setPadding(padding, padding, padding, padding);
        body.addView(okBtn);
        return okBtn;
    }

    private static Dialog show(Dialog dialog, LinearLayout body) {
        dialog.setContentView(body);
        dialog.show();
        return dialog;
    }
}
