/*
 * Shows the signed-in user's profile page: fan count, avatar and name, plus rows that open other
 * screens and a logout confirmation. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, redraws the profile through buildUInfo whenever the user-change action is sent.
 * Changing the avatar runs through several methods: a click opens the image selector,
 * onActivityResult resolves and compresses the picked image and starts the upload, onUploadResult
 * shows the new URL and passes it to submit, and submit saves it as logoLink on the server. The
 * loading dialog opened before the upload is closed either on upload failure or in submit's
 * onFinish.
 */
package com.dorvavan.market.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.common.module.activity.TelephoneActivity;
import com.dorvavan.common.module.activity.UeFansListActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.user.AboutUsActivity;
import com.dorvavan.market.activity.user.FeedBackActivity;
import com.dorvavan.market.activity.user.DorvaVanSecurityActivity;
import com.dorvavan.dorvavan.login.LoginNewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ImageSelector;
import unnamed.ValidateUtils;
import unnamed.LoginCallback;
import unnamed.UserSession;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ResultCallback;
import unnamed.ApiRequests2;
import unnamed.ImageUploader;
import unnamed.AccountCleaner;
import unnamed.ClickGuard;
import unnamed.DialogFactory;
import unnamed.GlideUtil;

public class MUserFragment extends BaseFragment {

    /**
     * Each view id here gets the shared clickListener in onCreateView, so every id must exist in
     * the fram_user layout; a clickable view left out of this array does nothing.
     */
    private int[] ids = {R.id.user_security_rl, R.id.user_about_rl, R.id.user_feedback_rl, R.id.user_call_service_rl,
            R.id.user_fans_number_tv, R.id.exit_btn, R.id.user_avatar_iv};
    /**
     * Refreshes the displayed fan count, avatar and name from the current session whenever the
     * user-change broadcast arrives.
     */
    private BroadcastReceiver ucReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            buildUInfo();
        }
    };
    private ImageSelector imageUtil;
    private ImageUploader upload;
    private ImageView avatarIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册用户信息变更通知
        IntentFilter filter = new IntentFilter("DORVAVAN_PATIENT_USER_CHANGE_BROADCASTRECEIVER");
        // Paired with the unregister in onDestroy; both use the host activity, not the fragment.
        getActivity().registerReceiver(ucReceiver, filter);

        imageUtil = new ImageSelector(getActivity(), this);

        // A status code of 1 means success; any other value is handled as a failed upload.
        upload = new ImageUploader(getActivity()) {
            @Override
            protected void onUploadResult(int statusCode, HashMap<String, HashMap<String, String>> images) {
                if (statusCode == 1) {
                    // Only the entry the map's iterator yields first is read; onActivityResult
                    // uploads a single file.
                    String firstKey = images.keySet().iterator().next();
                    HashMap<String, String> fmap = images.get(firstKey);

                    // The new avatar is shown before the server confirms it, and the loading
                    // dialog stays open until submit's request finishes.
                    GlideUtil.loadThumbnail(MUserFragment.this.getActivity(), fmap.get("url"), R.drawable.bg_photo_empty, MUserFragment.this.avatarIv, true);
                    MUserFragment.this.submit("logoLink", fmap.get("url"));
                } else {
                    // On failure submit is never called, so the loading dialog must be closed
                    // here.
                    if (MUserFragment.this.loading != null) {
                        MUserFragment.this.loading.dismiss();
                    }

                    AppUtils.showToast("图片上传失败,请重试");
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fram_user, null);

        for (int i = 0; i < ids.length; i++) {
            root.findViewById(ids[i]).setOnClickListener(clickListener);
        }

        avatarIv = (ImageView) root.findViewById(R.id.user_avatar_iv);

        // Runs last because buildUInfo reads both root and avatarIv.
        buildUInfo();

        return root;
    }

    private void buildUInfo() {
        // 粉丝数量
        ((TextView) root.findViewById(R.id.user_fans_number_tv)).setText("粉丝:" + AppConfig.loadedCount);
        // 头像与用户名
        Map<String, String> infos = UserSession.getUserInfo();
        // With no user info, the avatar falls back to the placeholder and the name is cleared.
        // Otherwise name wins unless empty: name "" with nickName "Lee" shows "Lee".
        if (infos != null) {
            GlideUtil.loadThumbnail(this, infos.get("logoLink"), R.drawable.bg_photo_empty, avatarIv, true);
            ((TextView) root.findViewById(R.id.user_name_tv)).setText(ValidateUtils.isEmpty(infos.get("name")) ?
                    infos.get("nickName") : infos.get("name"));
        } else {
            avatarIv.setImageResource(R.drawable.bg_photo_empty);
            ((TextView) root.findViewById(R.id.user_name_tv)).setText("");
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is dropped whenever ClickGuard refuses it.
            if (!ClickGuard.isClickAllowed()) {
                return;
            }

            switch (v.getId()) {
                case R.id.user_security_rl:
                    Intent i = new Intent(getActivity(), DorvaVanSecurityActivity.class);
                    startActivity(i);
                    break;
                case R.id.user_about_rl:
                    i = new Intent(getActivity(), AboutUsActivity.class);
                    startActivity(i);
                    break;
                case R.id.user_feedback_rl:
                    i = new Intent(getActivity(), FeedBackActivity.class);
                    startActivity(i);
                    break;
                case R.id.user_call_service_rl:
                    i = new Intent(getActivity(), TelephoneActivity.class);
                    // The configured service number is handed to the phone screen under the
                    // "number" extra.
                    i.putExtra("number", AppConfig.servicePhone);
                    startActivity(i);
                    break;
                case R.id.user_fans_number_tv:
                    i = new Intent(getActivity(), UeFansListActivity.class);
                    startActivity(i);
                    break;
                case R.id.user_avatar_iv:
                    // The picked image comes back through onActivityResult, which only accepts
                    // request code 2.
                    imageUtil.showLimitTip(2, 1);
                    break;
                case R.id.exit_btn:
                    // Logout work runs only inside the callback passed here; null is passed as the
                    // last argument.
                    DialogFactory.showOkCancelDialog(getActivity(), "确定退出登录吗？", "确定", "取消", new ResultCallback() {
                        @Override
                        public void onResult(Object... results) {

                            // Account data is cleaned first, then the login session is cleared,
                            // and only then is the login screen opened with isMainView set.
                            AccountCleaner.clean();

                            UserSession.clearLoginUser();


                            Intent i = new Intent(getActivity(), LoginNewActivity.class);
                            i.putExtra("isMainView", true);
                            startActivity(i);
                        }
                    }, null);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销用户信息变更通知
        if (ucReceiver != null) {
            getActivity().unregisterReceiver(ucReceiver);
        }

        // Nulling the receiver makes the check above skip unregistering a second time.
        ucReceiver = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and any request code other than 2 are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode != 2) {
            return;
        }

        Uri imageUri = null;
        if (data != null && data.hasExtra("imageList")) {
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            if (imageList != null && imageList.size() > 0) {
                String path = "file://" + imageList.get(0);
                imageUri = Uri.parse(path);
            }
        } else {
            if (data != null && data.getData() != null) {
                imageUri = data.getData();
            } else {
                imageUri = imageUtil.imageUri;
            }
        }
        if (imageUri == null) {
            return;
        }

        // If compression returns null, the URI's own path is uploaded instead.
        String file = imageUtil.compressUri(imageUri);
        File tf = new File(file == null ? imageUri.getPath() : file);
        if (tf == null || !tf.exists()) {
            AppUtils.showToast("图片不存在!");
            return;
        }

        ArrayList<File> files = new ArrayList<>();
        files.add(tf);

        // The dialog opened here is closed by onUploadResult on failure, or by submit's onFinish.
        loading.showLoading(getActivity(),false);
        upload.upload(files);
    }

    /**
     * Sends a single key/value pair to updateUser; here it is only called with the uploaded avatar
     * URL under logoLink.
     */
    private void submit(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);

        ApiRequests2.updateUser(getActivity(), params, new LoginCallback(getActivity()) {
            @Override
            public void onSuccess(Response response, JSONObject root) {
                super.onSuccess(response, root);

                // resCode 0 caches the returned profile in the session; any other code goes to
                // handleStatus along with resMsg.
                int resCode = root.optInt("resCode");
                if (resCode == 0) {
                    // 缓存用户信息
                    UserSession.updateUserProfile(root);
                    AppUtils.showToast("更新成功!");
                } else {
                    handleStatus(resCode, root.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                // Runs on both success and error, so the loading dialog always closes once the
                // update request ends.
                super.onFinish();
                if (MUserFragment.this.loading != null) {
                    MUserFragment.this.loading.dismiss();
                }
            }
        });
    }
}
