/*
 * Helpers that act on whatever on-screen view shows a given text. find walks the window's view
 * tree depth-first, skipping views that are not visible, and returns the first TextView whose full
 * text matches. The tap and long-press helpers then climb from that view to the first ancestor
 * that handles the gesture. If they reach a list row first, they fire the list's item handler
 * instead. returnResult passes a finished screen's result code and data to its caller, then waits
 * for the replies.
 */
package com.dorvavan.market;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Steps besides JobDriver's: tapping or long-pressing what shows a text, handing a result back. */
class Taps {

    /** Taps the button or list row showing text, as a user's tap after the double-tap guard. */
    static void tapText(Activity screen, String text) throws Exception {
        View v = find(screen, text);
        Thread.sleep(120);
        // The climb stops at the view whose parent is an AdapterView, which is the row. The text
        // must therefore sit inside a clickable view or inside a list row.
        for (; !(v.getParent() instanceof AdapterView); v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        // The position comes from the row view and the id from the adapter, the same arguments the
        // list passes on a real tap.
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the view or list row showing text. */
    static void longPressText(Activity screen, String text) {
        View v = find(screen, text);
        for (; !(v.getParent() instanceof AdapterView); v = (View) v.getParent()) {
            if (v.isLongClickable()) {
                v.performLongClick();
                return;
            }
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        // The listener is called directly, so the list must have a long-click listener set.
        list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
    }

    /** Hands the finished screen's result to the screen that started it for a result, as the system would. */
    static void returnResult(Activity from, Activity to) throws Exception {
        ShadowActivity caller = Shadows.shadowOf(to);
        Intent asked = caller.getNextStartedActivityForResult().intent;
        // The result code and data are read from the shadow of the finishing activity, and the
        // caller must have started a screen for a result.
        caller.receiveResult(asked, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
        JobDriver.settle();
    }

    static View find(Activity screen, String text) {
        View v = find(screen.getWindow().getDecorView(), text);
        // The failure message lists every text on the screen, which makes a wrong label easy to
        // spot.
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(screen));
        return v;
    }

    private static View find(View view, String text) {
        // A hidden or gone view is skipped along with its whole subtree, so text that is not on
        // screen never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only an exact full-text match counts, and the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
