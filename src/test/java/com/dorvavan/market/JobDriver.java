package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Steps the job tests share: log in to the home screen, open a Work tile, read list rows. */
class JobDriver {

    /** From the launcher: logs the seeded doctor in and shows the Work tab. */
    static Activity home() throws Exception {
        Activity login = AppDriver.open(AppDriver.nextStarted(AppDriver.launch()));
        ((EditText) login.findViewById(R.id.login_account_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("doctor123");
        click(login.findViewById(R.id.login_btn));
        Activity home = AppDriver.open(AppDriver.nextStarted(login));
        click(home.findViewById(R.id.home_work_layout_rl));
        settle();
        return home;
    }

    /** Taps the Work tab's tile with the given tag ("code&0" for the clinic's tiles) and opens what it starts. */
    static Activity tile(Activity home, String tag) throws Exception {
        click(home.getWindow().getDecorView().findViewWithTag(tag));
        return openNext(home);
    }

    static Activity openNext(Activity from) throws Exception {
        Activity next = AppDriver.open(AppDriver.nextStarted(from));
        settle();
        return next;
    }

    /** The screen of this intent, opened and then re-created by the system, as after a rotation. */
    static Activity recreated(Intent intent) throws Exception {
        Activity screen = AppDriver.build(intent).setup().recreate().get();
        settle();
        return screen;
    }

    /** A tap, as a user's that comes well after the previous one (the app's double-tap guard lets it through). */
    static void click(View v) {
        try {
            java.lang.reflect.Field last = unnamed.ClickGuard.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** Lets replies arrive and the screen lay itself out (the clock moves on too). */
    static void settle() throws Exception {
        AppDriver.settle();
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The row the list shows for adapter position i, bound as the screen binds it. */
    static View row(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        return adapter.getView(first + i, null, list);
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of every row of the list. */
    static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) collect(row(list, i), out);
        return out;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view of the latest dialog. */
    static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(id));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    static Intent lastStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The texts of the rows the list has drawn (its laid-out children), not only its adapter's data. */
    static List<String> drawnTexts(ListView list) {
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }
}
