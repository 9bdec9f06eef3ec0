/*
 * Shows a contact's detail page, built from a JSON string and group extras passed in the launching
 * intent. init reads the extras and parses the JSON, and closes with a toast if the JSON is
 * missing or invalid; otherwise it labels the buttons by group mode and wires the listeners, and
 * buildView then fills the views. Taps open group selection, whose result comes back in
 * onActivityResult, or the record list when authFlag is 1, a chat flow, a delete confirmation or
 * inline remark editing. A successful group change, delete or remark update is stored in change,
 * which finish turns into a result for the caller: 2 for a group change or delete, and 3 with the
 * new remark.
 */
package com.dorvavan.market.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.record.RecordListActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountCleaner;
import unnamed.ApiRequests;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.ConsultRequest;
import unnamed.DialogFactory;
import unnamed.GlideUtil;
import unnamed.LoginCallback;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

/**
 * 通讯录详情
 */
public class ContactsDetailActivity extends DorvaVanBaseActivity {

    // 控件
    private ImageView avatarIv;
    /**
     * editRemakEt and remarkTv take turns being visible: tapping the remark text shows the editor,
     * and sending the same text, empty text or a successful update shows the text again.
     */
    private EditText editRemakEt;
    private TextView remarkTv, contactsGroupTv, contactsNickNameTv;
    private Button linkuserBtn, deluserBtn;

    /**
     * Stays null when the "json" extra is empty or invalid, and then the activity finishes before
     * buildView runs. Its "id" value keys the remark, delete and group-move requests.
     */
    private JSONObject json;
    /**
     * The -1 is replaced in init by the extra, which defaults to 4 when absent.
     */
    private int groupMode = -1;// 分组模式
    private int groupId;// 分组id
    private int patientId;// 患者id
    private String groupName;// 分组名称
    private String remark;
    /**
     * Only the value 1 lets the record row open the record list; any other value shows a
     * no-permission toast.
     */
    private int udAuthFlag; // 权限

    /**
     * Every view in this array shares clickListener, so a new id here also needs a case in its
     * switch.
     */
    private int[] ids = new int[] { R.id.back_iv, R.id.contacts_group_layout_rl,
            R.id.contacts_record_read_rl, R.id.contacts_im_btn, R.id.contacts_del_btn,
            R.id.contacts_remark_tv };

    // 页面改变(0 什么都没改变 1 修改分组或删除成功 2 备注成功)
    private int change = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up views with findViewById.
        setContentView(R.layout.act_contacts_detail);
        init();
        // 数据错误时页面已关闭,不再填充
        if (json == null) {
            return;
        }
        buildView();
    }

    private void init() {
        Intent intent = getIntent();
        patientId = intent.getIntExtra("patientId", 0);
        groupId = intent.getIntExtra("groupId", 0);
        groupName = intent.getStringExtra("groupName");
        groupMode = intent.getIntExtra("groupMode", 4);// 获取分组模式
        String jsonStr = intent.getStringExtra("json");
        // 判断数据是否为空
        if (!ValidateUtils.isEmpty(jsonStr)) {
            // A JSONException is only logged, which leaves json null so the check below treats it
            // like a missing extra.
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 判断数据
        if (json == null) {
            AppUtils.showToast("抱歉,数据错误!");
            finish();
            return;
        }
        linkuserBtn = (Button) findViewById(R.id.contacts_im_btn);
        deluserBtn = (Button) findViewById(R.id.contacts_del_btn);
        // For example, mode 4 gets friend labels, mode 1 gets patient labels with delete hidden,
        // and mode 2 gets patient labels with delete shown.
        if (groupMode == 4) {
            // 直接显示 "联系好友"和 "删除好友"
            linkuserBtn.setText("联系好友");
            deluserBtn.setText("删除好友");
        } else {
            // 直接显示 "联系患者"和 "删除患者"
            linkuserBtn.setText("联系患者");
            deluserBtn.setText("删除患者");
            if (groupMode == 1) {
                deluserBtn.setVisibility(View.GONE);
            }
        }
        contactsGroupTv = (TextView) findViewById(R.id.contacts_group_current_tv);
        contactsNickNameTv = (TextView) findViewById(R.id.contacts_nicke_current_tv);
        avatarIv = (ImageView) findViewById(R.id.contacts_avatar_iv);
        remarkTv = (TextView) findViewById(R.id.contacts_remark_tv);
        editRemakEt = (EditText) findViewById(R.id.contacts_remark_edit_et);
        editRemakEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action can submit. Any other editor action still hides the
                // keyboard and is consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String remarkName = editRemakEt.getText().toString().trim();
                    // Empty or unchanged text just restores the label and sends no request.
                    if (ValidateUtils.isEmpty(remarkName) || remarkName.equals(remark)) { // 判断如果备注为空或者和原备注一致
                        editRemakEt.clearFocus();
                        remarkTv.setVisibility(View.VISIBLE);
                        editRemakEt.setVisibility(View.GONE);
                    } else {
                        updateRemark(remarkName); // 备注
                    }

                }
                hideSoftKeyboard(); // 隐藏键盘
                return true;
            }
        });

        // 注册监听
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(clickListener);
        }
    }

    // 填充页面数据
    private void buildView() {
        // juser is dereferenced directly below, so the payload must contain a "user" object.
        JSONObject juser = json.optJSONObject("user");

        udAuthFlag = json.optInt("authFlag");

        // 性别
        ((TextView) findViewById(R.id.contacts_sex_tv)).setText(juser.optInt("gender") == 0 ? "女"
                : "男");
        // 年龄
        ((TextView) findViewById(R.id.contacts_age_tv)).setText(new StringBuilder(juser
                .optString("age")).append("岁").toString());

        remark = json.optString("remark");
        String nickName = juser.optString("nickName");
        // Fallback order is server remark, then name, then nickName; for example, remark "" and
        // name "" with nickName "Tom" gives "Tom".
        if (ValidateUtils.isEmpty(remark)) {
            remark = ValidateUtils.isEmpty(juser.optString("name")) ? nickName : juser
                    .optString("name");
        }
        editRemakEt.setText(remark);
        remarkTv.setText(remark);

        // 分组名称
        contactsGroupTv.setText(groupName);
        // 姓名不为空时显示 昵称/姓名
        if (!ValidateUtils.isEmpty(juser.optString("name"))) {
            contactsNickNameTv
                    .setText(new StringBuilder(nickName).append("/").append(juser.optString("name"))
                            .toString());
        } else {
            contactsNickNameTv.setText(nickName);
        }

        // 设置头像
        GlideUtil
                .loadThumbnail(this, juser.optString("logoLink"), R.drawable.bg_photo_empty,
                        avatarIv, true);
    }

    /** 点击监听器 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ClickGuard drops rapid repeated taps before any case runs.
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            switch (v.getId()) {
                case R.id.back_iv: // 返回
                    finish();
                    break;
                case R.id.contacts_group_layout_rl: // 修改分组
                    Intent intent = new Intent(ContactsDetailActivity.this,
                            ContactsGroupActivity.class);
                    intent.putExtra("groupMove", true);
                    intent.putExtra("userGroupId", json.optInt("id"));
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupMode", groupMode);// 把分组模式传给选择分组列表
                    // Request code 1 is not checked in onActivityResult, which reacts only to
                    // result code 2.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.contacts_record_read_rl: // 电子病历
                    if (udAuthFlag == 1) { // 判断有没有查看权限
                        Intent recordIntent = new Intent(ContactsDetailActivity.this,
                                RecordListActivity.class);
                        // 根据分组类型确定病历列表的进入模式
                        if (groupMode == 1 || groupMode == 2) {
                            recordIntent.putExtra("enterMode", groupMode == 2 ? 3 : 2);
                        } else if (groupMode == 4) {
                            recordIntent.putExtra("enterMode", AppConfig.isReady ? 3 : 2);
                        }
                        recordIntent.putExtra("createUser", patientId);
                        startActivity(recordIntent);
                    } else {
                        AppUtils.showToast("您没有查看此患者病历的权限");
                    }
                    break;
                case R.id.contacts_im_btn: // 跳转到聊天页面
                    JSONObject juser = json.optJSONObject("user"); // 获取用户信息
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("type", 2);
                    map.put("toTel", juser.optString("mobile"));
                    map.put("userId", juser.optInt("id"));
                    // The request map has type 2 plus the user's mobile and id. The callback's
                    // first argument is cast to String and passed to openChat.
                    ConsultRequest.showOrderContactDialog(ContactsDetailActivity.this, map,
                            new ResultCallback() {
                                @Override
                                public void onResult(Object... objects) {
                                    AccountCleaner.openChat(ContactsDetailActivity.this, (String) objects[0]);
                                }
                            });
                    break;
                case R.id.contacts_del_btn: // 删除联系人
                    String str = "是否删除好友？";
                    // Only mode 2 switches to the patient wording; mode 4 and any other shown mode
                    // keep the friend prompt.
                    if (groupMode == 2) {
                        str = "是否删除患者？";
                    }

                    DialogFactory.showOkCancelDialog(ContactsDetailActivity.this, str, "删除", "取消",
                            new ResultCallback() {
                                @Override
                                public void onResult(Object... objects) {
                                    delContacts();
                                }
                            }, null);
                    break;
                case R.id.contacts_remark_tv: // 备注姓名
                    // Swaps the label for the editor with the cursor at the end of the text, then
                    // focuses it and opens the keyboard.
                    remarkTv.setVisibility(View.GONE);
                    editRemakEt.setVisibility(View.VISIBLE);
                    editRemakEt.setSelection(editRemakEt.getText().toString().length());
                    editRemakEt.requestFocus();
                    AppUtils.showKeyboard(ContactsDetailActivity.this, editRemakEt);// 弹出软键盘
                    break;
                default:
                    break;
            }
        }
    };

    /** 更新备注 */
    private void updateRemark(String remark) {
        // The loading indicator shown here is dismissed in onFinish.
        loading.showLoading(this);
        ApiRequests.updateAuthorityRemark(ContactsDetailActivity.this, json.optInt("id"), remark,
                new LoginCallback(this) {
                    @Override
                    public void onSuccess(Response response, JSONObject jobj) {
                        super.onSuccess(response, jobj);
                        int status = jobj.optInt("resCode");
                        if (status == 0) { // 成功,显示新备注
                            // The remark parameter shadows the field, so the field is qualified to
                            // store the new value.
                            ContactsDetailActivity.this.remark = remark;
                            // finish reads this value and returns result code 3 with the remark.
                            change = 2; // 说明备注修改成功
                            remarkTv.setText(ContactsDetailActivity.this.remark);
                            remarkTv.setVisibility(View.VISIBLE);
                            editRemakEt.setVisibility(View.GONE);
                            editRemakEt.clearFocus();
                        } else {// 其他调后台接口失败
                            // A non-zero resCode goes to handleStatus with the server message, and
                            // the editor stays open.
                            handleStatus(status, jobj.optString("resMsg"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The null check guards the dismiss call in case loading is not set.
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                });
    }

    /** 删除联系人 */
    private void delContacts() {
        loading.showLoading(this);
        ApiRequests.deletePatientAuthority(ContactsDetailActivity.this, json.optInt("id"),
                new LoginCallback(this) {
                    @Override
                    public void onSuccess(Response response, JSONObject jobj) {
                        super.onSuccess(response, jobj);
                        int status = jobj.optInt("resCode");
                        if (status == 0) { // 成功,返回上页
                            AppUtils.showToast("删除成功!");
                            // change is set before finish because the overridden finish reads it
                            // to return result code 2.
                            change = 1; // 说明删除好友成功
                            finish();
                        } else {// 其他调后台接口失败
                            handleStatus(status, jobj.optString("resMsg"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 is handled, and data is read without a null check. Choosing the same
        // group again leaves the state and change untouched.
        if (resultCode == 2) { // 分组更改成功
            int id = data.getIntExtra("groupId", 0);
            if (id != groupId) {
                groupId = id;
                groupName = data.getStringExtra("groupName");
                contactsGroupTv.setText(groupName);
                change = 1;
            }
        }
    }

    @Override
    public void finish() {
        // 页面有改动时回传结果
        if (change == 1) {
            // change 1 sends result 2 with no data, change 2 sends result 3 with the remark, and
            // change 0 sets no result.
            setResult(2, null);
        } else if (change == 2) {
            Intent i = new Intent();
            i.putExtra("remark", remark);
            setResult(3, i);
        }
        super.finish();
    }
}
