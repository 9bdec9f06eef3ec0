/*
 * Renders web template messages in the chat list. Each row holds a hybrid WebView that either
 * loads a URL or shows inline HTML, both taken from the template JSON. createView inflates a row
 * and stores a WebViewHolder as its tag. bindView uses the message's template id to choose how to
 * load and passes the parsed sender id to bindSideLayout. The loading view is shown at bind time
 * and handed to the WebView through a view tag, so TemplateWebViewClient can hide it when the page
 * finishes. Link clicks and H5 requests from the page go to the AspectChattingFragment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.extra.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebTemplateViewManager extends BaseMessageAdapter {

    private final int itemHeight = 80;
    private final int viewType = 1;
    private final int defaultState = 0;
    private Context context2;
    /**
     * Receives link clicks, H5 page opens and login checks from every row's WebView.
     */
    private AspectChattingFragment fragment;

    private View.OnLongClickListener longClickListener;

    private View.OnClickListener clickListener;

    private View.OnClickListener sendStateClickListener;

    public WebTemplateViewManager(AspectChattingFragment fragment, Context context, List<YWMessage> messages, View.OnLongClickListener longClickListener, View.OnClickListener clickListener, View.OnClickListener sendStateClickListener) {
        super(context, messages);
        this.context2 = context;
        this.fragment = fragment;
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
        this.sendStateClickListener = sendStateClickListener;
    }

    public View createView() {
        WebViewHolder holder = new WebViewHolder();
        View view = View.inflate(context, ResourceUtils.getResourceId("layout", "aliwx_template_webview_item"), null);
        holder.contentLayout = view.findViewById(ResourceUtils.getResourceId("id", "content_layout"));

        holder.webView = (XBHybridWebView) view.findViewById(ResourceUtils.getResourceId("id", "webview"));

        holder.showTime = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "show_time"));
        holder.divider = (ImageView) view.findViewById(ResourceUtils.getResourceId("id", "line"));

        holder.leftHead = (WXNetworkImageView) view.findViewById(ResourceUtils.getResourceId("id", "left_head"));

        holder.rightHead = (WXNetworkImageView) view.findViewById(ResourceUtils.getResourceId("id", "right_head"));
        holder.sendState = view.findViewById(ResourceUtils.getResourceId("id", "send_state"));
        holder.sendStateProgress = view.findViewById(ResourceUtils.getResourceId("id", "send_state_progress"));

        holder.leftFrom = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "left_from"));
        holder.rightName = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "right_from"));
        holder.leftName = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "left_name"));
        holder.loadingView = view.findViewById(ResourceUtils.getResourceId("id", "plugin_msg_loading"));
        // clickListener goes only to the two avatars; null listeners are skipped.
        if (clickListener != null) {
            holder.leftHead.setOnClickListener(clickListener);
            holder.rightHead.setOnClickListener(clickListener);
        }
        if (sendStateClickListener != null) {
            holder.sendState.setOnClickListener(sendStateClickListener);
        }

        view.setTag(holder);
        return view;
    }

    /**
     * Unlike the text variant, the template type comes from the message's own template id. Always
     * returns true.
     */
    public boolean bindView(View view, int position, AvatarLoader avatarLoader) {
        WebViewHolder holder = (WebViewHolder) view.getTag();
        // The time header and divider start hidden; bindMessageTime runs only when an avatar
        // loader is given.
        holder.showTime.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        if (messages != null && position < messages.size() && holder != null) {
            YWMessage message = messages.get(position);
            if (message != null && message instanceof TemplateMessage) {

                holder.contentLayout.setOnLongClickListener(longClickListener);
                holder.contentLayout.setTag(position);
                // Both the layout and the WebView carry the row position as tag for the shared
                // long-click listener.
                holder.webView.setOnLongClickListener(longClickListener);
                holder.webView.setTag(position);
                TemplateMessage templateMessage = (TemplateMessage) message;
                String fromStr = loadWebContentAndGetFrom(holder, String.valueOf(templateMessage.getTmp()),
                        templateMessage.getTmpid());

                if (avatarLoader != null) {
                    String loginId = WXAPI.getInstance().getLoginUserId();
                    bindSideLayout(avatarLoader, holder, (TemplateMessage) message, loginId, fromStr);
                    bindMessageTime(position, holder.showTime, holder.divider);
                }
            }
        }
        return true;
    }

    /**
     * Returns the template's non-empty "from" value. Returns null for other template ids, a
     * missing or empty "from", or malformed JSON.
     */
    private String loadWebContentAndGetFrom(WebViewHolder holder, String tmp, int msgType) {
        // Shown before any load starts. Only onPageFinished of the client set below hides it, so a
        // template id other than 20001 or 20002 leaves it visible.
        holder.loadingView.setVisibility(View.VISIBLE);
        // A fresh client and H5 callback are installed on every bind, each forwarding to this
        // manager's fragment.
        holder.webView.setWebViewClient(new TemplateWebViewClient(context2));
        holder.webView.setOpenH5PageCallback(new XBHybridWebView.OpenH5PageCallback(){

            @Override
            public void openH5Page(Context context, String h5url, boolean isShowTitleBar) {
                fragment.openH5Page(h5url, isShowTitleBar);
            }

            @Override
            public boolean needLogin(Context context, WebView webView) {
                return fragment.needLogin(webView);
            }});
        // The loading view is stored on the WebView under this id key, and TemplateWebViewClient
        // reads it back from the same key in onPageFinished. This must therefore happen before any
        // load starts.
        holder.webView.setTag(ResourceUtils.getResourceId("id", "pubplat_list_position"), holder.loadingView);
        //判断模板的编号，加载相应URL的网页
        if(msgType == 20001) {
            //消息内容不为空
            if(tmp != null) {
                // For template id 20001 the "text" value is treated as a URL. With "text" set to a
                // page address and "from" set to "u1", the page is loaded, the WebView is made
                // visible and "u1" is returned.
                try {
                    //将消息的template内容转为json对象
                    JSONObject jsonObject = new JSONObject(tmp);
                    if(jsonObject != null) {
                        //加载text字段中的url
                        if(jsonObject.has("text")) {
                            String urlStr = jsonObject.getString("text");
                            holder.webView.loadUrl(urlStr);
                            holder.webView.setVisibility(View.VISIBLE);
                        }
                        //读出消息来源的id并返回
                        if(jsonObject.has("from")) {
                            String fromStr = jsonObject.getString("from");
                            if(!TextUtils.isEmpty(fromStr)) {
                                return fromStr;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged and the method falls through to return null.
                    Logger.e("TextHtmlViewManager", e.getMessage(), e);
                }
            }
        } else if(msgType == 20002) {
            if(tmp != null) {
                // For template id 20002 the "text" value is HTML markup, loaded as text/html in
                // UTF-8 with no base or history URL. Unlike the 20001 branch, this one does not
                // change the WebView's visibility.
                try {
                    JSONObject jsonObject = new JSONObject(tmp);
                    if(jsonObject != null) {
                        //加载html内容
                        if(jsonObject.has("text")) {
                            String textStr = jsonObject.getString("text");
                            holder.webView.loadDataWithBaseURL(null, textStr, "text/html", "utf-8", null);
                        }
                        //读出消息来源的id并返回
                        if(jsonObject.has("from")) {
                            String fromStr = jsonObject.getString("from");
                            if(!TextUtils.isEmpty(fromStr)) {
                                return fromStr;
                            }
                        }

                    }
                } catch (JSONException e) {
                    Logger.e("TextHtmlViewManager", e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Adds the web view and its loading indicator to the shared holder fields.
     */
    static class WebViewHolder extends ViewHolder {
        XBHybridWebView webView;
        View loadingView;
    }

    class TemplateWebViewClient extends HybridWebViewClient {

        public TemplateWebViewClient(Context context) {
            super(context);
        }

        /**
         * Returning true keeps the WebView on its current page. Every URL it would navigate to
         * goes to the fragment as a template click instead.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            fragment.clickTemplateContent(fragment, url, true);
            return true;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            // 隐藏加载提示
            View progressBar = (View) view.getTag(ResourceUtils.getResourceId("id", "pubplat_list_position"));
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Load errors are dropped without calling the base class, so hiding the loading view is
         * left to onPageFinished.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 忽略加载错误
        }
    }
}
