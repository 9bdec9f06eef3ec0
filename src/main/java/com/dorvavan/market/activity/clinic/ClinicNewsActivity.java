/*
 * Shows a paged list of news items for the clinic whose id arrives in the "clinicId" intent extra,
 * and opens each item according to its type. initDone checks the id, sets up the list and its
 * click handlers, then calls loadData(true) for page 1. loadData moves the inherited pageNumber
 * forward before each request and moves it back when a load-more fails. newsClick reads fields
 * from the item's JSON and, by its "type", opens the article screen, plays the first music track,
 * or opens the photo screen.
 */
package com.dorvavan.market.activity.clinic;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.common.module.activity.UeNewsPhotoActivity;
import com.dorvavan.common.module.activity.UeNewsWebActivity;
import com.dorvavan.common.module.adpter.UeNewsListAdapter;
import com.dorvavan.common.vo.ImageBean;
import com.dorvavan.market.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.ClickGuard;
import unnamed.LoginCallback;
import unnamed.MusicPlayerController;
import unnamed.ValidateUtils;

/**
 * 全部资讯
 */

public class ClinicNewsActivity extends PullViewBaseActivity {

    private int clinicId;
    private UeNewsListAdapter mAdapter;

    @Override
    protected void initDone() {
        // -1 is the fallback when the extra is missing. The return keeps the list setup and the
        // first request from running after finish().
        clinicId = getIntent().getIntExtra("clinicId", -1);
        if (clinicId == -1) {
            AppUtils.showToast("诊所ID不存在!");
            finish();
            return;
        }
        // 设置标题
        ((TextView) findViewById(R.id.title_tv)).setText("相关资讯");

        mListView.setDivider(new ColorDrawable(AppUtils.getColor(R.color._e0e0e0))); // set a color
        mListView.setDividerHeight(1); // item divider size
        // The header and footer spacers are added as non-selectable rows around the news rows.
        mListView.addHeaderView(AppUtils.createSpacer(this), null, false);
        mListView.addFooterView(AppUtils.createSpacer(this), null, false);
        mAdapter = new UeNewsListAdapter(this, this);
        mListView.setAdapter(mAdapter);
        // The adapter's own click callback is used here, and its position goes straight to getItem
        // with no header offset subtracted, unlike ListView item clicks.
        mAdapter.setOnItemClickListener(new DorvavanBaseAdapter.CusOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // 跳转界面吧！
                newsClick(v, mAdapter.getItem(position));
            }
        });
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isClickAllowed()) {
                    finish();
                }
            }
        });
        loadData(true);
    }

    /**
     * 资讯item点击
     *
     * @param v
     * @param o
     */
    private void newsClick(View v, JSONObject o) {
        // 有type（文章，照片，音乐）内容，有id编号
        String type = o.optString("type");
        // optString gives an empty string and optInt gives 0 when a key is missing, so a sparse
        // item still opens, just with blank fields.
        int id = o.optInt("id");
        String title = o.optString("title");
        String desc = o.optString("desc");
        String url = o.optString("url");
        String coverPicLink = o.optString("coverPicLink");
        int commentCount = o.optInt("commentCount");

        // An unknown or missing type matches none of the three branches, so the click does
        // nothing.
        if (type.equals("article")) {
            // 点击item进入下一项文章阅读界面
            Intent intent = new Intent(this, UeNewsWebActivity.class);
            intent.putExtra("coverPicLink", coverPicLink);
            intent.putExtra("title", title);
            intent.putExtra("desc", desc);
            intent.putExtra("count", commentCount);
            intent.putExtra("itemCode", id);
            intent.putExtra("http_url", url);
            startActivity(intent);
        } else if (type.equals("music")) {
            JSONArray musicList = o.optJSONArray("musicList");
            // Only the first entry of musicList is played. Nothing happens when the list is absent
            // or empty, or when the first link is blank.
            if (musicList != null && musicList.length() > 0) {
                JSONObject musicObject = musicList.optJSONObject(0);
                String musicLink = musicObject.optString("link");
                if (!ValidateUtils.isEmpty(musicLink)) {
                    // The link is passed to the player with the prefix "2@UEMUSIC@" prepended,
                    // together with the cover and title.
                    MusicPlayerController.getInstance().play(coverPicLink, title, "2@UEMUSIC@" + musicLink, null);
                    // The list is redrawn after playback starts, so the rows can reflect the
                    // player's new state.
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (type.equals("pic")) {
            JSONArray picList = o.optJSONArray("picList");

            // The list is always created, so the photo screen receives an empty list rather than
            // no extra when picList is missing.
            ArrayList<ImageBean> list = new ArrayList<ImageBean>();
            if (picList != null && picList.length() > 0) {
                for (int i = 0; i < picList.length(); i++) {
                    JSONObject picObject = picList.optJSONObject(i);
                    int pId = picObject.optInt("id");
                    String pDesc = picObject.optString("desc");
                    String pLink = picObject.optString("link");
                    list.add(new ImageBean(pId, pDesc, pLink));
                }
            }
            Intent intent = new Intent(this, UeNewsPhotoActivity.class);
            intent.putExtra("itemCode", id);
            intent.putExtra("title", title);
            intent.putExtra("coverPicLink", coverPicLink);
            intent.putExtra("desc", desc);
            intent.putExtra("count", commentCount);
            intent.putExtra("imglist", list);
            intent.putExtra("http_url", o.optString("url"));
            startActivity(intent);
        }
    }

    @Override
    protected int getPullViewId() {
        return R.id.common_list_plv;
    }

    @Override
    protected int getViewResource() {
        return R.layout.act_common_title_listview;
    }

    @Override
    protected void loadData(final boolean isClear) {
        // pageNumber holds the page being requested. For example, a load-more while on page 2 asks
        // for page 3, and a refresh always asks for page 1.
        if (isClear) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        loading.showLoading(this);
        ApiRequests2.findNewsByClinic(this, pageNumber, clinicId, new LoginCallback(this) {

            // answered records that onSuccess ran. This lets onFinish tell a request that got no
            // response apart from one that was already handled.
            private boolean answered;

            @Override
            public void onSuccess(Response response, JSONObject responseInfo) {
                answered = true;
                int resCode = responseInfo.optInt("resCode");
                if (resCode == 0) {
                    int maxPage = responseInfo.optInt("pgTotalPageNum");
                    // Scroll loading stays on only while pages remain. For example, page 2 of 3
                    // keeps it on, and page 3 of 3 turns it off.
                    if (pageNumber < maxPage) {
                        mPullToRefreshListView.setScrollLoadEnabled(true);
                    } else {
                        mPullToRefreshListView.setScrollLoadEnabled(false);
                    }
                    JSONArray array = responseInfo.optJSONArray("pgResultList");
                    // A missing or empty result array leaves the rows already shown untouched,
                    // even on a refresh.
                    if (array != null && array.length() > 0) {
                        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optJSONObject(i));
                        }
                        // A refresh replaces all rows. A load-more appends the new page and
                        // redraws.
                        if (isClear) {
                            mAdapter.setList(list);
                        } else {
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An error code from the server undoes the increment made for a load-more, so
                    // the next attempt asks for the same page again.
                    if (!isClear) {
                        pageNumber = pageNumber - 1;
                    }
                    handleStatus(resCode, responseInfo.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                // This rolls back only when onSuccess never ran. An error response already rolled
                // back at the resCode branch and set answered, so the page is never decremented
                // twice.
                if (!answered && !isClear) {
                    pageNumber = pageNumber - 1;
                }
                // Ends the pull-to-refresh state whatever the outcome.
                onRefreshComplete();
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }

}
