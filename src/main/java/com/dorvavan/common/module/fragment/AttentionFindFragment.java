/*
 * Shows a pull-to-refresh list of posts fetched page by page from the find-shows API, filtered by
 * a type and an optional creator id kept in the fragment arguments. The base class calls initDone
 * once the list view exists; it builds the adapter and starts a fresh load, and later pull
 * gestures call loadData with true or false. Each load moves pageNumber first and restores it if
 * the request fails or the server reports an error. The response decides whether scroll loading
 * stays on and whether the empty text shows.
 */
package com.dorvavan.common.module.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.module.adpter.UeFindListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.LoginCallback;

public class AttentionFindFragment extends PullViewBaseFragment {

    private UeFindListAdapter mAdapter = null;
    /**
     * creator -1 means no creator filter; type stays 1 until onCreate reads the argument.
     */
    private int creator = -1;
    private int type = 1;

    public AttentionFindFragment() {
    }

    /**
     * The type and the creator are kept in the arguments, so a fragment the system re-creates
     * lists the same posts.
     */
    public AttentionFindFragment(int type) {
        setArguments(new Bundle());
        getArguments().putInt("type", type);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back what the constructor and setCreator stored; creator falls back to -1 when
        // setCreator was never called.
        this.type = getArguments().getInt("type");
        this.creator = getArguments().getInt("creator", -1);
    }


    @Override
    protected void initDone() {
        this.empty = (TextView) root.findViewById(AppResourceIds.Id.empty_tv);

        mListView.setDivider(new ColorDrawable(AppUtils.getColor(AppResourceIds.Color._e0e0e0)));
        mListView.setDividerHeight(1);
        mAdapter = new UeFindListAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);
        // Type -1 puts the adapter in mode 3, and every other type in mode 0.
        mAdapter.setMode((type == -1) ? 3 : 0);
        mAdapter.setCreator(this.creator);
        loadData(true);
    }


    @Override
    protected int getPullViewId() {
        return AppResourceIds.Id.common_list_plv;
    }

    @Override
    protected int getViewResource() {
        return AppResourceIds.Layout.v_common_listview;
    }

    @Override
    protected void loadData(final boolean fresh) {
        // The old page is kept so a failed or rejected request can undo the change; for example,
        // page 3 asking for page 4 goes back to 3, and the next pull-up asks for 4 again.
        final int previousPage = pageNumber;
        if (fresh) {
            loading.showLoading(getActivity());
            pageNumber = 1;
        } else {
            pageNumber++;
        }

        ApiRequests2.findShows(getActivity(), type, this.creator, pageNumber, new LoginCallback(getActivity()) {
            @Override
            public void onSuccess(Response response, JSONObject jsonObject) {
                super.onSuccess(response, jsonObject);
                int resCode = jsonObject.optInt("resCode");
                if (resCode == 0) {
                    // More pages exist while the current page is below pgTotalPageNum: page 2 of 5
                    // keeps scroll loading on, and page 5 of 5 turns it off.
                    if (pageNumber < jsonObject.optInt("pgTotalPageNum")) {
                        mPullToRefreshListView.setScrollLoadEnabled(true);
                    } else {
                        mPullToRefreshListView.setScrollLoadEnabled(false);
                    }

                    JSONArray posts = jsonObject.optJSONArray("pgResultList");
                    List<JSONObject> list = new ArrayList<JSONObject>();

                    // A missing or empty pgResultList gives an empty list, which still reaches
                    // setList or addAll before the empty-text check below.
                    if (posts != null && posts.length() > 0) {
                        for (int i = 0; i < posts.length(); i++) {
                            list.add(posts.optJSONObject(i));
                        }
                    }

                    // A fresh load hands its list to setList, and a later page hands it to addAll.
                    if (fresh) {
                        mAdapter.setList(list);
                    } else {
                        mAdapter.addAll(list);
                    }

                    if (mAdapter.getCount() > 0) {
                        AttentionFindFragment.this.empty.setVisibility(View.GONE);
                    } else {
                        AttentionFindFragment.this.empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    pageNumber = previousPage;
                    handleStatus(resCode, jsonObject.optString("resMsg"));
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                pageNumber = previousPage;
            }

            @Override
            public void onFinish() {
                // Dismisses the loading indicator and ends both pull states once the request is
                // done.
                super.onFinish();
                if (loading != null) {
                    loading.dismiss();
                }
                onRefreshComplete();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
        // Also stored in the arguments so onCreate restores it when the fragment is re-created;
        // this needs the arguments Bundle set by the int constructor.
        getArguments().putInt("creator", creator);
    }

}
