/*
 * Shows grouped contacts in an expandable pull-to-refresh list. The mode field chooses the request
 * parameters and the "groupMode" extra sent to other screens: -1 gives 4, 0 gives 2, and any other
 * value gives 1. Data loads when the view is created, on pull-down, on a user-change broadcast,
 * and when a launched screen returns result 2. Tapping a contact opens its detail screen and
 * remembers its group and child index, so a returned remark (result 3) can be written into that
 * cached row without a reload. A title-bar menu leads to group management and group messaging;
 * these and the header search row hand the current list over through ContactsCache.
 */
package com.dorvavan.market.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.common.widget.refresh.PullToRefreshBase;
import com.dorvavan.common.widget.refresh.PullToRefreshListViewEx;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.record.ContactsDetailActivity;
import com.dorvavan.market.activity.record.ContactsGroupActivity;
import com.dorvavan.market.activity.record.ContactsSearchActivity;
import com.dorvavan.market.activity.user.ContactsGroupSendMesActivity;
import com.dorvavan.market.adapter.ContactsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.ContactsCache;
import unnamed.LoginCallback;

public class ContactsFragment extends BaseFragment {

    private PullToRefreshListViewEx mPullToRefreshListView;
    private ExpandableListView mExpandableListView;
    private ContactsAdapter mAdapter;
    private int mode;
    /**
     * These indexes are set on each child tap and read when result 3 comes back; before any tap
     * both are 0.
     */
    private int groupIndex, childIndex;
    protected View moreParent;
    /**
     * Every id here gets clickListener in init. The search row is absent because it lives in the
     * separately inflated header and is wired in buildHead.
     */
    protected int[] ids = {R.id.back_iv, R.id.right_tv, R.id.contacts_more_parent_rl, R.id.contacts_group_manage_btn, R.id.contacts_group_message_btn};

    /**
     * The empty constructor the system uses to recreate this fragment; mode falls back to -1.
     */
    public ContactsFragment() {
        this(-1);
    }

    public ContactsFragment(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the hosting activity here and unregistered in onDestroy;
        // the two calls must stay paired.
        IntentFilter filter = new IntentFilter("DORVAVAN_PATIENT_USER_CHANGE_BROADCASTRECEIVER");
        getActivity().registerReceiver(ucReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(ucReceiver);
        super.onDestroy();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fram_contacts, null);
        init();
        // The list reloads with the indicator each time the view is created, not only on first
        // creation.
        loadData(true, true);
        return root;
    }

    private void init() {
        // The back arrow is shown only when a mode was given; it stays hidden for mode -1.
        if (mode != -1) {
            root.findViewById(R.id.back_iv).setVisibility(View.VISIBLE);
        }
        moreParent = root.findViewById(R.id.contacts_more_parent_rl);
        mPullToRefreshListView = (PullToRefreshListViewEx) root.findViewById(R.id.contacts_list_plv);
        // Only pull-down refresh is enabled, so the pull-up callback below is left empty.
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // The refreshable view is cast to ExpandableListView, so the layout must host one or this
        // throws ClassCastException.
        mExpandableListView = (ExpandableListView) mPullToRefreshListView.getRefreshableView();
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setDivider(new ColorDrawable(AppUtils.getColor(R.color._e5e5e5)));
        mExpandableListView.setDividerHeight(1);

        mExpandableListView.addHeaderView(buildHead(), null, false);
        mExpandableListView.addFooterView(AppUtils.createSpacer(getActivity()), null, false);
        mExpandableListView.setFooterDividersEnabled(false);
        mExpandableListView.setHeaderDividersEnabled(false);

        mAdapter = new ContactsAdapter(getActivity(), this);
        mExpandableListView.setAdapter(mAdapter);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the default expand and collapse behaviour in place.
                return false;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                JSONObject group = (JSONObject) mAdapter.getGroup(groupPosition);
                JSONObject child = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
                intent.putExtra("groupId", group.optInt("id"));
                // Each child row must carry a "user" object; optJSONObject returns null when it is
                // absent.
                intent.putExtra("patientId", child.optJSONObject("user").optInt("id"));
                intent.putExtra("groupName", group.optString("name"));
                // For example, mode -1 sends 4, mode 0 sends 2, and mode 5 sends 1.
                if (mode == -1)
                    intent.putExtra("groupMode", 4);
                else
                    intent.putExtra("groupMode", mode == 0 ? 2 : 1);
                intent.putExtra("json", child.toString());
                // This is started through the hosting activity, so the result is delivered to the
                // activity's onActivityResult. The menu actions below use the fragment's own
                // startActivityForResult instead.
                getActivity().startActivityForResult(intent, 1);

                // Stored after launching so that result 3 knows which cached row to update.
                groupIndex = groupPosition;
                childIndex = childPosition;
                return false;
            }
        });
        for (int i = 0; i < ids.length; i++) {
            root.findViewById(ids[i]).setOnClickListener(clickListener);
        }
    }

    /**
     * Loads the groups and their contacts, replacing all adapter rows. The indicator shows only
     * when both flags are true. Mode -1 sends AppConfig.selectedIndex, groupMode 4 and userType
     * -1. Mode 0 sends AppConfig.selectedPosition, groupMode 2 and userType 1. Any other mode
     * sends selectedIndex, groupMode 1 and userType 1.
     */
    protected void loadData(boolean refresh, boolean showLoading) {
        int userType = 1;
        int groupMode;
        int selectedId;
        if (refresh && showLoading) {
            loading.showLoading(getActivity());
        }
        if (mode == -1) {
            selectedId = AppConfig.selectedIndex;
            groupMode = 4;
            userType = -1;
        } else {
            int patientType = mode == 0 ? 2 : 1;
            selectedId = mode == 0 ? AppConfig.selectedPosition : AppConfig.selectedIndex;
            groupMode = patientType;
        }
        ApiRequests.findGroupUser(getActivity(), selectedId, groupMode, userType, new LoginCallback(getActivity()) {


            @Override
            public void onSuccess(Response response, JSONObject res) {
                super.onSuccess(response, res);

                int resCode = res.optInt("resCode");
                if (resCode == 0) {
                    ArrayList<JSONObject> datas = new ArrayList<>();

                    JSONArray array = res.optJSONArray("pgResultList");
                    // A null array gives an empty list, so setList clears the rows; an empty array
                    // does the same through the loop.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.optJSONObject(i));
                        }
                    }
                    mAdapter.setList(datas);

                } else
                    handleStatus(resCode, res.optString("resMsg"));

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either outcome and ends both pull directions before hiding the
                // indicator.
                onRefreshComplete();

                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ClickGuard gates every action below, including the back arrow.
            if (ClickGuard.isClickAllowed()) {
                int i = v.getId();
                if (i == R.id.back_iv) {
                    getActivity().finish();

                } else if (i == R.id.right_tv) {
                    // isShown is true only when the menu and all its ancestors are visible, so the
                    // right button toggles the menu open or closed.
                    moreParent.setVisibility(moreParent.isShown() ? View.GONE : View.VISIBLE);
                } else if (i == R.id.contacts_more_parent_rl) {
                    // Tapping the menu's own container closes it.
                    moreParent.setVisibility(View.GONE);
                } else if (i == R.id.contacts_group_manage_btn) {
                    moreParent.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), ContactsGroupActivity.class);
                    if (mode == -1) {
                        intent.putExtra("groupMode", 4);
                    } else
                        intent.putExtra("groupMode", mode == 0 ? 2 : 1);
                    startActivityForResult(intent, 1);

                } else if (i == R.id.contacts_group_message_btn) {
                    moreParent.setVisibility(View.GONE);
                    // The adapter's current list is cached before launching, so the messaging
                    // screen works on exactly the rows shown here.
                    ContactsCache.setSendList(mAdapter.getList(), false);
                    Intent intent = new Intent(getActivity(), ContactsGroupSendMesActivity.class);
                    if (mode == -1) {
                        intent.putExtra("recordContacts", false);
                        intent.putExtra("groupMode", 4);
                    } else {
                        intent.putExtra("recordContacts", true);
                        intent.putExtra("groupMode", mode == 0 ? 2 : 1);
                    }
                    startActivityForResult(intent, 1);
                } else if (i == R.id.contacts_search_rl) {
                    ContactsCache.setSearchList(mAdapter.getList());
                    Intent intent = new Intent(getActivity(), ContactsSearchActivity.class);
                    if (mode == -1) {
                        intent.putExtra("recordContacts", false);
                        intent.putExtra("groupMode", 4);
                    } else {
                        intent.putExtra("recordContacts", true);
                        intent.putExtra("groupMode", mode == 0 ? 2 : 1);
                    }
                    getActivity().startActivityForResult(intent, 1);
                }
            }
        }
    };

    private BroadcastReceiver ucReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads on a user change, but shows the indicator only when the fragment is visible;
            // a hidden fragment refreshes silently.
            loadData(true, isVisible());
        }
    };

    private View buildHead() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.v_contacts_head, null);
        view.findViewById(R.id.contacts_search_rl).setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored: 2 reloads, 3 applies an edited remark, and 8 closes the hosting
        // activity.
        if (resultCode == 2)
            loadData(true, true);
        else if (resultCode == 3) {
            if (data != null) {
                String remark = data.getStringExtra("remark");
                // Writes the remark into the JSON object the adapter holds, using the indexes from
                // the last child tap; a null data intent skips the update.
                JSONObject json = (JSONObject) mAdapter.getChild(groupIndex, childIndex);
                try {
                    json.put("remark", remark);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 8)
            getActivity().finish();
    }

    /**
     * Ends both the pull-down and pull-up states; only pull-down is enabled in init.
     */
    public void onRefreshComplete() {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }

}
