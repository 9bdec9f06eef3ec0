/*
 * Turns the JSON reply of an upload into a MessageItem for the wrapped callback. onSuccess first
 * rejects a reply whose securityCode is nonzero, reporting code 206. Otherwise it parses the
 * nested "data" object as an image when biztype is "WX_S" and as a file for any other biztype.
 * File items copy the session set through setSession, so that must be called before the reply
 * arrives. onError turns 403 into the same 206 error, and progress is forwarded unchanged.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageResultCallback
  implements IWxCallback
{
  private static final String TAG = MessageResultCallback.class.getSimpleName();
  private IWxCallback callback;
  private String session;

  public void setSession(String session)
  {
    this.session = session;
  }

  public MessageResultCallback(IWxCallback callback) {
    this.callback = callback;
  }

  public void onSuccess(Object[] arr)
  {
    if ((arr != null) && (arr.length > 0)) {
      String res = (String)arr[0];
      Logger.d(TAG, res);
      try {
        JSONObject json = new JSONObject(res);
        // A missing securityCode, or a value of 0, lets the reply through. Any other value is
        // reported as 206, and securityTips replaces the fixed text when the server sends it.
        if ((json.has("securityCode")) && (json.getInt("securityCode") != 0)) {
          String errorMessage = "您上传的数据可能由于安全规则被过滤了，请勿再次发送!";
          if (json.has("securityTips")) {
            errorMessage = json.getString("securityTips");
          }
          if (this.callback != null) {
            Logger.d(TAG, "您上传的数据可能由于安全规则被过滤了，请勿再次发送!");
            this.callback.onError(206, errorMessage);
            return;
          }
        }
        MessageItem msgItem = null;
        // A missing biztype or data field throws JSONException, which is reported below as error
        // 255.
        if ("WX_S".equals(json.getString("biztype")))
          msgItem = parseImageItem(json.getJSONObject("data"));
        else {
          msgItem = parseFileItem(json.getJSONObject("data"));
        }
        // Each parse helper logs its own JSONException and returns null; in that case no callback
        // is made.
        if (msgItem != null)
          this.callback.onSuccess(new Object[] { msgItem });
      }
      catch (JSONException e)
      {
        Logger.w(TAG, e);
        Logger.e("WxException", e.getMessage(), e);
        if (this.callback != null)
          this.callback.onError(255, e.getMessage());
      }
    }
    else
    {
      // A null or empty array is reported as error 0 with an empty description.
      this.callback.onError(0, "");
    }
  }

  private MessageItem parseImageItem(JSONObject json) {
    MessageItem msgItem = null;
    try {
      int type = json.getInt("type");
      String url = FileUtil.formatUrl(json.getString("url"));
      String thumbnail;
      // The thumbnail is optional. When it is absent it becomes an empty string, and only a type 1
      // item logs that it is missing.
      try {
        thumbnail = json.getString("thumbnail");
      } catch (JSONException e) {
        if (type == 1)
          Logger.w(TAG, e);
        thumbnail = "";
      }
      String thumbnailUrl = FileUtil.formatUrl(thumbnail);
      msgItem = new MessageItem();
      msgItem.setContent(url);
      msgItem.setPreviewUrl(thumbnailUrl); } catch (JSONException e) {
      Logger.w(TAG, e);
      Logger.e("WxException", e.getMessage(), e);
    }
    return msgItem;
  }

  private MessageItem parseFileItem(JSONObject json) {
    MessageItem msgItem = null;
    try {
      // ftsip, ftsport and ssession are required, and a missing one makes the helper return null.
      // filesize is optional.
      String ftsIp = json.getString("ftsip");
      int ftsPort = json.getInt("ftsport");
      String ssession = json.getString("ssession");
      msgItem = new MessageItem();
      msgItem.e(ftsIp);
      msgItem.f(ftsPort);
      msgItem.f(ssession);
      msgItem.g(this.session);
      if (json.has("filesize")) {
        msgItem.setFileSize(json.getInt("filesize"));
      }
    }
    catch (JSONException e)
    {
      Logger.w(TAG, e);
      Logger.e("WxException", e.getMessage(), e);
    }
    return msgItem;
  }

  public void onError(int errCode, String description)
  {
    if (errCode == 403) {
      Logger.d(TAG, "您上传的数据可能由于安全规则被过滤了，请勿再次发送!");
      errCode = 206;
      description = "您上传的数据可能由于安全规则被过滤了，请勿再次发送!";
    }
    this.callback.onError(errCode, description);
  }

  public void onProgress(int process)
  {
    this.callback.onProgress(process);
  }
}
