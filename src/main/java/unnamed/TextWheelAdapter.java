/*
 * getItem and getEmptyItem reuse a passed-in TextView or build one with newTextView, then set its
 * text; the subclass's getItemText supplies each item's text, and an empty item is the same kind
 * of view with no text. Observers registered here are kept in one DataSetObservable per adapter.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorvavan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Wheel adapter showing each item as a line of text; subclasses give the texts and their count.
 */
public abstract class TextWheelAdapter implements WheelViewAdapter {

    protected Context context;

    private DataSetObservable observable = new DataSetObservable();

    protected TextWheelAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A convertView that is not a TextView, including null, is replaced by a new view rather
        // than cast.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : newTextView();
        CharSequence text = getItemText(index);
        // A null item text shows as an empty line instead of throwing.
        textView.setText(text == null ? "" : text);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : newTextView();
        textView.setText("");
        return textView;
    }

    private TextView newTextView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // setTextSize(float) takes scaled pixels, so items follow the user's font scale.
        textView.setTextSize(18);
        int padding = AppUtils.getDimen(AppResourceIds.Dimen.dp10);
        textView.setPadding(0, padding, 0, padding);
        textView.setLines(1);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
