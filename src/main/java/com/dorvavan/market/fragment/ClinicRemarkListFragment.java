/*
 * Lists the remarks of one clinic and lets the user tick remarks, add a new one through a dialog
 * opened from the list header, and delete one by long press after a confirmation. initDone builds
 * the header, attaches the adapter with the preselected remarks, and wires the tap and long-press
 * listeners before the first load. The load, save and delete requests each show the shared loading
 * indicator and dismiss it in onFinish. A successful save reloads the whole list. A successful
 * delete removes the row and its selection locally without reloading.
 */
package com.dorvavan.market.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.module.entity.Remark;
import com.dorvavan.common.module.fragment.PullViewBaseFragment;
import com.dorvavan.market.R;
import com.dorvavan.market.adapter.ServiceSupportRemarkAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.DialogFactory;
import unnamed.LoginCallback;
import unnamed.ResultCallback;
import unnamed.SetPriceDialog;
import unnamed.ValidateUtils;

public class ClinicRemarkListFragment extends PullViewBaseFragment {
    /**
     * Empty default for the no-argument constructor; otherwise it is replaced by the caller's list
     * reference and handed to the adapter as the starting selection.
     */
    private ArrayList<Remark> remarks = new ArrayList<>();
    private ServiceSupportRemarkAdapter mAdapter;
    private int clinicId;

    public ClinicRemarkListFragment() {
    }

    public ClinicRemarkListFragment(int clinicId, ArrayList<Remark> remarks) {
        this.clinicId = clinicId;
        this.remarks = remarks;
    }

    public ArrayList<Remark> getCheckList() {
        return mAdapter.getCheckList();
    }

    @Override
    protected void initDone() {
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(AppUtils.getDimen(R.dimen.dp5));
        // The header is the add button and is not selectable; it takes list position 0.
        mListView.addHeaderView(buildHeadView(), null, false);
        mListView.addFooterView(AppUtils.createSpacer(getActivity(), AppUtils.getDimen(R.dimen.dp55)), null, false);

        mAdapter = new ServiceSupportRemarkAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);
        mAdapter.setCheckList(remarks);

        // list positions are shifted by one because of the header view
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the first remark delivers position 1 and reads adapter item
                // 0.
                JSONObject json = mAdapter.getItem(position - 1);
                // Builds a Remark from the row JSON and toggles it in the adapter's selection,
                // then redraws.
                Remark remark = new Remark(json, 2);
                mAdapter.dealCheck(remark);
                mAdapter.notifyDataSetChanged();
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on position 3 reads item 2 and passes index 2 on, so the same
                // adapter row is removed after deletion.
                JSONObject remark = mAdapter.getItem(position - 1);
                delRemark(remark.optInt("id"), remark.optString("title"), position - 1);
                // Returning true consumes the long press, so the tap listener does not also toggle
                // the remark.
                return true;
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

    /**
     * Builds the header: a LinearLayout, padded 5dp on the top and sides, that holds a full-width
     * image button opening the add-remark dialog.
     */
    private View buildHeadView() {
        ImageView view = new ImageView(getActivity());
        // The outer layout uses AbsListView.LayoutParams because it becomes a direct child of the
        // ListView, which requires that type.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout parent = new LinearLayout(getActivity());
        parent.setLayoutParams(params);
        parent.setBackgroundResource(R.color.main_background);
        int padding = AppUtils.getDimen(R.dimen.dp5);
        parent.setPadding(padding, padding, padding, 0);
        view.setBackgroundResource(R.drawable.btn_background_white_corner);
        view.setImageResource(R.drawable.btn_add_nav);
        view.setScaleType(ImageView.ScaleType.CENTER);

        // The padding variable is reused; the image itself gets 20dp on every side around its
        // centred icon.
        padding = AppUtils.getDimen(R.dimen.dp20);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(params1);
        view.setOnClickListener(headViewClickListener);

        parent.addView(view);
        return parent;
    }

    /**
     * Saves a new remark for this clinic; on success it reloads the whole list instead of
     * inserting a row, so the new entry comes from the server.
     */
    private void addRemark(String title, String content) {
        loading.showLoading(getActivity());
        ApiRequests.saveRemark(getActivity(), title, content, clinicId, new LoginCallback(getActivity()) {
            @Override
            public void onSuccess(Response response, JSONObject res) {
                int resCode = res.optInt("resCode");
                if (resCode == 0) {
                    loadData(true);
                } else {
                    handleStatus(resCode, res.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }

    /**
     * Shows an OK/Cancel dialog with the remark title inserted into the message; the delete
     * request is sent only from the OK callback.
     */
    private void delRemark(final int remarkId, String title, final int position) {
        String remark = String.format(AppUtils.getString(R.string.str_clinic_remark_del), title);
        DialogFactory.showOkCancelDialog(getActivity(), remark, "删除", "取消", new ResultCallback() {
            @Override
            public void onResult(Object... result) {
                loading.showLoading(getActivity());
                ApiRequests.deleteRemark(getActivity(), remarkId, new LoginCallback(getActivity()) {
                    @Override
                    public void onSuccess(Response response, JSONObject res) {
                        int resCode = res.optInt("resCode");
                        if (resCode == 0) {
                            // Removes the row at the captured index and drops the remark id from
                            // the selection, keeping both in step without a reload.
                            mAdapter.delete(position);
                            mAdapter.delCheck(remarkId);
                        } else {
                            handleStatus(resCode, res.optString("resMsg"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * Opens the add-remark dialog when ClickGuard allows the click; the OK button saves and closes
     * only when both fields pass validation, otherwise the dialog stays open.
     */
    private View.OnClickListener headViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickGuard.isClickAllowed()) {
                final Dialog dialog = SetPriceDialog.createRemarkDialog(getActivity());
                TextView btnOk = (TextView) dialog.findViewById(R.id.ok_btn);
                final EditText et_content = (EditText) dialog.findViewById(R.id.content_et);
                final EditText et_title = (EditText) dialog.findViewById(R.id.title_et);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (validateInputs(et_title, et_content)) {
                            // Title and content are trimmed after validation, just before they are
                            // sent.
                            String title = et_title.getText().toString().trim();
                            String content = et_content.getText().toString().trim();
                            addRemark(title, content);
                            dialog.dismiss();
                        }
                    }
                });
            }
        }

        // The && short-circuits, so the content is checked only after the title passes.
        private boolean validateInputs(EditText et_title, EditText et_content) {
            return !ValidateUtils.checkEmpty(et_title, "请填写服务备注标题")
                    && !ValidateUtils.checkEmpty(et_content, "请填写服务备注内容");
        }
    };

    /**
     * Same flow as the doctor list: a missing or empty array clears the rows, and a non-zero
     * resCode keeps them and reports through handleStatus.
     */
    @Override
    protected void loadData(boolean refresh) {
        loading.showLoading(getActivity());
        ApiRequests.findRemarkList(getActivity(), clinicId, new LoginCallback(getActivity()) {
            @Override
            public void onSuccess(Response response, JSONObject res) {
                int resCode = res.optInt("resCode");
                if (resCode == 0) {
                    JSONArray array = res.optJSONArray("pgResultList");
                    ArrayList list = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optJSONObject(i));
                        }
                    }
                    mAdapter.setList(list);
                } else {
                    handleStatus(resCode, res.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                // Runs after both outcomes, ending the pull-to-refresh state and hiding the
                // indicator if it still exists.
                onRefreshComplete();
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }

}
