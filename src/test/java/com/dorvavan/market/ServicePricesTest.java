/*
 * Robolectric tests for a supporter's prices and times per location, run against a local backend.
 * The path goes from the home tile "mangerWork&0" to the services list, then the service, the
 * supporter's support screen and the price screen. pricesOf returns both the support screen and
 * the price screen. Prices go back to the support screen through Taps.returnResult, and the
 * service is saved there with right_tv. The tests then read serviceDoctors rows from the server.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A supporter's prices and times per location, saved with the service. */
@RunWith(RobolectricTestRunner.class)
public class ServicePricesTest {
    /**
     * Each test starts its own backend and stops it afterwards.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The services list -> the service -> its supporter's prices and times. */
    private Activity[] pricesOf(Activity list, String service, String supporter) throws Exception {
        Taps.tapText(list, service);
        Activity support = JobDriver.openNext(list);
        Taps.tapText(support, supporter);
        Activity prices = JobDriver.openNext(support);
        // The support screen is returned too, because results and the final save go through it.
        return new Activity[] {support, prices};
    }

    /** Picks a location in the location list the price screen opens. */
    private static void pickLocation(Activity prices, String name) throws Exception {
        JobDriver.click(prices.findViewById(R.id.v_hospital_choose_rl));
        Activity locations = JobDriver.openNext(prices);
        // Before picking, the location list must show its title and both cities.
        assertTrue(AppDriver.texts(locations).containsAll(Arrays.asList("选择就医地点", "北京", "上海")));
        Taps.tapText(locations, name);
        // The chosen location reaches the price screen only through this hand-delivered result.
        Taps.returnResult(locations, prices);
    }

    /** Fills the last dialog's number fields in order and confirms it. */
    private static void fill(Dialog dialog, String... numbers) throws Exception {
        // The dialog body is ok_btn's parent. Only its direct EditText children are filled, in
        // child order. Passing fewer numbers than fields throws ArrayIndexOutOfBoundsException.
        ViewGroup body = (ViewGroup) dialog.findViewById(R.id.ok_btn).getParent();
        for (int i = 0, n = 0; i < body.getChildCount(); i++) {
            if (body.getChildAt(i) instanceof EditText) {
                ((EditText) body.getChildAt(i)).setText(numbers[n++]);
            }
        }
        JobDriver.click(dialog.findViewById(R.id.ok_btn));
    }

    @Test
    public void pricesSetAtANewLocationAreSavedAndComeBack() throws Exception {
        Activity list = JobDriver.tile(JobDriver.home(), "mangerWork&0");
        Activity[] screens = pricesOf(list, "消化内科专家门诊", "张伟");
        Activity prices = screens[1];
        // The price screen opens showing the existing base price of 200.
        assertTrue(AppDriver.texts(prices).contains("基准价格:200"));
        pickLocation(prices, "上海华山医院");
        Taps.tapText(prices, "上海华山医院");
        JobDriver.click(prices.findViewById(R.id.v_base_price_tv));
        Dialog basic = ShadowDialog.getLatestDialog();
        // The body's fourth child holds the weekday check boxes, and all of them are ticked.
        LinearLayout weeks = (LinearLayout) ((ViewGroup) basic.findViewById(R.id.ok_btn).getParent()).getChildAt(3);
        for (int i = 0; i < weeks.getChildCount(); i++) {
            ((CheckBox) weeks.getChildAt(i)).setChecked(true);
        }
        fill(basic, "180", "6");
        // Tapping the day shown as 今天 opens a per-day dialog, which gets 250 and 3.
        Taps.tapText(prices, "今天");
        fill(ShadowDialog.getLatestDialog(), "250", "3");
        JobDriver.click(prices.findViewById(R.id.right_tv));
        Taps.returnResult(prices, screens[0]);
        // The support screen shows the range from the lowest price set to the highest, here 180 to
        // 250.
        assertTrue(AppDriver.texts(screens[0]).contains("￥180 - 250"));
        JobDriver.click(screens[0].findViewById(R.id.right_tv));
        JobDriver.settle();

        JSONObject doctor = server.state().find("serviceDoctors", 801);
        assertEquals(2, doctor.optJSONArray("hospitalList").length());
        Taps.returnResult(screens[0], list);
        // Reopening the screens reads from the server, so seeing base 180 and the day price 250
        // proves both were saved.
        prices = pricesOf(list, "消化内科专家门诊", "张伟")[1];
        Taps.tapText(prices, "上海华山医院");
        JobDriver.settle();
        List<String> texts = AppDriver.texts(prices);
        assertTrue(texts.toString(), texts.contains("基准价格:180") && texts.contains("￥250"));
    }

    @Test
    public void aLocationWithoutBasePriceIsRefusedAndARemovedOneIsNotSaved() throws Exception {
        Activity[] screens = pricesOf(JobDriver.tile(JobDriver.home(), "mangerWork&0"), "消化内科专家门诊", "王强");
        Activity prices = screens[1];
        pickLocation(prices, "上海华山医院");
        // The same location is picked twice, and the last assertion shows only one entry is saved.
        pickLocation(prices, "上海华山医院");
        Taps.tapText(prices, "上海华山医院");
        JobDriver.click(prices.findViewById(R.id.right_tv));
        JobDriver.settle();
        // Saving is refused while a location has no base price, and the price screen stays open.
        assertEquals("请设置基准价格!", ShadowToast.getTextOfLatestToast());
        assertFalse(prices.isFinishing());

        // Long-pressing the location and confirming removes it, after which saving succeeds.
        Taps.longPressText(prices, "上海华山医院");
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        JobDriver.click(prices.findViewById(R.id.right_tv));
        Taps.returnResult(prices, screens[0]);
        JobDriver.click(screens[0].findViewById(R.id.right_tv));
        JobDriver.settle();
        assertEquals(1, server.state().find("serviceDoctors", 802).optJSONArray("hospitalList").length());
    }
}
