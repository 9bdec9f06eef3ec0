/*
 * Shows a small panel beside an IM chat and routes taps on its controls. onCreate reads userId and
 * profile from the intent and fills one of two exclusive panels: buildRight fills the options
 * panel, and buildRole fills the profile panel with avatar, name, role tabs and an authority list.
 * One shared listener, idsClickListener, is attached to every view in ids. It first passes the id
 * to the overridable onIdsClickListener hook, then handles tab switching, closing, quick reply and
 * the status button. Tab state lives in curTabIndex, which buildRole may preset and
 * conditionControl restyles against.
 */
package com.dorvavan.common.module.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.common.module.activity.record.QuickReplyListActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountCleaner;
import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.GlideUtil;
import unnamed.NumberUtils;
import unnamed.UserSession;
import unnamed.ValidateUtils;

public class ImOnClickAssistActivity extends UeGPBaseActivity implements View.OnClickListener {
    protected Button imOperateBtn;
    protected boolean profile;
    protected boolean right;
    protected String userId;
    /**
     * Tab views in display order; a tab's position here is the value kept in curTabIndex, so 0 is
     * the assistant tab and 1 the doctor tab.
     */
    protected int[] tabids = {AppResourceIds.Id.im_assistant_layout_ll, AppResourceIds.Id.im_doctor_layout_ll};
    /**
     * Every view here gets idsClickListener in onCreate, so each id must exist in the inflated
     * layout, or findViewById returns null and setOnClickListener throws.
     */
    protected int[] ids = {AppResourceIds.Id.im_role_main_layout_ll, AppResourceIds.Id.im_assistant_layout_ll, AppResourceIds.Id.im_doctor_layout_ll,
            AppResourceIds.Id.im_main_layout_v, AppResourceIds.Id.im_add_friend_btn, AppResourceIds.Id.im_reply_btn, AppResourceIds.Id.im_operate_status_btn};
    /**
     * -1 means no tab is selected yet, so the first tab tap always counts as a change unless
     * buildRole has preset the index.
     */
    protected int curTabIndex = -1;
    private View.OnClickListener idsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that ClickGuard rejects are dropped entirely, including the hook call.
            if (ClickGuard.isClickAllowed()) {
                int resourceId = v.getId();
                // The hook runs before the built-in handling, so a subclass sees every id, even
                // ids with no branch below such as the add-friend button and the role panel.
                ImOnClickAssistActivity.this.onIdsClickListener(resourceId);
                if (resourceId == AppResourceIds.Id.im_assistant_layout_ll || resourceId == AppResourceIds.Id.im_doctor_layout_ll) {
                    // This is computed before curTabIndex is overwritten. With curTabIndex 0,
                    // tapping the doctor tab gives index 1, so click is true and the tabs restyle;
                    // tapping the assistant tab again gives 0 and nothing is redrawn.
                    boolean click = NumberUtils.indexOf(ImOnClickAssistActivity.this.tabids, resourceId) != ImOnClickAssistActivity.this.curTabIndex;
                    ImOnClickAssistActivity.this.curTabIndex = NumberUtils.indexOf(ImOnClickAssistActivity.this.tabids, resourceId);
                    if (click) {
                        ImOnClickAssistActivity.this.conditionControl(resourceId);
                    }
                } else if (resourceId == AppResourceIds.Id.im_main_layout_v) {
                    ImOnClickAssistActivity.this.finish();
                } else if (resourceId == AppResourceIds.Id.im_reply_btn) {
                    // Passes the chat target's userId to the quick-reply list, then finishes this
                    // panel so it is not left on the back stack.
                    Intent quickReply = new Intent(ImOnClickAssistActivity.this, QuickReplyListActivity.class);
                    quickReply.putExtra("ImTargetId", ImOnClickAssistActivity.this.userId);
                    ImOnClickAssistActivity.this.startActivity(quickReply);
                    ImOnClickAssistActivity.this.finish();
                } else if (resourceId == AppResourceIds.Id.im_operate_status_btn) {
                    // The label on this button is set in buildRight from
                    // AccountCleaner.chatOpened.
                    AccountCleaner.cleanAccount(ImOnClickAssistActivity.this);
                    ImOnClickAssistActivity.this.finish();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (ClickGuard.isClickAllowed()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_im_onclick_assist);
        Intent intent = getIntent();
        // userId is dereferenced without a check below, so the intent must carry a non-null userId
        // string.
        this.userId = intent.getStringExtra("userId");
        this.profile = intent.getBooleanExtra("profile", false);
        this.right = intent.getBooleanExtra("right", false);
        // A userId containing the fixed marker string always gets the options panel, even when
        // profile is true.
        if (this.userId.indexOf("优医汇助理") > -1) {
            buildRight();
        } else if (this.profile) {
            buildRole();
        } else {
            buildRight();
        }
        // Listeners are attached after the panel is built, and they go to views in both panels,
        // including views that buildRight or buildRole has hidden.
        for (int id : this.ids) {
            findViewById(id).setOnClickListener(this.idsClickListener);
        }
    }

    private void buildRight() {
        // The two panels are mutually exclusive.
        findViewById(AppResourceIds.Id.im_more_layout_ll).setVisibility(View.VISIBLE);
        findViewById(AppResourceIds.Id.im_role_main_layout_ll).setVisibility(View.GONE);
        this.imOperateBtn = (Button) findViewById(AppResourceIds.Id.im_operate_status_btn);
        // This is the same marker test as onCreate. A marked contact never shows the status button
        // or the friend section.
        boolean assistant = this.userId.indexOf("优医汇助理") > -1;
        int friend = 0;
        // When friendInfo is null, friend stays 0 and the contact is treated as not yet a friend.
        if (AccountCleaner.friendInfo != null) {
            friend = AccountCleaner.friendInfo.optInt("friendFlag");
        }
        boolean friended = friend == 1;
        // Platform 0 hides the status button for every contact.
        if (DorvavanApp.APP_PLATFORM == 0 || assistant) {
            this.imOperateBtn.setVisibility(View.GONE);
        }
        if (DorvavanApp.APP_PLATFORM == 0 || friended || assistant) {
            findViewById(AppResourceIds.Id.im_friend_layout_ll).setVisibility(View.GONE);
        }
        // The label reflects the shared chatOpened flag only at build time; nothing in this class
        // refreshes it later.
        if (AccountCleaner.chatOpened) {
            this.imOperateBtn.setText("关闭聊天");
        } else {
            this.imOperateBtn.setText("打开聊天");
        }
    }

    /**
     * For the user's own id, the avatar, name and authority list come from the session; for anyone
     * else they come from AccountCleaner.friendInfo. The method then decides which tabs show and
     * builds one item per authority entry.
     */
    private void buildRole() {
        findViewById(AppResourceIds.Id.im_more_layout_ll).setVisibility(View.GONE);
        findViewById(AppResourceIds.Id.im_role_main_layout_ll).setVisibility(View.VISIBLE);
        ImageView avatar = (ImageView) findViewById(AppResourceIds.Id.im_user_avatar_iv);
        TextView name = (TextView) findViewById(AppResourceIds.Id.im_user_name_tv);
        LinearLayout authList = (LinearLayout) findViewById(AppResourceIds.Id.im_authority_layout_ll);
        authList.removeAllViews();
        String logoLink = "";
        String nickName = "";
        JSONArray autharr = null;
        boolean self = false;
        // Compares the string form of selectedIndex with userId to detect the user's own profile.
        if (this.userId.equals(String.valueOf(AppConfig.selectedIndex))) {
            self = true;
            Map<String, String> userInfo = UserSession.getUserInfo();
            if (userInfo != null) {
                logoLink = userInfo.get("logoLink");
                // Falls back to nickName when name is empty; the friend branch below uses the same
                // fallback.
                nickName = ValidateUtils.isEmpty(userInfo.get("name")) ? userInfo.get("nickName") : userInfo.get("name");
            }
            autharr = AccountCleaner.selfAuthList;
        } else {
            autharr = AccountCleaner.friendInfo.optJSONArray("authList");
            logoLink = AccountCleaner.friendInfo.optString("logoLink");
            nickName = ValidateUtils.isEmpty(AccountCleaner.friendInfo.optString("name")) ? AccountCleaner.friendInfo.optString("nickName") : AccountCleaner.friendInfo.optString("name");
        }
        name.setText(nickName);
        GlideUtil.loadThumbnail(DorvavanApp.APP_CONTEXT, logoLink, AppResourceIds.Drawable.bg_photo_empty, avatar, true);
        // The role tab row is hidden for the user's own profile, and also when neither loggedIn
        // nor isReady is set.
        if (self || !(AppConfig.loggedIn || AppConfig.isReady)) {
            findViewById(AppResourceIds.Id.im_role_layout_ll).setVisibility(View.GONE);
        } else {
            findViewById(AppResourceIds.Id.im_role_layout_ll).setVisibility(View.VISIBLE);
            // Presets the selected tab without restyling: 0 when isReady, otherwise 1. A first tap
            // on the preset tab is then ignored by idsClickListener.
            this.curTabIndex = AppConfig.isReady ? 0 : 1;
            // INVISIBLE keeps the tab's space so the other tab does not shift.
            findViewById(AppResourceIds.Id.im_assistant_layout_ll).setVisibility(AppConfig.loggedIn ? View.VISIBLE : View.INVISIBLE);
            findViewById(AppResourceIds.Id.im_doctor_layout_ll).setVisibility(AppConfig.isReady ? View.VISIBLE : View.INVISIBLE);
        }
        if (autharr != null) {
            // Splits the width left after a dp40 margin among the items. With more than two items
            // it reserves one dp5 gap per item and divides by three; otherwise it reserves one dp5
            // gap and divides by two. For example, with a 1080 px screen, dp40 as 120 and dp5 as
            // 15, four items get (1080 - 120 - 60) / 3 = 300 px each, and two items get (1080 -
            // 120 - 15) / 2 = 472 px.
            int subWidth = ((DorvavanApp.dm.widthPixels - AppUtils.getDimen(AppResourceIds.Dimen.dp40)) - (autharr.length() > 2 ? autharr.length() * AppUtils.getDimen(AppResourceIds.Dimen.dp5) : AppUtils.getDimen(AppResourceIds.Dimen.dp5))) / (autharr.length() > 2 ? 3 : 2);
            LayoutInflater inflater = LayoutInflater.from(DorvavanApp.APP_CONTEXT);
            int i = 0;
            while (i < autharr.length()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(subWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only items after the first get a left margin, so the gaps fall between items.
                if (i > 0) {
                    params.leftMargin = AppUtils.getDimen(AppResourceIds.Dimen.dp5);
                }
                JSONObject object = autharr.optJSONObject(i);
                View child = inflater.inflate(AppResourceIds.Layout.v_role_item, null);
                TextView textView = (TextView) child.findViewById(AppResourceIds.Id.v_role_item_name_tv);
                ImageView iv = (ImageView) child.findViewById(AppResourceIds.Id.v_role_item_icon_iv);
                // An unrecognised role name leaves the inflated item's default text and icon, but
                // it is still stored as the tag.
                String role = object.optString("name");
                if (role.equals("dossier")) {
                    textView.setText("病历");
                    iv.setImageResource(AppResourceIds.Drawable.icon_bingli_layout);
                } else if (role.equals("order")) {
                    textView.setText("订单");
                    iv.setImageResource(AppResourceIds.Drawable.icon_dingdan_layout);
                } else if (role.equals("doctor")) {
                    textView.setText("医生工作室");
                    iv.setImageResource(AppResourceIds.Drawable.icon_gongzuoshi_layout);
                } else if (role.equals("clinic")) {
                    textView.setText("诊所");
                    iv.setImageResource(AppResourceIds.Drawable.icon_clinic_layout);
                }
                child.setBackgroundResource(AppResourceIds.Drawable.btn_backgrund);
                child.setLayoutParams(params);
                child.setTag(role);
                // A tap on an item reaches this activity's onClick, and the role string is
                // available from the view tag.
                child.setOnClickListener(this);
                authList.addView(child);
                i++;
            }
        }
    }

    /**
     * Restyles both tabs for the chosen id. The matching tab gets the accent text colour, a
     * transparent background and a visible indicator; the other tab gets the grey colour, the
     * button background and a hidden indicator. Each tab layout must hold its label as child 0,
     * either directly or as the first child of a RelativeLayout, and its indicator as child 1.
     */
    private void conditionControl(int resourceId) {
        for (int i = 0; i < this.tabids.length; i++) {
            int color;
            int bgcolor;
            int indicatorVisibility;
            if (resourceId == this.tabids[i]) {
                color = AppResourceIds.Color._0ec5ba;
                bgcolor = AppResourceIds.Color.transparent;
                indicatorVisibility = View.VISIBLE;
            } else {
                bgcolor = AppResourceIds.Drawable.btn_backgrund;
                color = AppResourceIds.Color._a8a8a8;
                indicatorVisibility = View.GONE;
            }
            LinearLayout tab = (LinearLayout) findViewById(this.tabids[i]);
            tab.setBackgroundResource(bgcolor);
            View tv = tab.getChildAt(0);
            if (tv instanceof RelativeLayout) {
                ((TextView) ((RelativeLayout) tv).getChildAt(0)).setTextColor(AppUtils.getColor(color));
            } else {
                ((TextView) tv).setTextColor(AppUtils.getColor(color));
            }
            tab.getChildAt(1).setVisibility(indicatorVisibility);
        }
    }

    /**
     * Empty hook that receives every accepted click id before the built-in handling; subclasses
     * override it to add behaviour.
     */
    protected void onIdsClickListener(int resourceId) {
    }
}
