/*
 * Fetches startup configuration through ApiRequests2.initApp and, when resCode is zero, copies its
 * sections into shared stores: upgrade info into UpgradePrefs, a key pair, protocols, phone and
 * URLs into AppConfig and ChatOrderLauncher, and user info into LoginChecker and UserSession. The
 * caller's ResultCallback then gets 0 for success, 1 for a non-zero resCode and 2 for a failed
 * request. checkUpgrade reads back what UpgradePrefs saved, so it only sees data from an earlier
 * successful load, and showUpdateDialog builds the resulting bottom prompt.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Browser;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.dialog.BaseDialog;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App更新助手
 */

public class AppUpdateHelper {

    /**
     * 应用启动，初始化加载配置信息
     */
    public static void loadAppConfig(final  Activity ctx, final ResultCallback callback) {
        // The anonymous LoginCallback receives the already parsed JSON body in onSuccess; 0, 1 and
        // 2 are the only values this method passes to the callback.
        ApiRequests2.initApp(ctx, new LoginCallback(ctx){

            @Override
            public void onSuccess(Response response, JSONObject obj) {
                int resCode = obj.optInt("resCode");
                // optInt yields 0 when resCode is absent, so a body without that key is treated as
                // success.
                if(resCode == 0) {
                    // 更新信息
                    JSONObject newVersion = obj.optJSONObject("newVersion");
                    // optJSONObject returns null when newVersion is missing or not an object, and
                    // that null goes to saveUpgradeInfo as is.
                    UpgradePrefs.saveUpgradeInfo(newVersion);

                    // 第三方key
                    JSONObject tpkeyInfo = obj.optJSONObject("tpkeyInfo");
                    if(tpkeyInfo != null) {
                        JSONObject wechat = tpkeyInfo.optJSONObject("wechat");
                        if(wechat != null) {
                            String a = wechat.optString("appKey");
                            String b = wechat.optString("appSecret");
                            // optString gives an empty string for missing keys; both values must
                            // be non-empty, otherwise the previous AppConfig pair is kept, so one
                            // key is never updated without the other.
                            if(!ValidateUtils.isEmpty(a) && !ValidateUtils.isEmpty(b)) {
                                AppConfig.wechatAppKey = a;
                                AppConfig.wechatAppSecret = b;
                            }
                        }
                    }

                    // 基础配置信息
                    JSONObject baseInfo = obj.optJSONObject("baseInfo");
                    if(baseInfo != null) {
                        // 服务协议和支付协议
                        String serviceProtocol = baseInfo.optString("serviceProtocol");
                        String payProtocol = baseInfo.optString("payProtocol");
                        // 客服电话
                        String servicePhoneNumber = baseInfo.optString("servicePhoneNumber");
                        // The string form of servicePhoneNumber only gates the read: the value
                        // stored is element 0 when the same key holds a JSON array, so a plain
                        // string here leaves servicePhone unchanged.
                        if(!ValidateUtils.isEmpty(servicePhoneNumber)) {
                            JSONArray temp = baseInfo.optJSONArray("servicePhoneNumber");
                            if(temp != null && temp.length() > 0) {
                                AppConfig.servicePhone = temp.optString(0);
                            }
                        }

                        // The protocol values overwrite AppConfig only when non-empty, unlike the
                        // URL and text fields below, which are assigned even when missing and then
                        // become empty strings.
                        if(!ValidateUtils.isEmpty(serviceProtocol)) {
                            AppConfig.serviceProtocol = serviceProtocol;
                        }
                        if(!ValidateUtils.isEmpty(payProtocol)) {
                            AppConfig.payProtocol = payProtocol;
                        }

                        // 诊所列表URL
                        AppConfig.clinicListUrl = baseInfo.optString("clinicListURL");
                        // 诊所URL
                        AppConfig.clinicUrl = baseInfo.optString("clinicURL");

                        // 医院
                        AppConfig.hospitalUrl = baseInfo.optString("hospitalURL");
                        AppConfig.costAgreementClinic = baseInfo.optString("costAgreementClinic");
                        AppConfig.processClinic = baseInfo.optString("processClinic");
                        AppConfig.costAgreementDoctor = baseInfo.optString("costAgreementDoctor");
                        AppConfig.processDoctor = baseInfo.optString("processDoctor");
                        AppConfig.doctorCert = baseInfo.optString("doctorCert");
                        ChatOrderLauncher.gradeUrl = baseInfo.optString("gradeURL");
                    }

                    // 登录用户信息
                    JSONObject userInfo = obj.optJSONObject("userInfo");
                    if(userInfo != null) {
                        // handleUserInfo runs only when a LoginChecker instance exists, but
                        // orderCount and the saved login user are updated either way; a missing
                        // orderCount becomes 0.
                        if(LoginChecker.instance != null) {
                            LoginChecker.instance.handleUserInfo(userInfo);
                        }
                        AppConfig.orderCount = userInfo.optInt("orderCount");
                        UserSession.saveLoginUser(userInfo);
                    }

                    // The callback fires after every store above is written, so a receiver
                    // reacting to 0 already sees the new configuration.
                    if(callback != null) {
                        callback.onResult(0);
                    }
                } else {
                    if(callback != null) {
                        callback.onResult(1);
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                if(callback != null) {
                    callback.onResult(2);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * 检查是否需要更新
     */
    @SuppressWarnings("deprecation")
    public static void checkUpgrade(final Activity ctx) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, normally the UI thread; posting defers the check until the
        // current message finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = UpgradePrefs.getUpgradeInfo();
                // upgradeType must be present since it is unboxed; 1 leads to a dialog that cannot
                // be dismissed, 2 to a dismissable one, and any other value shows nothing.
                int upgradeType = (Integer)map.get("upgradeType");
                if(upgradeType == 1 || upgradeType == 2) {
                    final String version = (String)map.get("latestVersion");
                    String size = (String)map.get("versionSize");
                    String content = (String)map.get("updateContent");
                    final String url = (String)map.get("downloadUrl");

                    if(ValidateUtils.isEmpty(version)) {
                        return;
                    }

                    // For an optional upgrade, the prompt is skipped when the installed version
                    // already equals latestVersion, or the user chose "not now" for it.
                    if(upgradeType == 2) {
                        // The stored "version" defaults to null and version.equals(null) is false,
                        // so a user who never skipped still sees the prompt.
                        if(AppUtils.getAppVersion().equals(version) || version.equals(ctx.getSharedPreferences("upgrade", 0).getString("version", null))) {
                            // 选择性升级则不再提醒
                            return;
                        }
                    }

                    // Only type 2 is cancelable; type 1 hides the cancel row and ignores back and
                    // outside taps.
                    boolean cancelable = true;
                    if(upgradeType != 2) {
                        cancelable = false;
                    }

                    showUpdateDialog(ctx, version, size, content, url, cancelable);
                }
            }
        });
    }

    /**
     * Shows the dialog before returning it, spanning the full screen width at the bottom; the
     * cancel button hands version to UpgradePrefs.saveUpgradeVersion and the confirm button opens
     * url.
     */
    public static Dialog showUpdateDialog(Context ctx, final String version, String size, String content, final String url, final boolean cancelable) {
        final BaseDialog dialog = new BaseDialog(ctx, BaseDialog.THEME_DIALOG_NOTITLE) {
            @Override
            protected int mWidth() {
                return DorvavanApp.dm.widthPixels;
            }

            @Override
            protected int mHeight() {
                return 0;
            }

            @Override
            protected int mGravity() {
                return Gravity.BOTTOM;
            }
        };

        dialog.setContentView(AppResourceIds.Layout.dialog_update);
        dialog.show();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);

        ((TextView)dialog.findViewById(AppResourceIds.Id.version_tv)).setText(version);
        ((TextView)dialog.findViewById(AppResourceIds.Id.size_tv)).setText(size);
        ((TextView)dialog.findViewById(AppResourceIds.Id.content_tv)).setText(content);
        // 是否显示"暂不更新"
        dialog.findViewById(AppResourceIds.Id.cancel_ll).setVisibility((cancelable ? View.VISIBLE : View.GONE));
        // 暂不更新按钮监听
        dialog.findViewById(AppResourceIds.Id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录
                UpgradePrefs.saveUpgradeVersion(version);
                dialog.dismiss();
            }
        });
        // 立即更新按钮监听
        dialog.findViewById(AppResourceIds.Id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到更新地址
                if(cancelable) {
                    dialog.dismiss();
                }

                Uri uri = Uri.parse(url);
                Context ctx = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // Browser.EXTRA_APPLICATION_ID carries this app's package name, which lets a
                // browser reuse one window for requests from the same app.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, ctx.getPackageName());
                ctx.startActivity(intent);
            }
        });

        return dialog;
    }
}
