/*
 * Helpers for reaching parts of the Work tab and of the screens it opens. open and work give the
 * home activity and its Work fragment. tile finds a tile by its string tag, taps it and returns
 * the intent it starts. pullList, rows, row and ids read a screen's pull-to-refresh list through
 * its adapter, so the tests see the JSON objects the server returned rather than the drawn views.
 * fragment looks up a fragment's root view by exact class, one level into child fragments.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.dorvavan.common.widget.refresh.PullToRefreshListView;
import com.dorvavan.market.fragment.WorkFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Steps the Work-tab and order tests share besides JobDriver's: a tile's intent, list rows by order id. */
class WorkTab {

    /** Launch, log in as the seeded doctor (user 31) and show the Work tab. */
    static FragmentActivity open() throws Exception {
        // The cast requires the home screen to be a FragmentActivity.
        return (FragmentActivity) JobDriver.home();
    }

    static WorkFragment work(FragmentActivity home) {
        // Only top-level fragments are searched. The result is null when no WorkFragment is
        // attached, and callers use it directly.
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkFragment) return (WorkFragment) f;
        }
        return null;
    }

    /** Taps the Work tab's tile "code&type" (type 0 the clinic table, 1 the doctor's) and returns what it starts. */
    static Intent tile(FragmentActivity home, String tag) throws Exception {
        // Tiles carry string tags such as "order&0", and the assertion message names the tag that
        // was not found.
        View tile = work(home).getView().findViewWithTag(tag);
        assertNotNull(tag, tile);
        JobDriver.click(tile);
        // The result is the intent the tap started, as AppDriver.nextStarted reports it.
        return AppDriver.nextStarted(home);
    }

    /** A tap, then the replies. */
    static void click(View view) throws Exception {
        JobDriver.click(view);
        JobDriver.settle();
    }

    /** The list (a PullToRefreshListView) inside the given view. */
    static PullToRefreshListView pullList(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.common_list_plv);
    }

    /** The rows the list's adapter holds, as the server sent them. */
    static List<JSONObject> rows(View root) {
        ListView list = pullList(root).getRefreshableView();
        List<JSONObject> out = new ArrayList<>();
        // The adapter may include headers, so items that are not JSONObjects are skipped rather
        // than counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof JSONObject) out.add((JSONObject) item);
        }
        return out;
    }

    /** The fragment of exactly this class that the activity holds, or one of its fragments does. */
    static View fragment(FragmentActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matching is by exact class, so subclasses never match. Only one level of child
            // fragments is searched, and the first match in manager order wins.
            if (f.getClass() == type) return f.getView();
            for (android.support.v4.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child.getClass() == type) return child.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row the list draws for the order with this id. */
    static View row(View root, long id) {
        ListView list = pullList(root).getRefreshableView();
        android.widget.ListAdapter a = list.getAdapter();
        // The header wrapper is removed so that index i counts data rows only. Every remaining
        // item must be a JSONObject.
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // With a null convertView the adapter builds a fresh row view for the item; it is not
            // the view already on screen.
            if (((JSONObject) a.getItem(i)).optLong("id") == id) return a.getView(i, null, list);
        }
        throw new AssertionError("no row " + id);
    }

    static List<Long> ids(View root) {
        List<Long> out = new ArrayList<>();
        // optLong yields 0 for a row that has no id.
        for (JSONObject o : rows(root)) out.add(o.optLong("id"));
        return out;
    }
}
