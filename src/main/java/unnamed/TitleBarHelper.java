/*
 * Finds the conversation-list title bar views in a root layout and drives them, acting as the
 * IStateTitleView that a ConnectionWarnHelper updates. The fragment decides whether the bar is
 * hidden and may supply a custom title view. When it does, the default bar is hidden and the
 * layout's children are replaced with the custom view. Later calls that touch the default title
 * text or left button are then skipped, and progress is routed to the fragment. Tapping the
 * network warning opens the system wireless settings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AspectConversationFragment;
import com.alibaba.mobileim.kit.common.IStateTitleView;

public class TitleBarHelper implements View.OnClickListener, IStateTitleView {

    private View updateMessageLayout;
    private View netWarnView;
    private RelativeLayout titleBarLayout;
    private RelativeLayout titleBar;
    private TextView leftButton;

    private TextView titleText;

    private Context context;

    private ConnectionWarnHelper netWarnHelper;

    private View customTitleView;

    private AspectConversationFragment conversationFragment;

    public TitleBarHelper(AspectConversationFragment conversationFragment, View rootView, Context context, boolean needListenNetWork) {
        this.conversationFragment = conversationFragment;
        titleBarLayout = (RelativeLayout) rootView.findViewById(ResourceUtils
                .getResourceId(context, "id","title_bar_layout"));
        // This only hides the layout; the custom-title handling below still runs on it.
        if(conversationFragment.needHideTitleView(conversationFragment)){
        	titleBarLayout.setVisibility(View.GONE);
        }

        titleBar = (RelativeLayout) rootView
                .findViewById(ResourceUtils.getResourceId(context, "id","title_bar"));
        titleText = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context,
                "id","title_self_title"));
        leftButton = (TextView) rootView.findViewById(ResourceUtils.getResourceId(context,
                "id","left_button"));
        netWarnView = rootView.findViewById(ResourceUtils.getResourceId(context,
                "id","net_warn"));
        // netWarnView is used without a null check, so the layout must contain net_warn.
        netWarnView.setOnClickListener(this);

        this.context = context;

        // The helper is created in every case, so its constructor's network-state calls always
        // run; only startListening depends on needListenNetWork.
        netWarnHelper = new ConnectionWarnHelper(this, context);

        updateMessageLayout = rootView.findViewById(ResourceUtils.getResourceId
                (context, "id", "update_message_layout"));
        if (updateMessageLayout != null)
            updateMessageLayout.setVisibility(View.GONE);
        if(needListenNetWork)
        netWarnHelper.startListening();

        customTitleView = this.conversationFragment.getCustomConversationListTitle();
        if (customTitleView != null && titleBarLayout != null) {// 使用用户自定义的标题栏
            if(titleBar != null){
                titleBar.setVisibility(View.GONE);
            }
            // Every child of the layout is cleared before the custom view is added as its only
            // child.
            titleBarLayout.removeAllViews();

            //隐藏title底部的悬浮投影条
            if(conversationFragment != null && conversationFragment.getView() != null){
                View titleBarShadowView = conversationFragment.getView().findViewById(ResourceUtils.getResourceId(context, "id","title_bar_shadow_view"));
                if(titleBarShadowView != null){
                    titleBarShadowView.setVisibility(View.GONE);
                }
            }

            // A custom view without layout params gets full width and the aliwx_title_bar_height
            // dimension as height; one with params keeps them.
            if (customTitleView.getLayoutParams() == null) {
                int height = (int) context.getResources().getDimension(ResourceUtils.getResourceId(context, "dimen", "aliwx_title_bar_height"));
                titleBarLayout.addView(customTitleView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height));
            } else {
                titleBarLayout.addView(customTitleView);
            }
        } else {// 使用默认的标题栏
            if(titleBar != null){
                titleBar.setVisibility(View.VISIBLE);
            }
            // The default bar starts with its left button hidden; setLeftButtonVisibility can show
            // it.
            leftButton.setVisibility(View.GONE);
        }
    }

    public void setProgressVisible(boolean visible) {
        // Does nothing when the layout has no update_message_layout, even if a custom title view
        // would handle progress.
        if (updateMessageLayout == null)
            return;
        if (visible) {
            if(customTitleView != null){
                conversationFragment.setCustomTitleProgressBar(customTitleView, visible);
            }else {
                // The default bar swaps the title text for the progress layout, and swaps back
                // when hidden.
                updateMessageLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
            }
        } else {
            if(customTitleView != null){
                conversationFragment.setCustomTitleProgressBar(customTitleView, visible);
            }else {
                updateMessageLayout.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshNetWarn() {
        // Applies the current network state to the warning at once instead of waiting for a
        // change.
        netWarnHelper.refresh();
    }

    public void releaseNetWarn(){
        if (netWarnHelper != null) {
            // Stops connection listening and hands the network listener back through the helper's
            // release.
            netWarnHelper.release();
        }
    }

    @Override
    public void setName(String username) {
        if(customTitleView == null){
            titleText.setText(username);
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {

    }

    @Override
    public void setContent(String content) {

    }

    @Override
    public void onClick(View v) {
        // startActivity can throw, for instance when no activity handles the action or a
        // non-Activity context lacks FLAG_ACTIVITY_NEW_TASK; such errors are only logged.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("StateTitleHelper", "onClick e=" + e.getMessage());
        }

    }

    @Override
    public void showNetWarn() {
        // The fragment may suppress showing the warning, while hiderNetWarn hides it
        // unconditionally.
        if(!conversationFragment.needHideNullNetWarn(conversationFragment))
        netWarnView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiderNetWarn() {
        netWarnView.setVisibility(View.GONE);
    }

    @Override
    public void setLeftButtonVisibility(int visibility) {
        // Left-button calls are ignored once a custom title view has replaced the default bar.
        if(customTitleView== null){
            leftButton.setVisibility(visibility);
        }
    }

    @Override
    public void setLeftButtonListener(String text, View.OnClickListener listener) {
        if(customTitleView== null){
            leftButton.setText(text);
            leftButton.setOnClickListener(listener);
        }
    }
}
