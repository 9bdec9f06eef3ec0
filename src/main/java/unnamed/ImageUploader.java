/*
 * Uploads a list of image files one after another and reports the batch through onUploadResult.
 * Each success stores the server's id, link and raw JSON under the file's path and then starts the
 * next file, so the callback and the index form shared state that only the response advances.
 * Status 1 carries all results once the last file is done. Status 2 marks a reply with a non-zero
 * resCode or without id and link, and status 3 marks a failed request; both stop the batch.
 */
package unnamed;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class ImageUploader {

    private Context context;

    private List<File> files;

    private int index = 0;

    private LoginCallback callback;

    /**
     * Keyed by file path, so duplicate paths in the list are uploaded once.
     */
    private volatile HashMap<String, HashMap<String, String>> uploadedResults = new HashMap<String, HashMap<String, String>>();

    public ImageUploader(Context context) {
        this.context = context;

        callback = new LoginCallback(this.context) {

            @Override
            public void onSuccess(Response response, JSONObject jsonObject) {
                super.onSuccess(response, jsonObject);

                int status = jsonObject.optInt("resCode");
                if (status == 0) {
                    if (jsonObject.has("id") && jsonObject.has("link")) {
                        HashMap<String, String> uploadedInfo = new HashMap<String, String>();
                        uploadedInfo.put("id", jsonObject.optString("id"));
                        uploadedInfo.put("url", jsonObject.optString("link"));
                        uploadedInfo.put("json", jsonObject.toString());
                        // index still points at the file that was just sent, because it only
                        // advances after this entry is stored.
                        uploadedResults.put(files.get(index).getPath(), uploadedInfo);

                        // Completion is judged by the index, so earlier results and duplicate paths
                        // do not end the batch early.
                        if (index + 1 < files.size()) {
                            index++;
                            uploadFile(files.get(index));
                        } else {
                            onUploadResult(1, uploadedResults);
                        }
                    } else {
                        onUploadResult(2, null);
                    }
                } else {
                    onUploadResult(2, null);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                onUploadResult(3, null);
            }

        };
    }

    public void upload(List<File> files) {
        // The results map is not cleared here, so paths uploaded in an earlier batch are skipped
        // and their old entries are reported again.
        index = 0;
        this.files = files;
        // A null or empty list starts no upload and never calls onUploadResult.
        if (this.files != null && !this.files.isEmpty()) {
            uploadFile(files.get(index));
        }
    }

    private synchronized void uploadFile(File uploadFile) {
        // Example: for files [a, b, a], a and b are uploaded; the third entry is then found in the
        // map and the batch ends with status 1 without a third request.
        if (!uploadedResults.containsKey(uploadFile.getPath())) {
            AppUtils.showToast("正在上传第" + (index + 1) + "张图片");
            ApiRequests2.uploadImage(context, uploadFile, callback);
        } else {
            index++;
            // The batch ends once the index passes the last file in the list.
            if (index < files.size()) {
                uploadFile(files.get(index));
            } else {
                onUploadResult(1, uploadedResults);
            }
        }
    }

    /**
     * 图片完成上传的回调处理
     */
    protected abstract void onUploadResult(int status, HashMap<String, HashMap<String, String>> results);

}
