/*
 * Fetches a paged list of JSON items with ApiRequests2.findShows, shows it in a pull-to-refresh
 * list, and keeps each item's comment count in step with a broadcast. onCreateView builds the list
 * and starts the first load. Pull-down reloads page 1 and pull-up asks for the next page, and each
 * response decides whether pull-up stays enabled. pageNum is shared between loadData and its
 * callback, so a failed page request steps it back. The receiver registered in onCreate patches
 * one item in place and is unregistered in onDestroy.
 */
package com.dorvavan.common.module.fragment.im;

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
import android.widget.ListView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.common.module.adpter.UeFindListAdapter;
import com.dorvavan.common.widget.refresh.PullToRefreshBase;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests2;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.LoginCallback;

public class SystemMsgDynamicFragment extends BaseFragment {
    private PullToRefreshListView mPullToRefreshListView;
    protected ListView mListView;
    private DorvavanBaseAdapter<JSONObject> findListAdapter = null;
    /**
     * The page last requested: 1 after a refresh, raised before each load-more request and lowered
     * again if that request fails.
     */
    protected int pageNum = 1;
    protected View root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("COMMENT_CHANGE_BROADCAST_BROADCASTRECEIVER");
        getActivity().registerReceiver(receiver2, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(AppResourceIds.Layout.fram_sys_dynamic_layout , null);
        mPullToRefreshListView = (PullToRefreshListView) root.findViewById(AppResourceIds.Id.find_pull_list_lv);
        // Pull-up starts disabled and is turned on by a response only when more pages exist.
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false, false);
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setCacheColorHint(0);
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(AppUtils.getDimen(AppResourceIds.Dimen.dp4));
        // Non-selectable spacers above and below the rows; they count as list rows, so ListView
        // positions run one ahead of adapter positions.
        mListView.addHeaderView(AppUtils.createSpacer(getActivity()), null, false);
        mListView.addFooterView(AppUtils.createSpacer(getActivity()), null, false);
        findListAdapter = getAdapter();
        mListView.setAdapter(findListAdapter);
        // The first load runs as a refresh and keeps any rows already in the adapter until the
        // response replaces them.
        loadData(true, false);

        return root;
    }
    public void RefreshComplete() {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }
    protected DorvavanBaseAdapter<JSONObject> getAdapter() {
        return new UeFindListAdapter(getActivity(), this);
    }

    /**
     * refresh resets to page 1 and shows the loading indicator. clear only matters together with
     * refresh and empties the adapter before the request; calls in this class pass false, so old
     * rows stay until new ones arrive.
     */
    protected void loadData(final boolean refresh, final boolean clear) {
        if (refresh) {
            loading.showLoading(getActivity());
            pageNum = 1;
            if (clear) {
                findListAdapter.clear();
            }
        } else {
            pageNum++;
        }

        //拉去几种动态
        ApiRequests2.findShows(getActivity(), 1, -1, pageNum, new LoginCallback(getActivity()) {
            @Override
            public void onSuccess(Response response, JSONObject json) {
                int status = json.optInt("resCode");
                if (status == 0) {
                    // Pull-up stays on only while pages remain: page 1 of 3 enables it and page 3
                    // of 3 disables it. A missing total reads as 0, which disables it.
                    if (pageNum < json.optInt("pgTotalPageNum")) {
                        mPullToRefreshListView.setPullLoadEnabled(true);
                    } else {
                        mPullToRefreshListView.setPullLoadEnabled(false);
                    }

                    JSONArray list = json.optJSONArray("pgResultList");
                    // An empty or missing list leaves the adapter as it is, even on a refresh.
                    if (list == null || list.length() <= 0) {
                        return;
                    }
                    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
                    for (int i = 0; i < list.length(); i++) {
                        jsonList.add(list.optJSONObject(i));
                    }
                    // A refresh replaces all rows; a load-more appends the new page after them.
                    if (refresh) {
                        findListAdapter.setList(jsonList);
                    } else {
                        findListAdapter.addAll(jsonList);
                    }
                } else {
                    // Undo the increment so the next pull-up asks for the same page again: 2
                    // becomes 3 for the request and goes back to 2 here.
                    if (!refresh) {
                        pageNum--;
                    }
                    handleStatus(status, json.optString("resMsg"));
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                if (!refresh) {
                    pageNum--;
                }
            }

            @Override
            public void onFinish() {
                // Both pull states are completed here, so whichever gesture started the load is
                // released.
                if (loading != null) {
                    loading.dismiss();
                }
                RefreshComplete();
            }
        });
    }

    protected BroadcastReceiver receiver2 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("COMMENT_CHANGE_BROADCAST_BROADCASTRECEIVER".equals(action)) {
                Bundle extras = intent.getExtras();
                int count = extras.getInt("count");
                // position indexes the adapter's item list, and a missing extra gives -1, so the
                // broadcast is ignored. Otherwise count is written into that item's commentNum and
                // the list is redrawn.
                int position = extras.getInt("position", -1);
                if (findListAdapter != null && position > -1) {
                    JSONObject find = findListAdapter.getItem(position);
                    try {
                        find.put("commentNum", count);
                        findListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {

                    }
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the field is cleared afterwards, so a second
        // call skips the unregister.
        if (receiver2 != null) {
            getActivity().unregisterReceiver(receiver2);
        }
        receiver2 = null;
    }
}
