/*
 * Binds a list of JSON post objects into feed rows: author avatar and name, an optional clinic
 * name, text that collapses to five lines with an expand toggle, an image strip, a timestamp, and
 * comment and like counters. getView reuses each row through a ViewHolder and resets per-row
 * visibility on every bind, while the mode field picks extra controls: mode 0 shows the clinic
 * name, mode 2 turns the time view into a pin control, and mode 3 shows delete and public toggles
 * on posts whose user id equals AppConfig.selectedIndex. Shared listeners read the row position or
 * post id back from view tags and call ApiRequests2 or PraiseApi. On success they edit the item
 * JSONObject in place and redraw with notifyDataSetChanged. showMoreList remembers which posts are
 * expanded as rows are recycled.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.comment.CommentActivity;
import com.dorvavan.common.module.activity.news.UserFindListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.DialogFactory;
import unnamed.GlideUtil;
import unnamed.ImageSelector;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.PraiseApi;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

/**
 * Each element is one post JSONObject; list, mActivity and target are inherited from
 * DorvavanBaseAdapter and used here as given.
 */
public class UeFindListAdapter extends DorvavanBaseAdapter<JSONObject> {

    /**
     * Caches the child views of one inflated v_find_item row, stored as the row's tag, so recycled
     * rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView hospitalTv;
        TextView timeTv;
        LinearLayout imageLayout;
        View textLayout;
        TextView textTv;
        TextView moreTv;
        View bottomLeftLayout;
        TextView delTv;
        TextView openTv;
        TextView commentTv;
        TextView likeTv;
        LinearLayout bottomLayout;
        View bottomView;
        ImageView shareIv;
    }

    /**
     * getView branches on 0, 2 and 3; any other value shows only the base row.
     */
    private int mode;
    /**
     * User id whose posts get no avatar click listener; getView compares it with each post's user
     * id.
     */
    private int creator;
    private Pattern webPattern = Patterns.WEB_URL;
    /**
     * Post ids, as strings, of rows the user expanded; getView reads it and the toggle listener
     * adds and removes ids, so expansion survives row recycling.
     */
    private ArrayList<String> showMoreList = new ArrayList<String>();
    private int itw, imgW;

    public UeFindListAdapter(Activity activity, Object tag) {
        super(activity, tag);
        // itw is the width given to the text and the image strip, and imgW is one third of it, one
        // image cell. With a 1080 px screen and dp30 resolving to 90 px, itw is 990 and imgW is
        // 330.
        itw = DorvavanApp.dm.widthPixels - AppUtils.getDimen(AppResourceIds.Dimen.dp30);
        imgW = itw / 3;
    }

    /**
     * Binds one post into a recycled or new row, resetting every view whose visibility or text can
     * differ between posts before applying mode-specific controls.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(AppResourceIds.Layout.v_find_item, null);
            vh = new ViewHolder();
            vh.avatarIv = (ImageView) convertView.findViewById(AppResourceIds.Id.find_item_avatar_iv);
            vh.nameTv = (TextView) convertView.findViewById(AppResourceIds.Id.find_item_name_tv);
            vh.hospitalTv = (TextView) convertView.findViewById(AppResourceIds.Id.hospital_tv);
            vh.timeTv = (TextView) convertView.findViewById(AppResourceIds.Id.find_item_time_tv);
            vh.textLayout = convertView.findViewById(AppResourceIds.Id.find_item_layout_ll);
            vh.textTv = (TextView) convertView.findViewById(AppResourceIds.Id.find_item_text_tv);
            vh.moreTv = (TextView) convertView.findViewById(AppResourceIds.Id.find_item_text_more_tv);
            vh.imageLayout = (LinearLayout) convertView.findViewById(AppResourceIds.Id.find_item_image_layout_ll);
            vh.bottomLayout = (LinearLayout) convertView.findViewById(AppResourceIds.Id.bottom_ll);
            vh.bottomView = convertView.findViewById(AppResourceIds.Id.bottom_vi);
            vh.bottomLeftLayout = convertView.findViewById(AppResourceIds.Id.find_item_bottom_left_ll);
            vh.delTv = (TextView) convertView.findViewById(AppResourceIds.Id.find_item_del_tv);
            vh.openTv = (TextView) convertView.findViewById(AppResourceIds.Id.find_item_open_tv);
            vh.commentTv = (TextView) convertView.findViewById(AppResourceIds.Id.find_item_comment_tv);
            vh.likeTv = (TextView) convertView.findViewById(AppResourceIds.Id.find_item_like_tv);
            vh.shareIv = (ImageView) convertView.findViewById(AppResourceIds.Id.share_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the own-post controls are hidden (and the time shown) on every
        // bind and swapped again only by the mode 3 branch below.
        vh.bottomLeftLayout.setVisibility(View.GONE);
        vh.timeTv.setVisibility(View.VISIBLE);
        // The listeners below capture this same JSONObject from the list, so their in-place edits
        // show up on the next bind.
        final JSONObject item = list.get(position);
        int id = item.optInt("id");
        int drawableId = AppResourceIds.Drawable.btn_zan_narmal;
        // Any nonzero praiseStatus counts as liked and picks the highlighted icon.
        if (item.optInt("praiseStatus") != 0)
            drawableId = AppResourceIds.Drawable.btn_zan_highlight;

        vh.likeTv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        vh.likeTv.setText(item.optInt("praiseNum") + "");

        vh.commentTv.setText(item.optInt("commentNum") + "");
        String text = item.optString("content");

        // Ids are compared as strings because showMoreList holds id + "". An expanded post shows
        // all lines and the collapse label; a collapsed one shows five lines and the expand label.
        if (showMoreList.contains(id + "")) {
            vh.textTv.setMaxLines(Integer.MAX_VALUE);
            vh.moreTv.setVisibility(View.VISIBLE);
            vh.moreTv.setText("收起");
        } else {
            vh.textTv.setMaxLines(5);
            vh.moreTv.setText("查看全文");
            vh.moreTv.setVisibility(View.GONE);
        }

        // Empty content hides the whole text block. Otherwise exceedsLines, measured against width
        // itw, decides whether the toggle is needed, overriding the visibility set just above.
        if (ValidateUtils.isEmpty(text)) {
            vh.textLayout.setVisibility(View.GONE);
        } else {
            // When the text fits in five lines, the toggle is hidden.
            boolean exceeds = ValidateUtils.exceedsLines(text, vh.textTv, itw);
            vh.moreTv.setVisibility(exceeds ? View.VISIBLE : View.GONE);
            vh.textLayout.setVisibility(View.VISIBLE);
        }
        // The text is set first and read back with getText, so getLinkClickable works on whatever
        // spans the TextView attached; its result replaces the text.
        vh.textTv.setText(text);
        vh.textTv.setText(getLinkClickable(vh.textTv.getText()));
        // moreTextClickListener casts this Integer tag back to the post id.
        vh.moreTv.setTag(id);
        vh.moreTv.setOnClickListener(moreTextClickListener);
        vh.hospitalTv.setVisibility(View.GONE);
        vh.nameTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._494949));
        // 姓名
        JSONObject user = item.optJSONObject("user");
        vh.nameTv.setText(user.optString("name"));
        JSONObject clinic = item.optJSONObject("clinic");
        // The clinic name appears only in mode 0 and only when the item has a clinic object.
        if (clinic != null && mode == 0) {
            vh.hospitalTv.setVisibility(View.VISIBLE);
            vh.hospitalTv.setText(clinic.optString("name"));
        }
        GlideUtil.loadThumbnail(target, user.optString("logoLink"), AppResourceIds.Drawable.bg_photo_empty,
                vh.avatarIv, true);
        // The row position travels in the avatar's content description, and userClickListener
        // parses it back.
        vh.avatarIv.setContentDescription(position + "");
        int userId = user.optInt("id");
        // Posts whose author id equals creator get no avatar listener here.
        if (userId != creator) {
            vh.avatarIv.setOnClickListener(userClickListener);
        }
        JSONArray picList = item.optJSONArray("picList");
        // ImageSelector lays out the picList entries at imgW per cell with a dp5 gap, reading each
        // entry's link field.
        if (picList != null && picList.length() > 0) {
            vh.imageLayout.setVisibility(View.VISIBLE);
            ImageSelector.showImages(mActivity, target, vh.imageLayout,
                    picList, imgW, AppUtils.getDimen(AppResourceIds.Dimen.dp5), "link");
        } else {
            vh.imageLayout.setVisibility(View.GONE);
        }
        vh.timeTv.setText(DateUtil.formatShortDateTime(item.optLong("createTime")));
        // In mode 2 the time view shows no text, only an icon: btn_shunxu for pinned posts (sort >
        // 0) and btn_top otherwise. Tapping it goes to leftClickListener with the position tag.
        if (mode == 2) {
            vh.timeTv.setCompoundDrawablesWithIntrinsicBounds(item.optInt("sort") > 0 ? AppResourceIds.Drawable.btn_shunxu
                    : AppResourceIds.Drawable.btn_top, 0, 0, 0);
            vh.timeTv.setText("");
            vh.timeTv.setTag(position);
            vh.timeTv.setOnClickListener(leftClickListener);
        } else if (mode == 3 && userId == AppConfig.selectedIndex) {
            vh.timeTv.setVisibility(View.GONE);
            vh.bottomLeftLayout.setVisibility(View.VISIBLE);
            vh.delTv.setTag(position);
            vh.delTv.setOnClickListener(leftClickListener);
            vh.openTv.setTag(position);
            vh.openTv.setOnClickListener(leftClickListener);
            int publicFlag = item.optInt("publicFlag");
            vh.openTv.setCompoundDrawablesWithIntrinsicBounds(publicFlag == 1 ? AppResourceIds.Drawable.btn_unlock
                    : AppResourceIds.Drawable.btn_lock, 0, 0, 0);
        }
        // Opens CommentActivity for this post with type 1, the row position, and rt and creator
        // from putCR, using request code 0 for the result.
        vh.commentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isClickAllowed()) {
                    return;
                }
                Intent intent = new Intent(mActivity, CommentActivity.class);
                intent.putExtra("refId", id);
                intent.putExtra("type", 1);
                intent.putExtra("position", position);
                putCR(item, null, intent);
                mActivity.startActivityForResult(intent, 0);
            }
        });
        vh.likeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs both a passed click guard and a logged-in user. A praiseStatus of 0
                // adds a like; any other value cancels it.
                if (ClickGuard.isClickAllowed() && LoginChecker.checkLogin(mActivity)) {
                    if (item.optInt("praiseStatus") == 0) {
                        // The praise animation runs only while AppConfig.messageCount is 0; once
                        // its callback has incremented messageCount, later likes skip it. h is 20
                        // dp in pixels, for example 60 at density 3.
                        if (AppConfig.messageCount == 0) {
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            int h = (int) (DorvavanApp.dm.density * 20);
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("tid", id);
                            putCR(item, params, null);
                            params.put("mode", 1);
                            PraiseApi.showPraiseAnimation(mActivity, location, v.getHeight(), h, 1, new ResultCallback() {
                                @Override
                                public void onResult(Object... params) {
                                    try {
                                        item.put("commentNum", item.optInt("commentNum") + 1);
                                        AppConfig.messageCount += 1;
                                        notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, params);
                        }
                        // The like request is sent whether or not the animation ran. On success
                        // the item is marked liked and praiseNum goes up by one, so 4 becomes 5,
                        // and the list is redrawn.
                        PraiseApi.addPraise(mActivity, id, new ResultCallback() {
                            @Override
                            public void onResult(Object... params) {
                                try {
                                    item.put("praiseStatus", 1);
                                    int praiseNum = item.optInt("praiseNum");
                                    item.put("praiseNum", praiseNum + 1);
                                    notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Cancelling mirrors the add path: praiseStatus goes back to 0 and
                        // praiseNum drops by one.
                        PraiseApi.cancelPraise(mActivity, id, new ResultCallback() {
                            @Override
                            public void onResult(Object... params) {
                                try {
                                    item.put("praiseStatus", 0);
                                    int praiseNum = item.optInt("praiseNum");
                                    item.put("praiseNum", praiseNum - 1);
                                    notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
        return convertView;
    }

    private SpannableStringBuilder getLinkClickable(CharSequence text) {
        final SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        if (containUrlText(text.toString())) {
            URLSpan[] oldSpans = spannable.getSpans(0, text.length(), URLSpan.class);
            for (final URLSpan span : oldSpans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                int flag = spannable.getSpanFlags(span);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("uelogin://" + mActivity.getApplication().getPackageName() + "/protocol"));
                        if (span.getURL().startsWith("http")) {
                            intent.putExtra("http_url", span.getURL());
                            intent.putExtra("full", true);
                            mActivity.startActivity(intent);
                        }
                    }
                }, start, end, flag);
            }
            return spannable;
        } else {
            return spannable;
        }
    }

    /**
     * Null or empty strings count as containing no URL; otherwise any WEB_URL match anywhere in
     * str counts.
     */
    private boolean containUrlText(final String str) {
        return TextUtils.isEmpty(str) ? false : webPattern.matcher(str).find();
    }

    /**
     * 1. 认证医生
     * 2. 认证挂靠发现
     * 0. 非认证用户
     */
    private void putCR(JSONObject item, Map<String, Object> params, Intent intent) {
        // If a myClinic key is present, rt is 2 and creator comes from clinic.creator when a
        // clinic exists, else from myClinic.creator. Otherwise rt is 1 for a user with status 3
        // and doctorFlag 1, else 0, and creator is the user id; a user with status 3 and
        // doctorFlag 0 gives rt 0. Both values are written into whichever of params and intent is
        // non-null.
        int rt;
        // This local shadows the creator field, which stays unchanged.
        int creator;
        if (item.has("myClinic")) {
            rt = 2;
            if (item.has("clinic")) {
                creator = item.optJSONObject("clinic").optInt("creator");
            } else {
                creator = item.optJSONObject("myClinic").optInt("creator");
            }
        } else {
            JSONObject user = item.optJSONObject("user");
            if (user.optInt("status") == 3 && user.optInt("doctorFlag") == 1) {
                rt = 1;
                creator = user.optInt("id");
            } else {
                rt = 0;
                creator = user.optInt("id");
            }
        }
        if (params != null) {
            params.put("rt", rt);
            params.put("creator", creator);
        }
        if (intent != null) {
            intent.putExtra("rt", rt);
            intent.putExtra("creator", creator);
        }
    }

    /**
     * 更多文本点击事件
     */
    private View.OnClickListener moreTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            if (ClickGuard.isClickAllowed()) {
                // The toggle and the text view share a parent, so the text view is found through
                // v's parent.
                View view = (View) v.getParent();
                TextView textView = (TextView) view.findViewById(AppResourceIds.Id.find_item_text_tv);
                int lineCount = textView.getLineCount();
                // getMaxLines exists only from API 16, so older devices use the current line count
                // instead. A value above 5 means the text is expanded and gets collapsed;
                // otherwise it is expanded.
                int maxLines = Build.VERSION.SDK_INT > 15 ? textView.getMaxLines() : lineCount;
                if (maxLines > 5) {
                    textView.setMaxLines(5);
                    ((TextView) v).setText("查看全文");
                    // Removing or adding the string id keeps showMoreList in step, so the next
                    // getView for this post restores the same state.
                    showMoreList.remove(id + "");
                    textView.invalidate();
                } else {
                    textView.setMaxLines(Integer.MAX_VALUE);
                    ((TextView) v).setText("收起    ");
                    showMoreList.add(id + "");
                    textView.invalidate();
                }
            }
        }

    };

    /**
     * 1. 删除
     * 2. 公开
     * 3. 置顶
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isClickAllowed drops repeated taps. A view without a position tag is ignored.
            if (!ClickGuard.isClickAllowed() || v.getTag() == null) {
                return;
            }
            // The position is the tag set in getView; the three branches are told apart by the
            // clicked view's id.
            final int position = (Integer) v.getTag();
            int id = v.getId();
            final JSONObject item = getItem(position);
            if (id == AppResourceIds.Id.find_item_del_tv) {
                JSONObject user = item.optJSONObject("user");
                int userId = user.optInt("id");
                // The delete branch checks again that the post's user id equals
                // AppConfig.selectedIndex, and only then asks for confirmation before calling
                // deleteShow.
                if (userId == AppConfig.selectedIndex) {
                    DialogFactory.showOkCancelDialog(mActivity, "是否删除该条数据？", "删除", "取消", new ResultCallback() {
                        @Override
                        public void onResult(Object... params) {
                            ApiRequests2.deleteShow(mActivity, item.optInt("id"),
                                    new LoginCallback(mActivity) {
                                        @Override
                                        public void onSuccess(Response response, JSONObject object) {
                                            int resCode = object.optInt("resCode");
                                            // resCode 0 means success; any other code goes to
                                            // handleStatus together with resMsg.
                                            if (resCode == 0) {
                                                delete(position);
                                            } else {
                                                handleStatus(resCode, object.optString("resMsg"));
                                            }
                                        }
                                    });
                        }
                    }, null);
                }
            } else if (id == AppResourceIds.Id.find_item_open_tv) {
                final int publicFlag = item.optInt("publicFlag");
                // The flag is flipped, so 1 is sent as 0 and any other value as 1, and on success
                // the item stores the same flipped value.
                ApiRequests2.setShowPublic(mActivity, item.optInt("id"),
                        publicFlag == 1 ? 0 : 1, new LoginCallback(mActivity) {
                            @Override
                            public void onSuccess(Response response, JSONObject object) {
                                int resCode = object.optInt("resCode");
                                if (resCode == 0) {
                                    try {
                                        getItem(position).put("publicFlag", publicFlag == 1 ? 0 : 1);
                                        notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    handleStatus(resCode, object.optString("resMsg"));
                                }
                            }
                        });
            } else if (id == AppResourceIds.Id.find_item_time_tv) {
                // sort > 0 means pinned. Unpinning asks for confirmation, then sets sort to 0 and
                // passes the item to addItem after delete. Pinning sends
                // AppConfig.selectedPosition, sets sort to 1 and re-adds the item with addItem at
                // index 0.
                if (item.optInt("sort") > 0) {
                    DialogFactory.showOkCancelDialog(mActivity, "是否取消置顶", "确定", "取消", new ResultCallback() {
                        @Override
                        public void onResult(Object... params) {
                            ApiRequests2.cancelShowSort(mActivity, item.optInt("id"),
                                    new LoginCallback(mActivity) {
                                        @Override
                                        public void onSuccess(Response response, JSONObject object) {
                                            int resCode = object.optInt("resCode");
                                            if (resCode == 0) {
                                                try {
                                                    // The item is fetched before delete so the same
                                                    // object can be edited and added back.
                                                    JSONObject sortItem = getItem(position);
                                                    delete(position);
                                                    sortItem.put("sort", 0);
                                                    addItem(sortItem);
                                                    notifyDataSetChanged();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                handleStatus(resCode, object.optString("resMsg"));
                                            }

                                        }
                                    });
                        }
                    }, null);
                } else {
                    ApiRequests2.setShowSort(mActivity, item.optInt("id"), AppConfig.selectedPosition,
                            new LoginCallback(mActivity) {
                                @Override
                                public void onSuccess(Response response, JSONObject object) {
                                    int resCode = object.optInt("resCode");
                                    if (resCode == 0) {
                                        try {
                                            JSONObject sortItem = getItem(position);
                                            sortItem.put("sort", 1);
                                            delete(position);
                                            addItem(0, sortItem);
                                            notifyDataSetChanged();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        handleStatus(resCode, object.optString("resMsg"));
                                    }
                                }
                            });
                }
            }
        }
    };

    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickGuard.isClickAllowed()) {
                // getView wrote the row position into the content description; a non-numeric value
                // would make valueOf throw.
                int position = Integer.valueOf(v.getContentDescription().toString());
                JSONObject item = getItem(position);
                JSONObject user = item.optJSONObject("user");
                Intent intent = new Intent(mActivity, UserFindListActivity.class);
                // The opened list is keyed by the author's id and titled with the author's name
                // followed by a fixed suffix.
                intent.putExtra("creator", user.optInt("id"));
                intent.putExtra("title", user.optString("name") + "的动态");
                mActivity.startActivity(intent);
            }
        }
    };

    public int getCreator() {
        return creator;
    }

    /**
     * Set this before rows are bound, since getView compares it with each author id when deciding
     * whether to attach the avatar listener.
     */
    public void setCreator(int creator) {
        this.creator = creator;
    }

    /**
     * Rows already bound keep their old controls until they are bound again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

}
