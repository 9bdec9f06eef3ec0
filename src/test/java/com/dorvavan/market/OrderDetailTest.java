/*
 * Checks the order detail screen and the schedule calendar against a fresh backend per test. The
 * detail screen is opened directly with an order id after WorkTab.open. Messages are sent through
 * the editor's send action, deleted by long press and a confirm dialog, and resent after a
 * server-side failure. Taps on the hospital, record and patient rows are checked through the
 * intents they start. The calendar test moves one order into next month, reads day cells by
 * binding the calendar's adapter, and follows today's cell into the day's order tabs.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvavan.market.activity.orders.DoctorOrdersDetailActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersListOnTimeActivity;
import com.dorvavan.market.fragment.orders.OrdersOnTimerFinishListFragment;
import com.dorvavan.market.fragment.orders.OrdersOnTimerUnfinishListFragment;

import java.util.Arrays;
import java.util.Calendar;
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
import backend.BackendState;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Logged in, the detail of an order as a list row of the clinic table opens it. */
    private static Activity detail(long orderId) throws Exception {
        FragmentActivity home = WorkTab.open();
        // Starts the detail screen directly instead of tapping a list row, with the id passed as a
        // long extra.
        Intent i = new Intent(home, DoctorOrdersDetailActivity.class).putExtra("orderid", orderId).putExtra("mode", 0);
        Activity detail = AppDriver.open(i);
        JobDriver.settle();
        return detail;
    }

    private List<JSONObject> messages() {
        // Type 3 comments on order 1003 are its messages; this helper is fixed to 1003 whatever
        // order a test opens.
        return server.state().where("comments", c -> c.optInt("type") == 3 && c.optLong("refId") == 1003);
    }

    private static void send(Activity detail, String text) throws Exception {
        EditText et = (EditText) detail.findViewById(R.id.orders_detail_add_message_et);
        et.setText(text);
        // Fires the keyboard's send action, so no button is tapped.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
    }

    @Test
    public void detailShowsTheOrderAndAMessageIsAddedAndDeleted() throws Exception {
        Activity detail = detail(1003);
        List<String> shown = AppDriver.texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("消化内科专家门诊", "￥200", "已关联病历", "注意事项：请空腹前来",
                "就医地点：北京协和医院", "张伟", "张伟消化病诊所", "王芳", "女", "李娜儿科工作室", "如有需要可转李娜儿科工作室",
                "慢性胃炎复查", "预约编号:1003", "张医生，复查需要空腹吗？", "需要空腹，早上八点前到。")));

        send(detail, "请按时来复诊");
        // Two seeded messages plus the new one make 3.
        assertEquals(3, messages().size());
        ViewGroup board = (ViewGroup) detail.findViewById(R.id.orders_detail_leave_message_layout_ll);
        // The newest message is drawn first, at child 0.
        View mine = board.getChildAt(0);
        assertEquals("请按时来复诊", ((TextView) mine.findViewById(R.id.leave_doctor_message_tv)).getText().toString());

        // A long press only asks for confirmation; the confirm tap is what deletes, bringing both
        // the server count and the drawn board back to 2.
        mine.performLongClick();
        WorkTab.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok_tv));
        assertEquals(2, messages().size());
        assertEquals(2, board.getChildCount());
        assertFalse(AppDriver.texts(detail).contains("请按时来复诊"));

        // the hospital page, the linked record, the patient's phone
        WorkTab.click(detail.findViewById(R.id.orders_detail_hospital_layout_rl));
        Intent hospital = AppDriver.nextStarted(detail);
        // The hospital row opens a page whose address, passed in the http_url extra, carries
        // hospital id 701.
        assertEquals(server.baseUrl() + "pages/hospital?id=701", hospital.getStringExtra("http_url"));
        WorkTab.click(detail.findViewById(R.id.orders_detail_top_btn));
        // The -1 default tells a missing recordId apart from the linked record 1101.
        assertEquals(1101, AppDriver.nextStarted(detail).getIntExtra("recordId", -1));
        WorkTab.click(detail.findViewById(R.id.orders_patient_layout_main_rl));
        // The patient row opens a dialog, and its phone entry starts the dial intent.
        WorkTab.click(ShadowDialog.getLatestDialog().findViewById(R.id.tel_tv));
        Intent dial = AppDriver.nextStarted(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000011", dial.getDataString());
    }

    @Test
    public void aMessageThatFailedCanBeSentAgain() throws Exception {
        Activity detail = detail(1003);
        // Removing the order's JSON object from the table makes the server reject the message, and
        // the toast shows the server's error text.
        JSONObject order = server.state().find("orders", 1003);
        server.state().table("orders").remove(order);
        send(detail, "请按时来复诊");
        assertEquals("数据不存在或已删除", ShadowToast.getTextOfLatestToast());
        // Putting the same object back makes the order whole again, so the unchanged text is
        // accepted: 2 + 1 = 3, which also shows that the failed send stored nothing.
        server.state().table("orders").add(order);
        send(detail, "请按时来复诊");
        assertEquals(3, messages().size());
        // the same text once more is refused as a repeat
        send(detail, "请按时来复诊");
        // A third send with the same text is refused with a repeat toast, and the count stays at
        // 3.
        assertEquals("请不要重复提交!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, messages().size());
    }

    /** The calendar cell of that day of the shown month ("今天" for today), bound as the grid draws it. */
    private static View day(Activity calendar, String label) {
        RecyclerView grid = (RecyclerView) calendar.findViewById(R.id.m_time_main_rv);
        // The unchecked cast lets the test call createViewHolder and bindViewHolder with a plain
        // ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Every position gets a fresh holder of view type 0, so each cell is bound as the
            // adapter binds it whether or not it is on screen; the first cell whose day text
            // matches wins, and null comes back when none does.
            RecyclerView.ViewHolder h = a.createViewHolder(grid, 0);
            a.bindViewHolder(h, i);
            if (label.equals(((TextView) h.itemView.findViewById(R.id.m_timer_day_tv)).getText().toString())) return h.itemView;
        }
        return null;
    }

    private static String desc(View cell) {
        TextView d = (TextView) cell.findViewById(R.id.m_timer_desc_tv);
        // A hidden description counts as empty, so a day with no orders reads as an empty string
        // rather than leftover text.
        return d.getVisibility() == View.VISIBLE ? d.getText().toString() : "";
    }

    @Test
    public void calendarShowsTheScheduleAndADayOpensItsOrders() throws Exception {
        // 1004 scheduled on the 10th of next month
        Calendar next = Calendar.getInstance();
        // Day 10 exists in every month, so adding a month afterwards never clamps it; hour 10
        // keeps the time inside that day.
        next.set(Calendar.DAY_OF_MONTH, 10);
        next.set(Calendar.HOUR_OF_DAY, 10);
        next.add(Calendar.MONTH, 1);
        BackendState.put(server.state().find("orders", 1004), "scheduleTime", next.getTimeInMillis());

        FragmentActivity home = WorkTab.open();
        Intent toCalendar = WorkTab.tile(home, "paibanguan&0");
        Activity calendar = AppDriver.open(toCalendar);
        JobDriver.settle();
        // today: 1005 still to serve, 1008 done; today's patients listed below the calendar
        assertEquals("2人", desc(day(calendar, "今天")));
        assertEquals(Arrays.asList(1005L), WorkTab.ids(calendar.getWindow().getDecorView()));

        WorkTab.click(calendar.findViewById(R.id.m_time_next_iv));
        // Next month's 10th shows the one order, 1004, that was moved there above.
        assertEquals("1人", desc(day(calendar, "10")));
        // Going back to the current month keeps the today cell findable before it is tapped.
        WorkTab.click(calendar.findViewById(R.id.m_time_previous_iv));

        day(calendar, "今天").performClick();
        Intent toDay = AppDriver.nextStarted(calendar);
        assertEquals(DoctorOrdersListOnTimeActivity.class.getName(), toDay.getComponent().getClassName());
        FragmentActivity onDay = (FragmentActivity) AppDriver.open(toDay);
        JobDriver.settle();
        assertEquals(Arrays.asList(1005L), WorkTab.ids(WorkTab.fragment(onDay, OrdersOnTimerUnfinishListFragment.class)));
        WorkTab.click(onDay.findViewById(R.id.orders_title_timer_plan_btn));
        // The plan button switches to the finished tab, which holds only 1008.
        assertEquals(Arrays.asList(1008L), WorkTab.ids(WorkTab.fragment(onDay, OrdersOnTimerFinishListFragment.class)));
        // back on the first tab its rows are still there
        WorkTab.click(onDay.findViewById(R.id.orders_title_orders_btn));
        assertEquals(Arrays.asList(1005L), WorkTab.ids(WorkTab.fragment(onDay, OrdersOnTimerUnfinishListFragment.class)));
    }
}
