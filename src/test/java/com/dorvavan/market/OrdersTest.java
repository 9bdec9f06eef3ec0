package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvavan.market.activity.orders.DoctorOrdersDetailActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersRelatedActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersSearchActivity;
import com.dorvavan.market.fragment.orders.OrdersCancelListFragment;
import com.dorvavan.market.fragment.orders.OrdersFinishListFragment;
import com.dorvavan.market.fragment.orders.OrdersNonPaymentListFragment;
import com.dorvavan.market.fragment.orders.OrdersTimerPlanFragment;
import com.dorvavan.market.fragment.orders.OrdersUnTimerPlanFragment;
import com.dorvavan.market.fragment.orders.OrdersUnfinishListFragment;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.BackendState;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private BackendServer server;

    /**
     * Each test gets its own backend, so orders inserted or changed in one test are gone in the
     * next; only the seeded orders remain.
     */
    @Before
    public void startBackend() throws Exception {
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Work tab -> the clinic table's order tile (mode 0, may schedule). */
    private static FragmentActivity orderList() throws Exception {
        // WorkTab.tile yields the intent the tile starts, and AppDriver.open runs it; settling
        // lets the first tab's list load.
        FragmentActivity orders = (FragmentActivity) AppDriver.open(WorkTab.tile(WorkTab.open(), "order&0"));
        JobDriver.settle();
        return orders;
    }

    /**
     * org.json's optLong and optInt give 0 for a missing key, so the assertions below cannot tell
     * a field cleared to 0 from one removed.
     */
    private JSONObject order(long id) {
        return server.state().find("orders", id);
    }

    @Test
    public void listsByStatusAndSchedulePageAndOpenTheDetail() throws Exception {
        // 11 more unpaid orders in clinic 101, older than the seeded ones: 13 unpaid, two pages
        for (int i = 0; i < 11; i++) {
            // createTime is five days back minus i ms, so the 11 inserted orders are distinct,
            // older than the seeded ones, and each one older than the one before.
            server.state().insert("orders", BackendState.obj("status", 2, "clinicId", 101, "doctorId", 33, "patientId", 12,
                    "clinicServiceId", 501, "productPrice", 150, "createTime", System.currentTimeMillis() - 5 * 86400000L - i));
        }
        FragmentActivity orders = orderList();
        View unpaid = WorkTab.fragment(orders, OrdersNonPaymentListFragment.class);
        // Newest first, so the seeded 1001 and 1002 lead; the first page holds 10 of the 13 unpaid
        // orders.
        assertEquals(Arrays.asList(1001L, 1002L), WorkTab.ids(unpaid).subList(0, 2));
        assertEquals(10, WorkTab.ids(unpaid).size());
        // Loading the next page adds the other 3 (10 + 3 = 13); the set-size check shows the pages
        // do not overlap.
        WorkTab.pullList(unpaid).doPullLoading();
        JobDriver.settle();
        assertEquals(13, new HashSet<>(WorkTab.ids(unpaid)).size());
        assertEquals(13, WorkTab.ids(unpaid).size());

        WorkTab.click(orders.findViewById(R.id.orders_condition_unfinish_ll));
        assertEquals(Arrays.asList(1004L, 1006L, 1003L, 1005L), WorkTab.ids(WorkTab.fragment(orders, OrdersUnfinishListFragment.class)));
        WorkTab.click(orders.findViewById(R.id.orders_condition_done_ll));
        View done = WorkTab.fragment(orders, OrdersFinishListFragment.class);
        assertEquals(Arrays.asList(1008L, 1011L, 1010L, 1009L, 1012L), WorkTab.ids(done));
        WorkTab.click(orders.findViewById(R.id.orders_condition_cancle_ll));
        assertEquals(Arrays.asList(1013L, 1014L), WorkTab.ids(WorkTab.fragment(orders, OrdersCancelListFragment.class)));

        // The schedule view splits the same four unfinished orders: 1004 and 1006 without a time,
        // 1003 and 1005 with one.
        WorkTab.click(orders.findViewById(R.id.orders_title_timer_plan_btn));
        assertEquals(Arrays.asList(1004L, 1006L), WorkTab.ids(WorkTab.fragment(orders, OrdersUnTimerPlanFragment.class)));
        WorkTab.click(orders.findViewById(R.id.orders_condition_timer_plan_ll));
        assertEquals(Arrays.asList(1003L, 1005L), WorkTab.ids(WorkTab.fragment(orders, OrdersTimerPlanFragment.class)));

        // a row shows the order and opens its detail
        View row = WorkTab.row(done, 1008);
        assertEquals("已完成", ((TextView) row.findViewById(R.id.orders_status_tv)).getText().toString());
        assertEquals("王芳", ((TextView) row.findViewById(R.id.orders_patient_name_tv)).getText().toString());
        ListView list = WorkTab.pullList(done).getRefreshableView();
        // The detail intent's orderid is read with a default of -1, so a missing extra fails
        // instead of matching.
        list.performItemClick(row, 1, 0);
        Intent detail = AppDriver.nextStarted(orders);
        assertEquals(DoctorOrdersDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1008L, detail.getLongExtra("orderid", -1));
    }

    @Test
    public void rowActionsScheduleUnscheduleFinishAndCancelAndTheOrderMovesTab() throws Exception {
        FragmentActivity orders = orderList();
        // every tab loaded once; later they show the shared lists as the actions change them
        WorkTab.click(orders.findViewById(R.id.orders_title_timer_plan_btn));
        WorkTab.click(orders.findViewById(R.id.orders_condition_timer_plan_ll));
        WorkTab.click(orders.findViewById(R.id.orders_title_orders_btn));
        WorkTab.click(orders.findViewById(R.id.orders_condition_done_ll));
        WorkTab.click(orders.findViewById(R.id.orders_condition_cancle_ll));
        WorkTab.click(orders.findViewById(R.id.orders_condition_unfinish_ll));
        View unfinished = WorkTab.fragment(orders, OrdersUnfinishListFragment.class);

        // schedule 1004: time from the picker (now), a note
        WorkTab.click(WorkTab.row(unfinished, 1004).findViewById(R.id.orders_timer_plan_btn));
        // The plan dialog is kept in a local, because once the picker is open getLatestDialog
        // returns the picker, not this dialog.
        Dialog plan = ShadowDialog.getLatestDialog();
        WorkTab.click(plan.findViewById(R.id.tp_timer_tv));
        // Confirming the picker without changing it takes the current time, which is why only
        // scheduleTime > 0 is asserted.
        WorkTab.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dtp_ok_btn));
        ((EditText) plan.findViewById(R.id.tp_attention_tv)).setText("请带检查报告");
        WorkTab.click(plan.findViewById(R.id.tp_ok_btn));
        assertTrue(order(1004).optLong("scheduleTime") > 0);
        assertEquals("请带检查报告", order(1004).optString("scheduleTip"));
        assertTrue(((TextView) WorkTab.row(unfinished, 1004).findViewById(R.id.orders_submit_time_iv)).getText().toString().startsWith("确认就诊时间"));

        // cancel the schedule of 1003
        WorkTab.click(WorkTab.row(unfinished, 1003).findViewById(R.id.orders_timer_plan_btn));
        WorkTab.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok_tv));
        assertEquals(0, order(1003).optLong("scheduleTime"));

        // finish 1005
        WorkTab.click(WorkTab.row(unfinished, 1005).findViewById(R.id.orders_bottom_second_btn));
        WorkTab.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok_tv));
        assertEquals(8, order(1005).optInt("status"));

        // cancel 1006 with the first reason
        WorkTab.click(WorkTab.row(unfinished, 1006).findViewById(R.id.orders_top_btn));
        WorkTab.click(ShadowDialog.getLatestDialog().findViewById(R.id.first_btn));
        assertEquals(-1, order(1006).optInt("status"));
        assertEquals("时间冲突，无法按时就诊", order(1006).optString("cancelReason"));

        // contact the patient of 1004: the sheet offers the call and a message
        WorkTab.click(WorkTab.row(unfinished, 1004).findViewById(R.id.orders_bottom_first_btn));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("拨打患者电话", ((TextView) sheet.findViewById(R.id.tel_tv)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.msg_ll).getVisibility());
        // The sheet is dismissed so the tab clicks that follow act on the order screen.
        sheet.dismiss();

        // the finished and cancelled orders left this tab and show under theirs
        assertEquals(Arrays.asList(1004L, 1003L), WorkTab.ids(unfinished));
        WorkTab.click(orders.findViewById(R.id.orders_condition_done_ll));
        // The moved orders lead their new lists: 1005 under done, 1006 under cancelled.
        assertEquals(Arrays.asList(1005L, 1008L, 1011L, 1010L, 1009L, 1012L), WorkTab.ids(WorkTab.fragment(orders, OrdersFinishListFragment.class)));
        WorkTab.click(orders.findViewById(R.id.orders_condition_cancle_ll));
        assertEquals(Arrays.asList(1006L, 1013L, 1014L), WorkTab.ids(WorkTab.fragment(orders, OrdersCancelListFragment.class)));
        WorkTab.click(orders.findViewById(R.id.orders_title_timer_plan_btn));
        // Only 1004 has a time now: 1003 was unscheduled, 1005 finished and 1006 cancelled.
        assertEquals(Arrays.asList(1004L), WorkTab.ids(WorkTab.fragment(orders, OrdersTimerPlanFragment.class)));
        WorkTab.click(orders.findViewById(R.id.orders_condition_un_timer_plan_ll));
        assertEquals(Arrays.asList(1003L), WorkTab.ids(WorkTab.fragment(orders, OrdersUnTimerPlanFragment.class)));
    }

    @Test
    public void cancelWithAnOtherReasonNeedsItsText() throws Exception {
        FragmentActivity orders = orderList();
        View unpaid = WorkTab.fragment(orders, OrdersNonPaymentListFragment.class);
        WorkTab.click(WorkTab.row(unpaid, 1001).findViewById(R.id.orders_top_btn));
        Dialog cancel = ShadowDialog.getLatestDialog();
        // tapping the second row chooses "other"; with no text nothing is sent
        WorkTab.click(cancel.findViewById(R.id.orders_cancel_cause_2_layout_ll));
        assertTrue(((RadioButton) cancel.findViewById(R.id.orders_cancel_cause_2)).isChecked());
        WorkTab.click(cancel.findViewById(R.id.first_btn));
        EditText other = (EditText) cancel.findViewById(R.id.orders_cancel_cause_other_text_tx);
        // With empty text, the field gets an error, the dialog stays open, and the order keeps
        // status 2, so nothing was sent.
        assertEquals("请输入其他原因!", String.valueOf(other.getError()));
        assertTrue(cancel.isShowing());
        assertEquals(2, order(1001).optInt("status"));

        other.setText("患者要求改约");
        WorkTab.click(cancel.findViewById(R.id.first_btn));
        assertEquals(-1, order(1001).optInt("status"));
        assertEquals("患者要求改约", order(1001).optString("cancelReason"));
        // With the fresh backend only the seeded unpaid orders exist, so cancelling 1001 leaves
        // 1002 alone in the list.
        assertEquals(Arrays.asList(1002L), WorkTab.ids(unpaid));
    }

    @Test
    public void searchFindsOrdersByTheGivenNameAndOpensTheRelatedOrders() throws Exception {
        FragmentActivity orders = orderList();
        WorkTab.click(orders.findViewById(R.id.orders_search_btn));
        Intent toSearch = AppDriver.nextStarted(orders);
        assertEquals(DoctorOrdersSearchActivity.class.getName(), toSearch.getComponent().getClassName());
        FragmentActivity search = (FragmentActivity) AppDriver.open(toSearch);
        // the remark the doctor gave patient 11
        EditText keyword = (EditText) search.findViewById(R.id.search_keyword_et);
        keyword.setText("王女士");
        // The send action on the keyboard starts the search; settling lets the results arrive.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JobDriver.settle();
        View root = search.getWindow().getDecorView();
        assertEquals(Arrays.asList(1001L, 1003L, 1008L), WorkTab.ids(root));
        TextView patient = (TextView) WorkTab.row(root, 1003).findViewById(R.id.patient_name_tv);
        // The row shows the patient's name even though the search matched the doctor's remark.
        assertEquals("王芳", patient.getText().toString());

        ListView list = WorkTab.pullList(root).getRefreshableView();
        list.performItemClick(WorkTab.row(root, 1003), 1, 0);
        Intent toRelated = AppDriver.nextStarted(search);
        assertEquals(DoctorOrdersRelatedActivity.class.getName(), toRelated.getComponent().getClassName());
        FragmentActivity related = (FragmentActivity) AppDriver.open(toRelated);
        JobDriver.settle();
        // patient 11's orders of service 501 (every doctor: the clinic table's search)
        assertEquals(Arrays.asList(1001L, 1003L, 1014L, 1008L), WorkTab.ids(related.getWindow().getDecorView()));

        // Re-created, as after a rotation, the screen shows the same orders on top.
        FragmentActivity again = (FragmentActivity) JobDriver.recreated(toRelated);
        // After re-creation the fragment holding the rows is found by its container id, and the
        // order must be unchanged.
        assertEquals(Arrays.asList(1001L, 1003L, 1014L, 1008L),
                WorkTab.ids(again.getSupportFragmentManager().findFragmentById(R.id.v_empty_layout_rl).getView()));
    }
}
