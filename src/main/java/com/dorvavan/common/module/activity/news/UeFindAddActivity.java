/*
 * Lets the user compose a post from trimmed text plus images held by an ImageSelector, pick public
 * or private and a notify switch, and send it through ApiRequests2.addShow. Images picked from the
 * gallery are compressed in the background. The isCompress and onSubmit flags make a send pressed
 * during compression wait until compressCallback runs and starts the upload. ImageUploader reports
 * back through onUploadResult, which calls submit with the uploaded picture JSON keyed by local
 * path. On a zero resCode the activity sets result 9 and finishes.
 */
package com.dorvavan.common.module.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.UeGPBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.ClickGuard;
import unnamed.ImageSelector;
import unnamed.ImageUploader;
import unnamed.LoginCallback;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

public class UeFindAddActivity extends UeGPBaseActivity {
    private EditText contentEt;
    private ImageSelector mImageUtil;
    private GridLayout mGridLayout;
    private TextView notifyTv;
    private TextView lockTv;
    private ImageUploader upload;
    /**
     * Views that share clickListener; init attaches it to each id, so every id here must exist in
     * act_ue_find_add or setOnClickListener is called on null.
     */
    private int[] ids = new int[]{AppResourceIds.Id.back_iv, AppResourceIds.Id.right_tv, AppResourceIds.Id.find_notify_tv, AppResourceIds.Id.lock_tv};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_ue_find_add);
        init();
    }

    private void init() {
        contentEt = (EditText) findViewById(AppResourceIds.Id.find_content_et);
        notifyTv = (TextView) findViewById(AppResourceIds.Id.find_notify_tv);
        lockTv = (TextView) findViewById(AppResourceIds.Id.lock_tv);
        mGridLayout = (GridLayout) findViewById(AppResourceIds.Id.find_pic_layout_gl);
        // Splits the screen width, less 50dp of margins, into three grid columns; for example
        // 1080px wide at density 3 gives (1080 - 150) / 3 = 310px per image cell.
        int childWidth = (int) ((DorvavanApp.dm.widthPixels - DorvavanApp.dm.density * 50) / 3);
        mImageUtil = new ImageSelector(this, this, mGridLayout, childWidth, 9);
        // Result 1 means the upload succeeded and goes on to submit with the per-path JSON map;
        // any other result stops here with a toast, and the loading dialog is closed because
        // submit will not run.
        upload = new ImageUploader(this) {
            @Override
            protected void onUploadResult(int result, HashMap<String, HashMap<String, String>> jsonData) {
                if (result == 1) {
                    submit(jsonData);
                } else {
                    if (loading != null) loading.dismiss();
                    AppUtils.showToast("图片上传失败,请重试");
                }
            }
        };
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early when ClickGuard refuses the click, so none of the branches below run
            // for that tap.
            if (!ClickGuard.isClickAllowed()) return;
            int id = v.getId();
            if (id == AppResourceIds.Id.back_iv) {
                finish();
            } else if (id == AppResourceIds.Id.right_tv) {
                String content = contentEt.getText().toString().trim();
                List<File> files = mImageUtil.getFiles();
                // Nothing is sent when the text is blank and no file is selected.
                if (ValidateUtils.isEmpty(content) && (files == null || files.size() <= 0)) {
                    AppUtils.showToast("请先添加图片或文字");
                } else {
                    if (files != null && files.size() > 0) {
                        loading.showLoading(UeFindAddActivity.this, false);
                        // isCompress is false while compressAll from onActivityResult is still
                        // running; instead of uploading half-compressed files the send is
                        // remembered in onSubmit and compressCallback uploads later.
                        if (isCompress) {
                            upload.upload(files);
                        } else {
                            // upload once the running compression has finished
                            onSubmit = true;
                        }
                    } else {
                        // Text-only post: passing null makes submit skip merging uploaded image
                        // JSON.
                        loading.showLoading(UeFindAddActivity.this);
                        submit(null);
                    }
                }
            } else if (id == AppResourceIds.Id.find_notify_tv) {
                // The notify switch only toggles while the post is public; a null tag means notify
                // is on and tag "1" means off.
                if (lockTv.getText().toString().equals("公开")) {
                    if (notifyTv.getTag() == null) {
                        notifyTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._a8a8a8));
                        notifyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResourceIds.Drawable.btn_switchoff, 0);
                        notifyTv.setTag("1");
                    } else {
                        notifyTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
                        notifyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResourceIds.Drawable.btn_switchon, 0);
                        notifyTv.setTag(null);
                    }
                }
            } else if (id == AppResourceIds.Id.lock_tv) {
                // Going private forces notify off (tag "1"), and going back to public turns it on
                // again, so submit reads a consistent pair.
                if (lockTv.getText().toString().equals("公开")) {
                    lockTv.setText("私密");
                    lockTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
                    lockTv.setCompoundDrawablesWithIntrinsicBounds(AppResourceIds.Drawable.btn_lock, 0, 0, 0);
                    notifyTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._a8a8a8));
                    notifyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResourceIds.Drawable.btn_switchoff, 0);
                    notifyTv.setTag("1");
                } else {
                    lockTv.setText("公开");
                    lockTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._a8a8a8));
                    lockTv.setCompoundDrawablesWithIntrinsicBounds(AppResourceIds.Drawable.btn_unlock, 0, 0, 0);
                    lockTv.setTag(null);
                    notifyTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
                    notifyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResourceIds.Drawable.btn_switchon, 0);
                    notifyTv.setTag(null);
                }
            }
        }
    };

    public void submit(HashMap<String, HashMap<String, String>> jsonDatas) {
        // open is 1 for a public post; notify is 1 while the notify switch is on (no tag)
        int open = lockTv.getText().toString().equals("公开") ? 1 : 0;
        int notify = notifyTv.getTag() == null ? 1 : 0;
        String content = contentEt.getText().toString().trim();
        // Pictures start from the selector's already selected JSON; uploaded entries are appended
        // in getPaths order, paths missing from the map are skipped, and a malformed JSON string
        // is logged and skipped rather than failing the post.
        JSONArray pictures = mImageUtil.getSelectedJson();
        if (jsonDatas != null) {
            List<String> pathList = mImageUtil.getPaths();
            for (int i = 0; i < pathList.size(); i++) {
                HashMap<String, String> pathInfo = jsonDatas.get(pathList.get(i));
                if (pathInfo != null) {
                    String json = pathInfo.get("json");
                    try {
                        pictures.put(new JSONObject(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ApiRequests2.addShow(this, content, notify, open, pictures, AppConfig.selectedPosition, new LoginCallback(this) {
            @Override
            public void onSuccess(Response response, JSONObject jsonObject) {
                super.onSuccess(response, jsonObject);
                // resCode 0 is success and result 9 lets the caller tell that a post was
                // published; any other code goes to handleStatus with the server's resMsg.
                int resCode = jsonObject.optInt("resCode");
                if (resCode == 0) {
                    AppUtils.showToast("发布成功！");
                    UeFindAddActivity.this.setResult(9);
                    UeFindAddActivity.this.finish();
                } else {
                    handleStatus(resCode, jsonObject.optString("resMsg"));
                }
            }

            // Closes the loading dialog opened in the click handler, whether it was shown for a
            // text-only post or an image upload.
            @Override
            public void onFinish() {
                super.onFinish();
                if (loading != null) loading.dismiss();
            }
        });
    }


    /**
     * Set when send is pressed while compression is still running; compressCallback reads and
     * clears it.
     */
    protected boolean onSubmit = false;
    /**
     * False from the start of compressAll until compressCallback fires; starts true so sends with
     * no pending compression upload at once.
     */
    protected boolean isCompress = true;
    protected ResultCallback compressCallback = new ResultCallback() {
        @Override
        public void onResult(Object... objs) {
            // Marks compression done, then, only if a send was deferred, clears the flag first and
            // uploads the files now held by the selector.
            isCompress = true;
            if (onSubmit) {
                onSubmit = false;
                List<File> files = mImageUtil.getFiles();
                upload.upload(files);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the image pick result. A multi-select returns "imageList": each path
        // is added to the grid, then all are compressed together, with isCompress false until the
        // callback. Otherwise a single Uri from the Intent, or the selector's stored imageUri when
        // the Intent has none, is compressed and added directly.
        if (resultCode == RESULT_OK && requestCode == 2) {
            if (data != null && data.hasExtra("imageList")) {
                ArrayList<String> urlList = data.getStringArrayListExtra("imageList");
                for (int i = 0; i < urlList.size(); i++) {
                    mImageUtil.addImage(urlList.get(i));
                }
                isCompress = false;
                mImageUtil.compressAll(urlList, compressCallback);
            } else {
                Uri uri = null;
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else if (mImageUtil.imageUri != null) {
                    uri = mImageUtil.imageUri;
                }
                if (uri != null) {
                    String newPath = mImageUtil.compressUri(uri);
                    mImageUtil.addImage(newPath);
                }
            }
        }
    }
}
