/*
 * Renders text template messages in the chat list on top of BaseMessageAdapter, which supplies the
 * context, the messages and the side-layout and time helpers. createView inflates a row and stores
 * a TextViewHolder as its tag. bindView reads that tag, parses the template JSON into the content
 * text and a sender id, then passes the sender id to bindSideLayout. Constructor listeners are
 * attached once per row, except the long-click listener, which bindView reattaches with the row
 * position as tag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextTemplateViewManager extends BaseMessageAdapter {

    private View.OnLongClickListener longClickListener;

    private View.OnClickListener headClickListener;

    private View.OnClickListener sendStateClickListener;

    public TextTemplateViewManager(Context context, List<YWMessage> messages, View.OnLongClickListener longClickListener, View.OnClickListener headClickListener, View.OnClickListener sendStateClickListener) {
        super(context, messages);
        this.longClickListener = longClickListener;
        this.headClickListener = headClickListener;
        this.sendStateClickListener = sendStateClickListener;
    }

    public View createView() {
        TextViewHolder holder = new TextViewHolder();
        View view = View.inflate(context, ResourceUtils.getResourceId("layout", "aliwx_template_text_item"), null);
        holder.contentLayout = view.findViewById(ResourceUtils.getResourceId("id", "content_layout"));
        holder.contentText = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "content"));

        holder.showTime = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "show_time"));
        holder.divider = (ImageView) view.findViewById(ResourceUtils.getResourceId("id", "line"));

        holder.leftHead = (WXNetworkImageView) view.findViewById(ResourceUtils.getResourceId("id", "left_head"));

        holder.rightHead = (WXNetworkImageView) view.findViewById(ResourceUtils.getResourceId("id", "right_head"));
        holder.sendState = view.findViewById(ResourceUtils.getResourceId("id", "send_state"));
        holder.sendStateProgress = view.findViewById(ResourceUtils.getResourceId("id", "send_state_progress"));

        holder.leftFrom = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "left_from"));
        holder.leftName = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "left_name"));
        holder.rightName = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "right_from"));

        // Null listeners are skipped rather than set.
        if (headClickListener != null) {
            holder.leftHead.setOnClickListener(headClickListener);
            holder.rightHead.setOnClickListener(headClickListener);
        }
        if (sendStateClickListener != null) {
            holder.sendState.setOnClickListener(sendStateClickListener);
        }

        view.setTag(holder);
        return view;
    }

    /**
     * msgType comes from the caller and decides whether the template is parsed. The method returns
     * true in every case, even when nothing is bound.
     */
    public boolean bindView(View view, int position, int msgType, AvatarLoader avatarLoader) {
        TextViewHolder holder = (TextViewHolder) view.getTag();
        // The time header and divider start hidden; after that they are left to bindMessageTime,
        // which runs only when an avatar loader is given.
        holder.showTime.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        if (messages != null && position < messages.size() && holder != null) {
            YWMessage message = messages.get(position);
            if (message != null && message instanceof TemplateMessage) {

                holder.contentText.setOnLongClickListener(longClickListener);
                // The row position travels as the tag to the shared long-click listener.
                holder.contentText.setTag(position);
                holder.contentLayout.setOnLongClickListener(longClickListener);
                holder.contentLayout.setTag(position);

                TemplateMessage templateMessage = (TemplateMessage) message;
                String loginId = WXAPI.getInstance().getLoginUserId();
                // The parsed sender id, or null, is what bindSideLayout receives.
                String fromStr = parseTextAndGetFrom(String.valueOf(templateMessage.getTmp()), holder, msgType);

                if (avatarLoader != null) {
                    bindSideLayout(avatarLoader, holder, (TemplateMessage) message, loginId, fromStr);
                    bindMessageTime(position, holder.showTime, holder.divider);
                }
            }
        }
        return true;
    }

    private String parseTextAndGetFrom(String tmp, TextViewHolder holder, int msgType) {
        //判断模板的编号，如果是纯文本, 具体界面显示文字
        if(msgType == 20003 && tmp != null) {
            try {
                //将纯文本消息的template内容转为json对象
                JSONObject jsonObject = new JSONObject(tmp);
                if(jsonObject != null) {
                    //读出key为"text"的文字内容显示在content TextView里
                    if(jsonObject.has("text")) {
                        String textStr = jsonObject.getString("text");
                        holder.contentText.setText(textStr);
                        holder.contentText.setVisibility(View.VISIBLE);
                    }
                    //读出消息来源id并返回
                    if(jsonObject.has("from")) {
                        String fromStr = jsonObject.getString("from");
                        if(!TextUtils.isEmpty(fromStr)) {
                            return fromStr;
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and treated like a missing sender, so the row still
                // binds.
                Logger.e("TextHtmlViewManager", e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Adds only the content text view to the shared holder fields.
     */
    static class TextViewHolder extends ViewHolder {
        TextView contentText;
    }

}
