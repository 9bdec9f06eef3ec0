package com.dorvavan.common.module.im;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.widget.ImUserCardView;
import com.dorvavan.common.vo.ImageBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountCleaner;
import unnamed.AppResourceIds;
import unnamed.ChatOrderLauncher;
import unnamed.ConversationItem;
import unnamed.DialogUtil;
import unnamed.GlideUtil;
import unnamed.ValidateUtils;

/**
 * 会话界面操作：个人名片链接、链接点击和自定义消息的显示与点击
 */
public class MCustomChattingOperationAdvice extends IMChattingPageOperateion {
  /**
   * Compared with the "type" field of a custom message's JSON content.
   */
  private static final int ORDER_TYPE_MEDICINE = 120;
  private static final int ORDER_TYPE_SET_MEAL = 121;


  public MCustomChattingOperationAdvice(Pointcut pointcut) {
    super(pointcut);
  }

  @Override
  public View getCustomUrlView(final Fragment fragment, YWMessage ywMessage, String url,
      ConversationItem conversationItem) {
    // The prefix is HOST_ADDRESS with "uehapi/" removed plus "r/userQRcode?des=", so
    // "<host>/uehapi/" gives "<host>/r/userQRcode?des=". The title advice uses the same prefix to
    // drop the bubble background.
    if (url.startsWith(DorvavanApp.HOST_ADDRESS.replace("uehapi/", "") + "r/userQRcode?des=")) {
      return new ImUserCardView(fragment.getActivity(), url);
    }
    // 处理个人名片链接
    return super.getCustomUrlView(fragment, ywMessage, url, conversationItem);
  }

  @Override
  public boolean onUrlClick(Fragment fragment, YWMessage ywMessage, String url,
      ConversationItem conversationItem) {
    // Returns true after starting the activity, for every URL.
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("uelogin://"+fragment.getActivity().getApplication().getPackageName()+"/protocol"));
    if(url.startsWith("http")){
      intent.putExtra("http_url", url);
    }else{
      intent.putExtra("http_url", "http://"+url);
    }

    intent.putExtra("full", true);

    fragment.getActivity().startActivity(intent);
    return true;
  }

  @Override
  public String messageToSendWhenOpenChatting(Fragment fragment,
      ConversationItem conversationItem) {
    // Written each time a chat opens, before the parent supplies the message to send.
    AccountCleaner.activity = fragment.getActivity();
    return super.messageToSendWhenOpenChatting(fragment, conversationItem);
  }

  @Override
  public void onUserHeadClick(Fragment fragment, String userId) {
    AccountCleaner.openProfile(fragment.getActivity(), userId);
  }

  @Override
  public View getCustomMessageView(Fragment fragment, YWMessage message) {
    try {
      YWCustomMessageBody messageBody = (YWCustomMessageBody)message.getMessageBody();
      String content = messageBody.getContent();
      // Content that does not start with "{" and JSON that fails to parse both end in a null
      // return.
      if(content.startsWith("{")){//只处理JSON格式的内容
        JSONObject object = new JSONObject(content);
        if(object != null){
          // A missing "content" or "icon" key yields an empty string. The message summary, not the
          // JSON, supplies the title.
          String text = object.optString("content");
          String picLink = object.optString("icon");
          View chatItemLayout = LayoutInflater.from(fragment.getActivity()).inflate(AppResourceIds.Layout.v_custom_message_item, null);
          ImageView coverIv=(ImageView)chatItemLayout.findViewById(AppResourceIds.Id.cover_iv);
          final String title=messageBody.getSummary();//标题
          ((TextView)chatItemLayout.findViewById(AppResourceIds.Id.summary_tv)).setText(title);
          ((TextView)chatItemLayout.findViewById(AppResourceIds.Id.content_tv)).setText(text);

          GlideUtil.loadImage(fragment.getActivity(), picLink, coverIv);

          return chatItemLayout;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onCustomMessageClick(Fragment fragment, YWMessage message) {
    try {
      YWCustomMessageBody messageBody = (YWCustomMessageBody)message.getMessageBody();
      String content = messageBody.getContent();
      if(content.startsWith("{")){//只处理JSON格式的内容
        JSONObject object = new JSONObject(content);
        if(object != null){
          // optInt gives 0 when "type" or "refval" is absent, so such messages fall to the picture
          // branch.
          int type=object.optInt("type");
          ArrayList<ImageBean> list=new ArrayList<>();
          int refVal = object.optInt("refval");
          String extra=object.optString("extra");
          if(!ValidateUtils.isEmpty(extra)){
            // "extra" is itself a JSON array string. A parse error here throws, which stops all
            // handling of the click.
            JSONArray array=new JSONArray(extra);
            if(array!=null&&array.length()>0){
              for(int i=0;i<array.length();i++){
                JSONObject obj=array.optJSONObject(i);
                list.add(new ImageBean(obj.optInt("id"),"",obj.optString("link")));
              }
            }
          }
          // Example: type 120 with refval 57 launches with "57". Type 120 with refval 0 falls to
          // the last branch and previews pictures if any exist.
          if(type==ORDER_TYPE_MEDICINE&&refVal>0){
            ChatOrderLauncher.launch(fragment.getActivity(), true, refVal+"");
          }else if(type==ORDER_TYPE_SET_MEAL){

          }else{
            if(list.size()>0){
              DialogUtil.launchImagePreview(fragment.getActivity(), 0, list, null, 2);
            }
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

}
