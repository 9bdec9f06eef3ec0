/*
 * Shows the doctors of one clinic in a pull-to-refresh list and lets the user tick doctors,
 * starting from the selection passed to the constructor. initDone sets up the list spacing and
 * adapter, hands the preselected doctors to the adapter, wires the tap that toggles a doctor, then
 * calls loadData. loadData fetches the clinic's doctors and replaces the adapter rows with the
 * returned JSON objects. getCheckList reads the current selection back from the adapter.
 */
package com.dorvavan.market.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.entity.Doctor;
import com.dorvavan.common.module.fragment.PullViewBaseFragment;
import com.dorvavan.market.R;
import com.dorvavan.market.adapter.ServiceSupportDoctorAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.LoginCallback;

public class ClinicDoctorListFragment extends PullViewBaseFragment {
    /**
     * Empty default kept when the no-argument constructor is used; the two-argument constructor
     * replaces it with the caller's list reference.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();
    private ServiceSupportDoctorAdapter mAdapter;
    private int clinicId;

    public ClinicDoctorListFragment() {
    }

    public ClinicDoctorListFragment(int clinicId, ArrayList<Doctor> doctors) {
        this.clinicId = clinicId;
        this.doctors = doctors;
    }

    /**
     * mAdapter is assigned only in initDone, so calling this before initDone throws
     * NullPointerException.
     */
    public ArrayList<Doctor> getCheckList() {
        return mAdapter.getCheckList();
    }

    @Override
    protected void initDone() {
        // ColorDrawable(0) is fully transparent, so rows are separated by a 5dp gap rather than a
        // visible line.
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(AppUtils.getDimen(R.dimen.dp5));
        mListView.addHeaderView(AppUtils.createSpacer(getActivity()), null, false);
        mListView.addFooterView(AppUtils.createSpacer(getActivity(), AppUtils.getDimen(R.dimen.dp55)), null, false);

        mAdapter = new ServiceSupportDoctorAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);
        // The selection is handed over before any rows are loaded.
        mAdapter.setCheckList(doctors);

        // This is the adapter's own click listener, and its position goes straight to getItem with
        // no header offset.
        mAdapter.setOnItemClickListener(new DorvavanBaseAdapter.CusOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                try {
                    JSONObject json = mAdapter.getItem(position);
                    Doctor doctor = new Doctor(json, 1);

                    // A doctor without a hospital list gets a one-element list holding its own
                    // hospital as a JSON string, e.g. id 7 and name "A" give
                    // ["{\"id\":7,\"name\":\"A\"}"].
                    JSONObject object = new JSONObject();
                    object.put("id", doctor.getHospitalId());
                    object.put("name", doctor.getHospitalName());
                    if (doctor.getHospitalList() == null) {
                        List<String> list = new ArrayList<>();
                        list.add(object.toString());
                        doctor.setHospitalList(list);
                    }
                    // The toggle is followed by notifyDataSetChanged so the rows redraw with the
                    // new selection.
                    mAdapter.dealCheck(doctor);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loadData(true);
    }

    @Override
    protected int getPullViewId() {
        return R.id.common_list_plv;
    }

    @Override
    protected int getViewResource() {
        return R.layout.v_common_listview;
    }

    @Override
    protected void loadData(boolean refresh) {
        loading.showLoading(getActivity());
        ApiRequests2.findDoctorsByClinic(getActivity(), -1, clinicId, new LoginCallback(getActivity()) {
            @Override
            public void onSuccess(Response response, JSONObject res) {
                int resCode = res.optInt("resCode");
                if (resCode == 0) {
                    // A missing or empty array leaves the list empty, so setList clears the rows.
                    JSONArray array = res.optJSONArray("pgResultList");
                    ArrayList list = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optJSONObject(i));
                        }
                    }
                    mAdapter.setList(list);
                } else {
                    // On a non-zero resCode the current rows are kept and the server message goes
                    // to handleStatus.
                    handleStatus(resCode, res.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so the refresh spinner and loading
                // indicator are always stopped.
                onRefreshComplete();
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }
}
