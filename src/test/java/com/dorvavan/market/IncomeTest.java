/*
 * Drives the logged-in app from the Work tab into the income screens, against a local backend that
 * is started fresh for each test and stopped after it. The first test checks the tile sums against
 * the seeded orders. It then changes one order's status through the app's own request and reopens
 * the screen to see the sums move. The second test taps from the total tile to the clinic
 * breakdown, then into one doctor's orders, then into a single order.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavan.market.activity.orders.DoctorOrdersDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import unnamed.ApiRequests;
import unnamed.LoginCallback;

/** The income tile, its detail by clinic, doctor and order, and the income chart. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // A new backend per test means the status change made in one test never shows in the other
        // test's seeded sums.
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** A tile's amount and order count. */
    private static List<String> tile(Activity income, int id) {
        LinearLayout tile = (LinearLayout) income.findViewById(id);
        // Child 0 holds the amount and child 2 the order count; child 1 is skipped.
        return Arrays.asList(((TextView) tile.getChildAt(0)).getText().toString(), ((TextView) tile.getChildAt(2)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void incomeTileShowsTheSeededSumsAndAFinishedOrderCounts() throws Exception {
        Activity income = JobDriver.tile(JobDriver.home(), "youyibao&0");
        LinearLayout days = (LinearLayout) income.findViewById(R.id.income_ll); // each day drawn 60dp wide
        // The expected width truncates density to an int before multiplying, so at density 2.0
        // each day child must be 60 * 2 = 120 pixels wide.
        for (int i = 0; i < days.getChildCount(); i++) assertEquals(60 * (int) income.getResources().getDisplayMetrics().density, days.getChildAt(i).getWidth());
        // clinic 101: settled 1008 (200, today), 1009 (180), 1010 (150), 1012 (300); paid 1003-1006
        assertEquals("200.00", ((TextView) income.findViewById(R.id.today_tv)).getText().toString());
        assertEquals(Arrays.asList("1000.00", "订单：4"), tile(income, R.id.undo_ll));
        // The settled total is 200 + 180 + 150 + 300 = 830 over the four settled orders.
        assertEquals(Arrays.asList("830.00", "订单：4"), tile(income, R.id.all_ll));

        // Moves order 1003 to status 8 through the app's request; after that, order 1003 counts as
        // settled today.
        ApiRequests.updateOrderStatus(income, 1003, 8, "", new LoginCallback(income));
        JobDriver.settle();
        // Reopening from the same intent makes the screen fetch the sums again rather than reuse
        // what it drew.
        income = AppDriver.open(income.getIntent());
        JobDriver.settle();
        // Order 1003 carries 200, so today becomes 200 + 200 = 400, the paid tile 1000 - 200 = 800
        // over 4 - 1 = 3 orders, and the settled tile 830 + 200 = 1030 over 4 + 1 = 5.
        assertEquals("400.00", ((TextView) income.findViewById(R.id.today_tv)).getText().toString());
        assertEquals(Arrays.asList("800.00", "订单：3"), tile(income, R.id.undo_ll));
        assertEquals(Arrays.asList("1030.00", "订单：5"), tile(income, R.id.all_ll));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void detailShowsTheClinicByDoctorThenOneDoctorsOrders() throws Exception {
        Activity income = JobDriver.tile(JobDriver.home(), "youyibao&0");
        JobDriver.click(income.findViewById(R.id.all_ll));
        Activity clinic = JobDriver.openNext(income);
        List<String> texts = AppDriver.texts(clinic);
        // The breakdown must add up: the first doctor's 380 is orders 1008 and 1009 (200 + 180),
        // and adding the other doctor's 150 and the 300 row gives the total of 830.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("所有医生总收入", "830.00", "张伟", "380.00", "订单：2",
                "王强", "150.00", "周末专家门诊", "300.00")));
        assertEquals(View.VISIBLE, clinic.findViewById(R.id.v_chart_layout).getVisibility());

        Taps.tapText(clinic, "张伟");
        Activity doctor = JobDriver.openNext(clinic);
        texts = AppDriver.texts(doctor);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("订单编号:1008", "订单编号:1009")));
        Taps.tapText(doctor, "订单编号:1008");
        Intent order = AppDriver.nextStarted(doctor);
        assertEquals(DoctorOrdersDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order id travels as a long extra named orderid; the 0 default is returned only when
        // the extra is missing.
        assertEquals(1008, order.getLongExtra("orderid", 0));
    }
}
