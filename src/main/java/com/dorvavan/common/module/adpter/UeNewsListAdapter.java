/*
 * Binds a list of JSON news posts to recycled row views. Each row shows a title, a description, a
 * creator, and comment and praise counts, plus a play/pause icon for music posts, a strip of
 * thumbnails for picture posts, or a cover image otherwise. The row, thumbnail, comment, creator
 * and praise taps each go through ClickGuard before acting. Row taps are passed to
 * onItemClickListener; the other taps open the photo viewer, the comment screen or the chat/order
 * launcher, or call PraiseApi. Praise results are written back into the JSONObject held in list
 * and shown by calling notifyDataSetChanged, which rebinds the rows through getView.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.UeNewsPhotoActivity;
import com.dorvavan.common.module.activity.comment.CommentActivity;
import com.dorvavan.common.vo.ImageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ChatOrderLauncher;
import unnamed.ClickGuard;
import unnamed.GlideUtil;
import unnamed.LoginChecker;
import unnamed.MusicPlayerController;
import unnamed.PraiseApi;
import unnamed.NumberUtils;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

public class UeNewsListAdapter extends DorvavanBaseAdapter<JSONObject> {
    /**
     * List mode; getView shows the group header on row 0 only when this is 0. The two-argument
     * constructor leaves it at Java's default of 0.
     */
    protected int type;

    /**
     * Side length in pixels of each square picture thumbnail: screen width minus the dp30
     * dimension, split in three. For example, with a width of 1080 px and dp30 = 90 px, iw = (1080
     * - 90) / 3 = 330. It is computed once, when the adapter is built.
     */
    protected int iw = (DorvavanApp.dm.widthPixels - AppUtils.getDimen(AppResourceIds.Dimen.dp30)) / 3;

    /**
     * @param type list type; with 0 the first row shows the group header
     */
    public UeNewsListAdapter(Activity activity, Object target, int type) {
        super(activity, target);
        this.type = type;
    }

    /**
     * Leaves type at 0, so rows bind as if 0 had been passed and the first row shows the group
     * header.
     */
    public UeNewsListAdapter(Activity activity, Object target) {
        super(activity, target);
    }

    /**
     * One listener is shared by every row, so the position comes from the view's tag, which
     * getView sets to an Integer on newsLayout.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickGuard.isClickAllowed())
                return;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NewsViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(AppResourceIds.Layout.v_news_items, null);
            viewHolder = new NewsViewHolder();
            viewHolder.newsGroupLayout = convertView.findViewById(AppResourceIds.Id.news_group_layout_ll);
            viewHolder.newsGroupName = (TextView) convertView.findViewById(AppResourceIds.Id.news_group_name_ll);
            viewHolder.newsLayout = convertView.findViewById(AppResourceIds.Id.news_layout_ll);
            viewHolder.newsCoverLayout = convertView.findViewById(AppResourceIds.Id.news_cover_layout_fl);
            viewHolder.newsCoverImage = (ImageView) convertView.findViewById(AppResourceIds.Id.news_cover_iv);

            viewHolder.newsMusicImage = (ImageView) convertView.findViewById(AppResourceIds.Id.news_music_iv);

            viewHolder.newsTitle = (TextView) convertView.findViewById(AppResourceIds.Id.news_title_tv);
            viewHolder.newsContent = (TextView) convertView.findViewById(AppResourceIds.Id.news_content_tv);
            viewHolder.newsPicParentLayout = convertView.findViewById(AppResourceIds.Id.news_pic_parent_layout_hsv);
            viewHolder.newsPicLayout = (LinearLayout) convertView.findViewById(AppResourceIds.Id.news_pic_layout_ll);
            viewHolder.newsCreatorLayout = convertView.findViewById(AppResourceIds.Id.news_creator_layout_ll);
            viewHolder.newsCreatorAvatar = (ImageView) convertView.findViewById(AppResourceIds.Id.news_creator_avatar_iv);
            viewHolder.newsCreatorName = (TextView) convertView.findViewById(AppResourceIds.Id.news_creator_name_tv);
            viewHolder.newsTimer = (TextView) convertView.findViewById(AppResourceIds.Id.news_timer_tv);
            viewHolder.newsCommentLayout = convertView.findViewById(AppResourceIds.Id.news_comment_layout_ll);
            viewHolder.newsComment = (TextView) convertView.findViewById(AppResourceIds.Id.news_comment_tv);
            viewHolder.newsPraise = (TextView) convertView.findViewById(AppResourceIds.Id.news_praise_tv);

            // Stores the holder in the row's tag so recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }
        if (position == 0 && type == 0) {
            viewHolder.newsGroupLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newsGroupLayout.setVisibility(View.GONE);
        }

        // Rows are recycled, so thumbnails, the picture strip and the music icon left over from
        // the previous item must be cleared before binding this one.
        viewHolder.newsPicLayout.removeAllViews();
        viewHolder.newsPicParentLayout.setVisibility(View.GONE);
        viewHolder.newsMusicImage.setVisibility(View.GONE);

        // The opt getters return 0 or an empty string for missing keys, so absent counts show as
        // 0.
        final JSONObject item = this.list.get(position);
        final int id = item.optInt("id");
        // This String local shadows the int field type. The header check above runs before it is
        // declared, so it still reads the field.
        String type = item.optString("type");
        final int praiseCount = item.optInt("praiseCount");
        final int praiseStatus = item.optInt("praiseStatus");

        final String title = item.optString("title");
        final String desc = item.optString("desc");
        String coverPicLink = item.optString("coverPicLink");
        final int commentCount = item.optInt("commentCount");

        // An "article" post, or any type other than "music" and "pic", skips this block and shows
        // only the cover image when one is present.
        if (!type.equals("article")) {
            if (type.equals("music")) {
                JSONArray musicList = item.optJSONArray("musicList");
                // The music icon is made visible before the list is checked. If musicList is
                // empty, the image resource is not set here.
                viewHolder.newsMusicImage.setVisibility(View.VISIBLE);
                if (musicList != null && musicList.length() > 0) {
                    JSONObject music = musicList.optJSONObject(0);
                    String link = music.optString("link");
                    // The pause icon appears only when the player reports that the link, prefixed
                    // with "2@UEMUSIC@", is playing. An empty link or any other state shows the
                    // play icon.
                    if (!ValidateUtils.isEmpty(link)
                            && MusicPlayerController.getInstance().isPlaying("2@UEMUSIC@" + link)) {
                        viewHolder.newsMusicImage.setImageResource(AppResourceIds.Drawable.btn_pause);
                    } else {
                        viewHolder.newsMusicImage.setImageResource(AppResourceIds.Drawable.btn_play);
                    }
                }
            } else if (type.equals("pic")) {
                viewHolder.newsPicParentLayout.setVisibility(View.VISIBLE);
                JSONArray picList = item.optJSONArray("picList");
                if (picList != null && picList.length() > 0) {
                    // The image list is built once per bind and handed to every thumbnail's
                    // listener, so the viewer always receives all pictures of the post.
                    ArrayList<ImageBean> imgList = new ArrayList<ImageBean>();
                    for (int i = 0; i < picList.length(); i++) {
                        JSONObject pl = picList.optJSONObject(i);
                        if (pl != null) {
                            int picId = pl.optInt("id");
                            String picDesc = pl.optString("desc");
                            String picLink = pl.optString("link");
                            imgList.add(new ImageBean(picId, picDesc, picLink));
                        }
                    }
                    // This loop skips null entries the way the first loop does; idx counts the
                    // thumbnails added so far, so it matches the position in imgList.
                    for (int i = 0; i < picList.length(); i++) {
                        JSONObject pl = picList.optJSONObject(i);
                        if (pl == null)
                            continue;
                        // The strip was emptied above, so the first thumbnail gets idx 0 and no
                        // left margin. Each later thumbnail gets a dp5 gap on its left.
                        int idx = viewHolder.newsPicLayout.getChildCount();
                        ImageView iv = new ImageView(mActivity);
                        String picLink = pl.optString("link");

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iw, iw);
                        if (idx > 0) {
                            lp.setMargins(AppUtils.getDimen(AppResourceIds.Dimen.dp5), 0, 0, 0);
                        }
                        iv.setLayoutParams(lp);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GlideUtil.loadLargeImageSimple(mActivity, picLink, iv);
                        // The content description holds the thumbnail's index as text, e.g. "0"
                        // for the first picture.
                        iv.setContentDescription(idx + "");
                        viewHolder.newsPicLayout.addView(iv);
                        // The cover link is read from item rather than from the local
                        // coverPicLink, so the viewer still gets the post's cover even though the
                        // local is cleared for picture posts.
                        iv.setOnClickListener(getPhotoClickListener(id, title, idx, item.optString("coverPicLink"), desc, commentCount, imgList, item.optString("url")));
                    }
                }
                // picture posts show their pictures instead of a cover
                coverPicLink = "";
            }
        }
        viewHolder.newsTitle.setText(title);
        viewHolder.newsContent.setText(desc);
        viewHolder.newsComment.setText(commentCount + "");
        viewHolder.newsPraise.setText("" + praiseCount);
        // Only a praiseStatus of 1 shows the highlighted icon; 0, a missing key or any other value
        // shows the normal one.
        if (praiseStatus == 1) {
            viewHolder.newsPraise.setCompoundDrawablesWithIntrinsicBounds(AppResourceIds.Drawable.btn_zan_highlight, 0, 0, 0);
        } else {
            viewHolder.newsPraise.setCompoundDrawablesWithIntrinsicBounds(AppResourceIds.Drawable.btn_zan_narmal, 0, 0, 0);
        }

        String name = "";
        String logoLink = "";
        // Grey is the default and stays for clinic posts. Only the user branch can switch it to
        // orange.
        int doctorTagColor = AppUtils.getColor(AppResourceIds.Color._a8a8a8);

        JSONObject clinic = item.optJSONObject("clinic");

        // For a clinic post, the avatar comes from the clinic's coverPicLink but the name comes
        // from the post's own clinicTitle key.
        if (clinic != null) {
            logoLink = clinic.optString("coverPicLink");
            name = item.optString("clinicTitle");
        } else {
            // A post without a clinic must carry a user object, because its fields are read here
            // with no null check.
            JSONObject user = item.optJSONObject("user");
            int uid = user.optInt("id");
            logoLink = user.optString("logoLink");
            // has() tests only for the key, so a present but empty doctorTitle still wins over the
            // user's name.
            if (item.has("doctorTitle")) {
                name = item.optString("doctorTitle");
            } else {
                name = user.optString("name");
            }
            // A user id of 2 keeps the grey name; any other id turns it orange.
            if (2 == uid)
                doctorTagColor = AppUtils.getColor(AppResourceIds.Color._a8a8a8);
            else
                doctorTagColor = AppUtils.getColor(AppResourceIds.Color._f46200);
        }
        // Picture posts cleared coverPicLink above, so their cover area is always hidden. Other
        // posts show the cover only when the link is non-empty.
        if (!ValidateUtils.isEmpty(coverPicLink)) {
            viewHolder.newsCoverLayout.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(target, coverPicLink, viewHolder.newsCoverImage);
        } else {
            viewHolder.newsCoverLayout.setVisibility(View.GONE);
        }

        // The creator listener reads the row position from this tag, which is set on every bind so
        // recycled rows point at their current item.
        viewHolder.newsCreatorLayout.setOnClickListener(getCreatorClickListener());
        viewHolder.newsCreatorLayout.setTag(position);
        GlideUtil.loadThumbnail(target, logoLink, AppResourceIds.Drawable.bg_photo_empty, viewHolder.newsCreatorAvatar, true);
        viewHolder.newsCreatorName.setText(name);
        viewHolder.newsCreatorName.setTextColor(doctorTagColor);
        // The praise listener is shared by all rows, so the post id and the row position travel in
        // two keyed tags.
        viewHolder.newsPraise.setTag(AppResourceIds.Id.tag_first, id);
        viewHolder.newsPraise.setTag(AppResourceIds.Id.tag_second, position);
        viewHolder.newsPraise.setOnClickListener(onPraiseOnClickListener);
        // Opens the comment screen with request code 0. putCR adds the rt and creator extras to
        // the intent; no params map is passed.
        viewHolder.newsComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isClickAllowed())
                    return;
                Intent intent = new Intent(mActivity, CommentActivity.class);
                intent.putExtra("refId", id);
                intent.putExtra("type", 0);
                intent.putExtra("position", position);
                putCR(item, null, intent);
                mActivity.startActivityForResult(intent, 0);
            }
        });
        viewHolder.newsLayout.setTag(position);
        viewHolder.newsLayout.setOnClickListener(clickListener);
        return convertView;
    }

    private View.OnClickListener onPraiseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickGuard.isClickAllowed())
                return;
            if (!LoginChecker.checkLogin(mActivity)) {
                return;
            }
            // Reads back the id and position set as tags in getView; parseInteger falls back to -1
            // for either.
            final int id = NumberUtils.parseInteger(v.getTag(AppResourceIds.Id.tag_first), -1);
            final int position = NumberUtils.parseInteger(v.getTag(AppResourceIds.Id.tag_second), -1);
            final JSONObject item = list.get(position);
            int praiseStatus = item.optInt("praiseStatus");
            // A praiseStatus of 0 means the post is not yet praised, so a tap praises it. Any
            // other value cancels the praise.
            if (praiseStatus == 0) {
                // The praise animation only plays while the global messageCount is 0. Its callback
                // raises messageCount, so later praises skip the animation until that counter is 0
                // again.
                if (AppConfig.messageCount == 0) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The gap is 20 dp in pixels, e.g. 60 px at a density of 3.0.
                    int gap = (int) (DorvavanApp.dm.density * 20);

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("tid", id);
                    // The params map carries tid, rt, creator and mode 0 for the animation call;
                    // putCR fills only rt and creator because the intent is null.
                    putCR(item, params, null);
                    params.put("mode", 0);
                    PraiseApi.showPraiseAnimation(mActivity, location, v.getHeight(), gap, 1, new ResultCallback() {
                        @Override
                        public void onResult(Object... arg0) {
                            try {
                                // Looks up the item by position again when the result arrives, so
                                // the update lands on whichever item holds that position at that
                                // time.
                                JSONObject item = list.get(position);
                                item.put("commentCount", item.optInt("commentCount") + 1);
                                AppConfig.messageCount = AppConfig.messageCount + 1;

                                notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, params);
                }
                // The praise request is sent whether or not the animation branch ran.
                PraiseApi.praise(mActivity, id, 0, new ResultCallback() {
                    @Override
                    public void onResult(Object... arg0) {
                        try {
                            JSONObject item = list.get(position);
                            item.put("praiseStatus", 1);
                            // Status and count change only after the praise callback fires.
                            // notifyDataSetChanged then rebinds the row with the highlighted icon
                            // and the new count.
                            item.put("praiseCount", item.optInt("praiseCount") + 1);
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                PraiseApi.cancelPraise(mActivity, id, 0, new ResultCallback() {
                    @Override
                    public void onResult(Object... arg0) {
                        try {
                            JSONObject item = list.get(position);
                            item.put("praiseStatus", 0);
                            // Cancelling lowers the stored count by one and resets the status to
                            // 0, so the next tap praises again.
                            item.put("praiseCount", item.optInt("praiseCount") - 1);
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Opens the photo viewer for the tapped picture.
     */
    protected View.OnClickListener getPhotoClickListener(final int itemCode, final String title, final int position, final String coverPicLink, final String desc, final int count, final ArrayList<ImageBean> imgList,
            final String http_url) {
        // The index extra is the thumbnail's position in imgList, so the viewer can open at the
        // tapped picture. The comment count is sent as "count".
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that come too quickly after the last accepted click.
                if (!ClickGuard.isClickAllowed())
                    return;
                Intent intent = new Intent(mActivity, UeNewsPhotoActivity.class);
                intent.putExtra("itemCode", itemCode);
                intent.putExtra("title", title);
                intent.putExtra("index", position);
                intent.putExtra("coverPicLink", coverPicLink);
                intent.putExtra("desc", desc);
                intent.putExtra("count", count);
                intent.putExtra("imglist", imgList);
                intent.putExtra("http_url", http_url);
                mActivity.startActivity(intent);
            }
        };
    }

    /**
     * A clinic post launches with true and the clinic id. A user with doctorFlag 1 and status 3
     * launches with false and the user id. Any other user does nothing.
     */
    protected View.OnClickListener getCreatorClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isClickAllowed())
                    return;
                // Creator rows always get an Integer tag in getView; a view without a tag is
                // ignored.
                if (v.getTag() == null)
                    return;
                int position = (Integer) v.getTag();
                JSONObject object = getItem(position);
                JSONObject clinic = object.optJSONObject("clinic");
                JSONObject user = object.optJSONObject("user");
                if (clinic != null) {
                    ChatOrderLauncher.launch(mActivity, true, clinic.optInt("id") + "");
                } else if (user != null) {
                    int doctorFlag = user.optInt("doctorFlag");
                    if (doctorFlag == 1) {
                        int status = user.optInt("status");
                        if (status == 3) {
                            ChatOrderLauncher.launch(mActivity, false, user.optInt("id") + "");
                        }
                    }
                }
            }
        };
    }

    // rt: 2 for a clinic post, 1 for a doctor with status 3, 0 for any other user
    protected void putCR(JSONObject object, Map<String, Object> params, Intent intent) {
        int rt = 0;
        int creatorId = 0;

        // rt 2 is chosen when the "myClinic" key is present, not "clinic". The creator then comes
        // from clinic when that key exists, else from myClinic. For example, a post with both keys
        // gives rt 2 and the clinic's creator.
        if (object.has("myClinic")) {
            rt = 2;
            if (object.has("clinic")) {
                creatorId = object.optJSONObject("clinic").optInt("creator");
            } else {
                creatorId = object.optJSONObject("myClinic").optInt("creator");
            }
        } else {
            // Without myClinic, the post must have a user object. A user with status 3 and
            // doctorFlag 1 gives rt 1; anyone else gives rt 0. In both cases the creator is the
            // user id.
            JSONObject user = object.optJSONObject("user");
            int status = user.optInt("status");
            int doctorFlag = user.optInt("doctorFlag");
            if (status == 3 && doctorFlag == 1) {
                rt = 1;
                creatorId = user.optInt("id");

            } else {
                rt = 0;
                creatorId = user.optInt("id");
            }
        }
        // Writes into whichever target is non-null. The comment tap passes only an intent, and the
        // praise animation passes only a params map.
        if (params != null) {
            params.put("rt", rt);
            params.put("creator", creatorId);
        }
        if (intent != null) {
            intent.putExtra("rt", rt);
            intent.putExtra("creator", creatorId);
        }
    }

    /**
     * Holds the row's child views, found once per inflated row and reused through the row's tag on
     * each later bind.
     */
    class NewsViewHolder {
        View newsGroupLayout;
        TextView newsGroupName;

        View newsLayout;
        View newsCoverLayout;
        ImageView newsCoverImage;
        ImageView newsMusicImage;
        TextView newsTitle;
        TextView newsContent;
        View newsPicParentLayout;
        LinearLayout newsPicLayout;
        View newsCreatorLayout;
        ImageView newsCreatorAvatar;
        TextView newsCreatorName;
        TextView newsTimer;
        View newsCommentLayout;
        TextView newsComment;
        TextView newsPraise;

    }
}
