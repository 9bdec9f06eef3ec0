/*
 * Turns an "open" action with a uid into an Intent for the chat screen. It returns that Intent
 * inside an ActionResult and marks it launchable; starting the Activity is left to whoever
 * receives the result. The OPENIM and WANGWANG annotations attach the same method to both schemes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.plugin.action.OPENIM;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.ui.WxChattingActvity;

import java.util.Map;

/**
 * Handles the "p2pconversation" actions of template messages ("openim://p2pconversation/open?uid=..&appkey=..",
 * also under the wangwang scheme): opens the chat with that user.
 */
public class P2pConversationHandler {

    @OPENIM
    @WANGWANG
    public ActionResult open(Context context, Map<String, String> params) {
        ActionResult result = new ActionResult();
        String userId = params.get("uid");
        // Without a uid the result goes back with no intent and no launchable flag set, so nothing
        // opens.
        if (TextUtils.isEmpty(userId)) {
            return result;
        }
        Intent intent = new Intent(context, WxChattingActvity.class);
        intent.putExtra("conversationType", YWConversationType.P2P.getValue());
        intent.putExtra("extraUserId", userId);
        // appkey is optional; when it is absent the extra holds null.
        intent.putExtra("extraAppKey", params.get("appkey"));
        result.setIntent(intent);
        result.setLaunchable(true);
        return result;
    }
}
