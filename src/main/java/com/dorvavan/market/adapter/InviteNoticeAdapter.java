/*
 * Renders each invite or join-request record, a JSONObject, as a list row with its time, a
 * service-phone hint, a sentence built from the clinic founder's and the doctor's names, and a
 * status label. getView picks the wording from requestType and from whether the doctor id equals
 * AppConfig.selectedIndex. Only pending rows whose doctor id matches get accept and reject
 * controls. Those controls carry the row's JSON as their tag, and the shared click listener reads
 * it back and passes the invite id with 1 or 2 to updateInvite, which a subclass must implement.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.market.R;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.ValidateUtils;

public abstract class InviteNoticeAdapter extends DorvavanBaseAdapter<JSONObject> {

    /**
     * Receives the row's "id" and 1 when the accept control was tapped or 2 for reject, the same
     * codes getView reads as accepted and rejected.
     */
    protected abstract void updateInvite(int inviteId, int status);

    public InviteNoticeAdapter(Activity mActivity, Object target) {
        super(mActivity, target);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and cached in the holder through setTag, so
        // recycled rows skip findViewById.
        InviteNoticeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_invite_notice_list_item, null);
            holder = new InviteNoticeHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.invite_notice_title_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.invite_notice_time_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.invite_notice_content_tv);
            holder.hintText = (TextView) convertView.findViewById(R.id.invite_notice_hint_tv);
            holder.okText = (TextView) convertView.findViewById(R.id.invite_notice_ok_tv);
            holder.otherText = (TextView) convertView.findViewById(R.id.invite_notice_other_tv);
            convertView.setTag(holder);
        } else {
            holder = (InviteNoticeHolder) convertView.getTag();
        }
        JSONObject json = list.get(position);
        // optLong yields 0 when "createTime" is missing, so such a row shows whatever DateUtil
        // formats for time zero.
        holder.timeText.setText(DateUtil.formatShortDateTime(Long.valueOf(json.optLong("createTime"))));
        // The hint is the string resource followed directly by AppConfig.servicePhone; tapping it
        // dials that number through clickListener.
        holder.hintText.setText(AppUtils.getString(R.string.str_sys_bottom_hint_text)+ AppConfig.servicePhone);
        holder.hintText.setOnClickListener(clickListener);
        int status = json.optInt("status");//邀请状态 0未操作,1 同意, 2 拒绝,	3 失效（过期）
        int requestType = json.optInt("requestType");//0医生邀请吧停进医馆, 1 医生申请加入吧停进医馆
        int type = json.optInt("type");//类别 0 助理 1 医生
        String typeName = type == 1 ? "医生" : "助理";
        JSONObject doctorJson = json.optJSONObject("doctor");
        JSONObject clinicJson = json.optJSONObject("clinic");
        StringBuffer content = new StringBuffer();
        // Both names start empty, so a missing clinic or founder still yields a sentence, only
        // with blanks in it.
        String clinicName = "", userName = "";
        if (clinicJson != null) {
            JSONObject founderJson = clinicJson.optJSONObject("founder");
            clinicName = clinicJson.optString("name");
            if (founderJson != null) {
                // The founder's "name" is used, and "nickName" only when "name" is empty or
                // absent; the doctor name below follows the same rule.
                if (ValidateUtils.isEmpty(founderJson.optString("name"))) {
                    userName = founderJson.optString("nickName");
                } else {
                    userName = founderJson.optString("name");
                }
            }
        }
        // A missing "doctor" object is read as an empty one, just as a missing "clinic" only
        // leaves the names empty.
        if (doctorJson == null) {
            doctorJson = new JSONObject();
        }
        int doctorId = doctorJson.optInt("id");
        String doctorName = "";
        if (ValidateUtils.isEmpty(doctorJson.optString("name"))) {
            doctorName = doctorJson.optString("nickName");
        } else {
            doctorName = doctorJson.optString("name");
        }
        // Example: requestType 0, a doctor id that does not match, doctorName "A", type 1 and
        // clinic "X" give "等待A加入您的医生团队。\n诊所名称：X".
        if (requestType == 0) {
            // 邀请
            if (doctorId == AppConfig.selectedIndex) {
                content.append(userName).append("邀请您加入");
            } else {
                content.append("等待").append(doctorName).append("加入您的");
            }
        } else {
            // 申请加入
            if (doctorId == AppConfig.selectedIndex) {
                content.append("您申请加入").append(userName);
            } else {
                content.append(doctorName).append("申请加入您的");
            }
        }
        content.append(typeName).append("团队。").append("\n").append("诊所名称：").append(clinicName);
        holder.contentText.setText(content.toString());
        // A recycled row may still show the controls and listener of a pending row, so the accept
        // control is hidden and the other label's listener cleared before the status branches set
        // them again.
        holder.okText.setVisibility(View.GONE);
        holder.otherText.setOnClickListener(null);
        // 未处理状态
        if (status == 0) {
            if (doctorId == AppConfig.selectedIndex) {
                // 发给自己的, 显示操作
                holder.okText.setVisibility(View.VISIBLE);
                holder.okText.setOnClickListener(clickListener);
                // The tag holds the whole row JSON, and onClick reads the invite id back from it.
                holder.okText.setTag(json);
                holder.otherText.setText("拒绝");
                holder.otherText.setBackgroundResource(R.drawable.btn_background_exit_corner);
                holder.otherText.setOnClickListener(clickListener);
                holder.otherText.setTag(json);
            } else {
                // 自己申请或邀请别人的, 显示待同意
                holder.otherText.setText("待同意");
                holder.otherText.setBackgroundResource(R.drawable.bg_orange_corner);
                holder.otherText.setTag(json);
            }
        } else if (status == 1) {
            holder.otherText.setText("已接受");
            holder.otherText.setBackgroundResource(R.drawable.background_0ec5ba_corner);
        } else if (status == 2) {
            holder.otherText.setText("已拒绝");
            holder.otherText.setBackgroundResource(R.drawable.bg_grey_corner);
        } else if (status == 3) {
            holder.otherText.setText("已失效");
            holder.otherText.setBackgroundResource(R.drawable.bg_grey_corner);
        }
        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks refused by ClickGuard.isClickAllowed are dropped before any branch runs.
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.invite_notice_hint_tv) {
                // Nothing happens when no service phone is set; otherwise ACTION_DIAL opens the
                // dialer with the number filled in, without placing the call.
                if (!ValidateUtils.isEmpty(AppConfig.servicePhone)) {
                    Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.servicePhone));
                    mActivity.startActivity(phone);
                }
            } else {
                JSONObject json = (JSONObject) v.getTag();
                // Apart from the hint, only the accept control and the reject label ever get this
                // listener, so any other id here means reject.
                int type = id == R.id.invite_notice_ok_tv ? 1 : 2;//id==invite_notice_ok_tv表示同意
                updateInvite(json.optInt("id"), type);
            }
        }
    };

    class InviteNoticeHolder {
        TextView titleText;
        TextView timeText;
        TextView contentText;
        TextView okText;
        TextView otherText;
        TextView hintText;
    }
}
