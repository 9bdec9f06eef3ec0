/*
 * Exercises the clinic management screens against a fresh backend for each test. It covers the
 * doctor groups tile, adding and deleting a service, choosing the supporting doctors and remarks
 * for a service, and the checks that stop a save when required input is missing. Each test drives
 * the UI through taps and dialogs, then checks both the screen texts and the rows the backend
 * stored, read through its state.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvavan.market.activity.clinic.ServiceSupportChooseActivity;
import com.dorvavan.market.dialog.ServiceTypeChooseDialog;
import com.dorvavan.market.fragment.ClinicRemarkListFragment;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import dorvavan.wheel.widget.WheelView;

/** The clinic's doctors, its services and who supports them. */
@RunWith(RobolectricTestRunner.class)
public class ClinicServicesTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // A new server per test, so rows changed by one test do not carry into the next.
        server = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private JSONObject row(String table, long id) {
        // Returns the row as the backend holds it now, after whatever changes the UI made.
        return server.state().find(table, id);
    }

    @Test
    public void doctorsTileListsGroupsAndMovesADoctor() throws Exception {
        // The tile argument is the home tile's key as the app names it.
        Activity doctors = JobDriver.tile(JobDriver.home(), "mangerRole&0");
        assertTrue(AppDriver.texts(doctors).containsAll(Arrays.asList("全部医生", "专家组")));
        Taps.tapText(doctors, "专家组");
        JobDriver.settle();
        Taps.longPressText(doctors, "王强");
        // The long press opens a group picker; choosing the all-doctors entry moves the doctor
        // into that group.
        Activity groups = JobDriver.openNext(doctors);
        Taps.tapText(groups, "全部医生");
        JobDriver.settle();
        // Row 202 of clinicDoctors is the pressed doctor's row, and group 301 is the group picked
        // above.
        assertEquals(301, row("clinicDoctors", 202).optInt("groupId"));
        JobDriver.click(groups.findViewById(R.id.back_iv));
        Taps.returnResult(groups, doctors);
        List<String> texts = AppDriver.texts(doctors);
        // Relies on view order in texts: the group's count is the text shown right after its
        // label, and it reads 2 after the move.
        assertEquals(texts.toString(), "2", texts.get(texts.indexOf("全部医生") + 1));
    }

    @Test
    public void servicesTileAddsAndDeletesAService() throws Exception {
        Activity list = JobDriver.tile(JobDriver.home(), "mangerWork&0");
        assertTrue(AppDriver.texts(list).contains("上门推拿"));
        JobDriver.click(list.findViewById(R.id.right_tv));
        Activity edit = JobDriver.openNext(list);
        JobDriver.click(edit.findViewById(R.id.cs_choose_type_ll));
        Dialog types = ShadowDialog.getLatestDialog();
        ((WheelView) types.findViewById(R.id.id_province)).setCurrentItem(2);
        JobDriver.click(types.findViewById(R.id.ok_tv));
        ((EditText) edit.findViewById(R.id.cs_custom_name_ev)).setText("电话随访");
        JobDriver.click(edit.findViewById(R.id.right_tv));
        JobDriver.settle();
        // A finishing editor means the save went through; returnResult then feeds the editor's
        // result back to the list.
        assertTrue(edit.isFinishing());
        Taps.returnResult(edit, list);
        assertTrue(AppDriver.texts(list).contains("电话随访"));
        assertEquals(3, server.state().first("services", x -> x.optString("name").equals("电话随访")).optInt("type"));

        Taps.longPressText(list, "上门推拿");
        // The long press opens a menu dialog. Its second button is pressed, and then the
        // confirmation.
        JobDriver.clickInDialog(R.id.two_btn);
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        JobDriver.settle();
        assertFalse(AppDriver.texts(list).contains("上门推拿"));
        // Deletion only sets deleteFlag to 1; the row itself stays in the table.
        assertEquals(1, row("services", 502).optInt("deleteFlag"));
    }

    @Test
    public void supportersChosenForAServiceAreSaved() throws Exception {
        Activity list = JobDriver.tile(JobDriver.home(), "mangerWork&0");
        Taps.tapText(list, "上门推拿");
        Activity support = JobDriver.openNext(list);
        JobDriver.click(support.findViewById(R.id.v_support_choose_rl));
        Activity choose = JobDriver.openNext(support);
        Taps.tapText(choose, "王强");
        JobDriver.click(choose.findViewById(R.id.sc_remark_layout_ll));
        JobDriver.settle();
        // The existing remark is deleted by long press and confirm. Row 602 later shows deleteFlag
        // 1 rather than disappearing.
        Taps.longPressText(choose, "夜间门诊");
        JobDriver.clickInDialog(R.id.confirm_ok_tv);
        JobDriver.settle();
        ListView rows = WorkTab.pullList(WorkTab.fragment((FragmentActivity) choose, ClinicRemarkListFragment.class)).getRefreshableView();
        // The first child of the list's first row opens the dialog for a new remark with title and
        // content fields.
        JobDriver.click(((ViewGroup) rows.getChildAt(0)).getChildAt(0));
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.title_et)).setText("午间门诊");
        ((EditText) add.findViewById(R.id.content_et)).setText("工作日 12:00-14:00");
        JobDriver.click(add.findViewById(R.id.ok_btn));
        JobDriver.settle();
        assertFalse(AppDriver.texts(choose).contains("夜间门诊"));
        Taps.tapText(choose, "午间门诊");
        JobDriver.click(choose.findViewById(R.id.sc_save_dcbtn));
        Taps.returnResult(choose, support);
        assertTrue(AppDriver.texts(support).containsAll(Arrays.asList("王强", "午间门诊")));
        JobDriver.click(support.findViewById(R.id.right_tv));
        JobDriver.settle();
        assertTrue(support.isFinishing());
        // Doctor id 33 is the doctor tapped above. It is a different number from the clinicDoctors
        // row id 202 used in the first test.
        assertNotNull(server.state().first("serviceDoctors", h -> h.optLong("clinicServiceId") == 502 && h.optLong("doctorId") == 33));
        JSONObject remark = server.state().first("remarks", x -> x.optString("title").equals("午间门诊"));
        // The new remark's id is assigned by the backend, so the remark is found by its title
        // first.
        assertNotNull(server.state().first("serviceRemarks", h -> h.optLong("clinicServiceId") == 502 && h.optLong("remarkId") == remark.optLong("id")));
        assertEquals(1, row("remarks", 602).optInt("deleteFlag"));
    }

    @Test
    public void nothingIsSavedWithoutTypeNameOrSupporter() throws Exception {
        Activity list = JobDriver.tile(JobDriver.home(), "mangerWork&0");
        JobDriver.click(list.findViewById(R.id.right_tv));
        Activity edit = JobDriver.openNext(list);
        // Saving with no type chosen shows the type dialog instead of saving.
        JobDriver.click(edit.findViewById(R.id.right_tv));
        Dialog types = ShadowDialog.getLatestDialog();
        assertTrue(types instanceof ServiceTypeChooseDialog);
        JobDriver.click(types.findViewById(R.id.ok_tv));
        EditText name = (EditText) edit.findViewById(R.id.cs_custom_name_ev);
        // A single space counts as empty: the name error appears and the editor stays open.
        name.setText(" ");
        JobDriver.click(edit.findViewById(R.id.right_tv));
        JobDriver.settle();
        assertEquals("填写详细服务名称", String.valueOf(name.getError()));
        assertFalse(edit.isFinishing());
        // The table still holds the three seeded services, so nothing was added.
        assertEquals(3, server.state().table("services").size());

        Taps.tapText(list, "上门推拿");
        Activity support = JobDriver.openNext(list);
        JobDriver.click(support.findViewById(R.id.right_tv));
        // Saving a service with no supporter starts the supporter chooser instead of finishing the
        // screen.
        assertEquals(ServiceSupportChooseActivity.class.getName(), AppDriver.nextStarted(support).getComponent().getClassName());
        assertFalse(support.isFinishing());
    }
}
