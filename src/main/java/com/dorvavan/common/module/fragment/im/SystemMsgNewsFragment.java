/*
 * Shows a paged news list from ApiRequests2.findNewsPage and opens a detail screen when a row is
 * tapped. onCreateView builds the list in init, registers a music broadcast receiver and starts
 * the first load. Pull-down reloads page 1 and pull-up fetches the next one, and each response
 * decides whether pull-up stays enabled. Row taps go through newsClick, which maps the item's type
 * to an activity and copies the item's fields into the intent. onDestroy releases the music player
 * controller and unregisters the receiver.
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
import com.dorvavan.common.module.activity.UeNewsPhotoActivity;
import com.dorvavan.common.module.activity.UeNewsWebActivity;
import com.dorvavan.common.module.adpter.UeNewsListAdapter;
import com.dorvavan.common.vo.ImageBean;
import com.dorvavan.common.widget.refresh.PullToRefreshBase;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests2;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.LoginCallback;
import unnamed.MusicPlayerController;

public class SystemMsgNewsFragment extends BaseFragment {
    private ListView mListView;
    protected PullToRefreshListView mPullToRefreshListView;
    protected DorvavanBaseAdapter<JSONObject> mAdapter;
    /**
     * Page last requested: reset to 1 on refresh, raised before a load-more and lowered back if it
     * fails.
     */
    protected int pageNum = 1;
    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(AppResourceIds.Layout.fram_sys_news_layout, null);
        init();
        IntentFilter iFilter = new IntentFilter("MUSIC_CHANGE_BROADCAST_BROADCASTRECEIVER");
        // Registered here and unregistered in onDestroy; the receiver touches mAdapter, so init
        // must run first.
        getActivity().registerReceiver(musicReceiver, iFilter);
        loadData(true);

        return view;
    }

    private void init() {
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(AppResourceIds.Id.pull_lv);
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(new ColorDrawable(AppUtils.getColor(AppResourceIds.Color._e0e0e0)));
        mListView.setDividerHeight(1);
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setCacheColorHint(0);
        // A transparent selector hides the default press highlight.
        mListView.setSelector(new ColorDrawable(0));
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        // Taps reach newsClick with the item at the reported adapter position.
        mAdapter.setOnItemClickListener(new DorvavanBaseAdapter.CusOnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                JSONObject jo = mAdapter.getItem(position);
                newsClick(v, jo);
            }
        });
    }

    protected DorvavanBaseAdapter<JSONObject> getAdapter() {
        return new UeNewsListAdapter(getActivity(), this, 1);
    }

    /**
     * Reads the fields with optString and optInt, so a missing key gives "" or 0 rather than an
     * exception, and a type of "" matches no branch, so the tap does nothing. "article" opens the
     * web screen with the url as http_url, "pic" opens the photo screen with the pictures as
     * ImageBean entries, and any other type is ignored.
     */
    protected void newsClick(View v, JSONObject jo) {
        String type = jo.optString("type");
        int itemCode = jo.optInt("id");
        String title = jo.optString("title");
        String desc = jo.optString("desc");
        String url = jo.optString("url");
        String coverPicLink = jo.optString("coverPicLink");
        int count = jo.optInt("commentCount");
        if (type.equals("article")) {//图文
            Intent intent = new Intent(getActivity(), UeNewsWebActivity.class);
            intent.putExtra("coverPicLink", coverPicLink);
            intent.putExtra("title", title);
            intent.putExtra("desc", desc);
            intent.putExtra("count", count);
            intent.putExtra("itemCode", itemCode);
            intent.putExtra("http_url", url);
            startActivity(intent);
        } else if (type.equals("music")) {
            //音乐条目在此不做处理
        } else if (type.equals("pic")) {//图集
            // Each element of picList becomes an ImageBean of its id, desc and link, in array
            // order; a missing or empty picList still opens the screen with an empty list.
            JSONArray picList = jo.optJSONArray("picList");
            ArrayList<ImageBean> imglist = new ArrayList<ImageBean>();
            if (picList != null && picList.length() > 0) {
                for (int i = 0; i < picList.length(); i++) {
                    JSONObject picjo = picList.optJSONObject(i);
                    int id = picjo.optInt("id");
                    String desc2 = picjo.optString("desc");
                    String link = picjo.optString("link");
                    imglist.add(new ImageBean(id, desc2, link));
                }
            }
            Intent intent = new Intent(getActivity(), UeNewsPhotoActivity.class);
            intent.putExtra("itemCode", itemCode);
            intent.putExtra("title", title);
            intent.putExtra("coverPicLink", coverPicLink);
            intent.putExtra("desc", desc);
            intent.putExtra("count", count);
            intent.putExtra("imglist", imglist);
            intent.putExtra("http_url", jo.optString("url"));
            startActivity(intent);
        }
    }

    public void onRefreshComplete() {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    protected void loadData(final boolean refresh) {
        if (refresh) {
            loading.showLoading(getActivity());
            pageNum = 1;
        } else {
            pageNum++;
        }
        ApiRequests2.findNewsPage(getActivity(), pageNum, new LoginCallback(getActivity()) {

            @Override
            public void onSuccess(Response response, JSONObject json) {
                int status = json.optInt("resCode");
                if (status == 0) {
                    // Pull-up stays on only while pages remain: page 2 of 5 keeps it on and page 5
                    // of 5 turns it off.
                    if (pageNum < json.optInt("pgTotalPageNum")) {
                        mPullToRefreshListView.setPullLoadEnabled(true);
                    } else {
                        mPullToRefreshListView.setPullLoadEnabled(false);
                    }
                    ArrayList<JSONObject> list = new ArrayList<>();
                    JSONArray objs = json.optJSONArray("pgResultList");
                    // Only a missing array stops here; an empty array still reaches setList, so a
                    // refresh with no rows empties the list.
                    if (objs == null) {
                        return;
                    }
                    for (int i = 0; i < objs.length(); i++) {
                        list.add(objs.optJSONObject(i));
                    }
                    if (refresh) {
                        mAdapter.setList(list);
                    } else {
                        mAdapter.addAll(list);
                    }
                } else {
                    // Undo the increment so a retry asks for the same page: page 3 is requested
                    // and fails, and pageNum goes back to 2.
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
                if (loading != null) {
                    loading.dismiss();
                }
                // Ends both pull animations so the gesture that started this load is released.
                RefreshComplete();
            }
        });
    }

    public void RefreshComplete() {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }

    //监听音乐播放状态变化，刷新列表
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Only musicusemode 1 redraws the rows; other values and intents without the extra are
            // ignored.
            if (intent != null && intent.hasExtra("musicusemode")) {
                int musicusemode = intent.getIntExtra("musicusemode", -1);
                if (musicusemode == 1) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller returned by MusicPlayerController.getInstance(); the receiver
        // field is cleared after unregistering, so a repeated call skips it.
        MusicPlayerController.getInstance().release();
        if (musicReceiver != null) {
            getActivity().unregisterReceiver(musicReceiver);
        }
        musicReceiver = null;
    }
}
