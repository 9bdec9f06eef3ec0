/*
 * Shows a chat card that looks up a clinic using the `content` string and fills itself with either
 * clinic or doctor details from the JSON reply. Tapping it opens `ChatOrderLauncher` with the
 * clinic or doctor id. The lookup starts in the constructor. The tap is ignored until a successful
 * reply has been stored in `resultJson`.
 */
package com.dorvavan.common.module.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;

import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.ApiRequests2;
import unnamed.ChatOrderLauncher;
import unnamed.ClickGuard;
import unnamed.GlideUtil;
import unnamed.LoginCallback;

public class ImUserCardView extends LinearLayout implements View.OnClickListener{
    /**
     * The lookup key passed to `findClinicByQrcode`. It is set before `init()` runs, so the
     * request sees it.
     */
    private String content;
    private TextView contentTv;
    private TextView summaryTv;
    private ImageView coverIv;
    /**
     * Stays null until a reply with `resCode` 0 arrives. `onClick` checks it, so taps before that,
     * or after an error reply, do nothing.
     */
    private JSONObject resultJson = null;
    
    public ImUserCardView(Context context,String content) {
        super(context);
        this.content = content;
        init();
    }
 
    private void init() {
        // Inflating with a null root means the root's `layout_*` XML attributes are not applied;
        // `addView` then gives the layout default `LinearLayout` params.
        View layout = LayoutInflater.from(getContext()).inflate(AppResourceIds.Layout.v_custom_message_item,
                null);
        coverIv = (ImageView) layout.findViewById(AppResourceIds.Id.cover_iv);
        summaryTv = (TextView) layout.findViewById(AppResourceIds.Id.summary_tv);
        contentTv = (TextView) layout.findViewById(AppResourceIds.Id.content_tv);
        addView(layout);
        
        // The listener is on the inflated child, which fills this card, not on the card view
        // itself.
        layout.setOnClickListener(this);
        
        ApiRequests2.findClinicByQrcode(getContext(), content, new LoginCallback(getContext()) {
            @Override
            public void onSuccess(Response response, JSONObject result) {
                // `optInt` yields 0 when `resCode` is absent, so a reply without it takes the
                // success branch.
                int resCode = result.optInt("resCode");
                if (resCode == 0) {
                    resultJson = result;
                    // The `doctor` key picks the card type. Without it, the card shows the
                    // clinic's `name` and `coverPicLink`; with it, the nested doctor's `name` and
                    // `logoLink`. The `else if` tests the opposite condition, so exactly one
                    // branch runs.
                    if(!result.has("doctor")){
                        // 诊所递名片
                        summaryTv.setText("诊所名片");
                        contentTv.setText(result.optString("name"));
                        GlideUtil.loadImage(
                                ImUserCardView.this.getContext(),
                                result.optString("coverPicLink"),
                                coverIv);
                    } else if(result.has("doctor")){
                        // 医生递名片
                        JSONObject object = result.optJSONObject("doctor");
                        summaryTv.setText("医生名片");
                        contentTv.setText(object.optString("name"));
                        GlideUtil.loadImage(
                                ImUserCardView.this.getContext(),
                                object.optString("logoLink"),
                                coverIv);
                    }

                    ImUserCardView.this.invalidate();
                } else {
                    // `resultJson` is not set on this path, so the card stays unclickable.
                    handleStatus(resCode, result.optString("resMsg"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both checks must pass. The cast to `Activity` below needs this view to be built with an
        // `Activity` context.
        if (ClickGuard.isClickAllowed() && resultJson != null) {
            if(!resultJson.has("doctor")){
                // `optInt` returns 0 for a missing `id`, which would be sent as "0".
                ChatOrderLauncher.launch((Activity) getContext(),true, resultJson.optInt("id")+"");//通过clinicId
            } else if(resultJson.has("doctor")){
                JSONObject object = resultJson.optJSONObject("doctor");
                ChatOrderLauncher.launch((Activity) getContext(),false, object.optInt("id")+"");//通过doctorId
            }
        }
    }
    
}
