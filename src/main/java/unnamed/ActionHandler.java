package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.gingko.plugin.action.ActionTransActivity;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionHandler {
    private static final String tag = ActionHandler.class.getName();
    private ActionBridge bridge;
    /**
     * Refilled by every parseActions call; this is the list the execute loop walks.
     */
    private List<String> pendingActions = new ArrayList<String>();
    private IActionCallback callback;
    /**
     * Registered only by registerCallbackReceiver; after handling its first broadcast it
     * unregisters itself from the bridge's context.
     */
    private BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_callback")) {
                Bundle extras = intent.getExtras();
                Object callbackData = extras.get("callback_data");
                int resultCode = intent.getIntExtra("callback_code",0);

                // An Intent payload is passed on with the result code and the callback is then
                // dropped. Any other payload reports a null Intent and keeps the callback.
                if (callbackData != null && callbackData instanceof Intent) {
                    final Intent resultIntent = (Intent) callbackData;
                    if (null != callback) {
                        callback.onSuccessResultIntent(resultCode,resultIntent);
                    }
                    callback = null;
                } else {
                    if (null != callback) {
                        callback.onSuccessResultIntent(resultCode,null);
                    }
                }
            }
            // Release broadcast receiver
            if (getBridge().getContext() != null) {
                getBridge().getContext().unregisterReceiver(callbackReceiver);
            }
        }
    };
    /**
     * Used by canResolveIntent, while activity starts go through the bridge's context; setContext
     * keeps the two equal.
     */
    private Context context;

    public ActionHandler(ActionBridge bridge) {
        setBridge(bridge);
    }

    public void setContext(Context context) {
        this.context = context;
        getBridge().setContext(context);
    }

    // Accepts a JSON object with an "action" array, or a single raw action string
    private boolean parseActions(String action) {
        pendingActions.clear();
        boolean success = true;
        try {
            JSONObject json = new JSONObject(action);
            JSONArray actions = json.getJSONArray("action");
            for (int i = 0; i < actions.length(); i++) {
                String s = actions.getString(i);
                if (!TextUtils.isEmpty(s)) {
                    pendingActions.add(s);
                }
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(action)) {
                pendingActions.add(action);
            } else {
                success = false;
            }
        }
        
        return success;
    }

    public void execute(final String action, final IActionCallback callback,boolean returnResult,Object extra) {
        this.callback = callback;
        ActionResult result = null;
        boolean success = false;
        // For an empty list, onError(101) fires here. The loop then does nothing, and onError(102)
        // follows below because success stays false.
        if (!parseActions(action) || pendingActions.isEmpty()) {
            if(this.callback != null) {
                this.callback.onError(101,"action is null");
            }
        }
        for (String act : pendingActions) {
            Log.i(tag, "callAction: " + act);
            if (!TextUtils.isEmpty(act) && act.startsWith("taobao://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(act));
                result = new ActionResult();
                result.setIntent(intent);
                if(canResolveIntent(context,intent)) {
                    result.setLaunchable(true);
                }else {
                    result.setLaunchable(false);
                }
                
            }else if(!TextUtils.isEmpty(act) && (act.startsWith("http://") || act.startsWith("https://"))) {
                // For web URLs, the TaskDispatcher's custom data wins when it is an Intent and
                // counts as launchable without a resolve check. Otherwise a VIEW intent is checked
                // as in the branch above.
                Object customData = TaskDispatcher.getInstance().getCustomData(4,context,act);
                if(customData instanceof Intent){
                    final Intent customIntent = (Intent)customData;
                    result = new ActionResult();
                    result.setIntent(customIntent);
                    result.setLaunchable(true);
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(act));
                    result = new ActionResult();
                    result.setIntent(intent);
                    if(canResolveIntent(context,intent)) {
                        result.setLaunchable(true);
                    }else {
                        result.setLaunchable(false);
                    }
                }
            }
            else {
                result = handleAction(act,extra);
            }
            // A null result is skipped, and a non-launchable one moves on too, so the first
            // launchable result ends the loop.
            if (result == null) {
                continue;
            }
            if (result != null && result.isLaunchable()) {
                // The receiver is registered before ActionTransActivity starts, so the result
                // broadcast can reach the stored callback.
                if (result.isFinished() && result.getIntent() != null) {
                    registerCallbackReceiver();
                    // Invoke a dummy Activity to get a result
                    Intent i = new Intent(getBridge().getContext(), ActionTransActivity.class);
                    i.putExtra("target_intent", result.getIntent());
                    if (getBridge().getContext() != null) {
                        getBridge().getContext().startActivity(i);
                    } else {
                        Log.w(tag, "actionBridge.getContext return null, cann't startActivity.");
                    }
                    success = true;
                } else {
                    // With returnResult, the Intent goes to the callback with code -1 and nothing
                    // is started; onSuccess still follows after the loop.
                    if (result.getIntent() != null && returnResult) {
                        // Return An Intent
                        if (this.callback != null) {
                            this.callback.onSuccessResultIntent(-1, result.getIntent());
                        }
                        success = true;
                        break;
                    } else if (result.getIntent() != null && !returnResult) {
                        // Start Activity or do nothing or default operation
                        Context context = getBridge().getContext();
                        final Intent intent = result.getIntent();
                        if (context != null) {
                            // Starting an activity from an Application context requires
                            // FLAG_ACTIVITY_NEW_TASK; the other two flags bring an existing
                            // instance of the target to the top of that task.
                            if (context instanceof Application) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Log.w(tag, "以Application方式启动activity:" + intent.getAction());
                            }
                            getBridge().getContext().startActivity(intent);
                        } 
                        success = true;
                        break;
                    }

                    // A launchable result without an Intent still counts as success.
                    success = true;

                }
                break;
            } else {
                // Execution failed, try next action
                continue;
            }
            
        }
        // On success the callback gets the result's data map, so an Intent returned above is
        // followed by onSuccess as well.
        if (null != this.callback) {
            if (!success) {
                this.callback.onError(102, "executor result error");
            } else {
                if (result != null) {
                    this.callback.onSuccess(result.getResultData());
                } else {
                    this.callback.onSuccess(null);
                }
            }
        }
        
    }

    private ActionResult handleAction(String action,Object extra) {
        return getBridge().invoke(action,extra);
    }

    public void registerCallbackReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_callback");
        getBridge().getContext().registerReceiver(callbackReceiver, filter);
    }

    public ActionBridge getBridge() {
        return bridge;
    }

    public void setBridge(ActionBridge bridge) {
        this.bridge = bridge;
    }
    
    /**
     * True only with a non-null context and at least one activity matching the intent; a null
     * context always gives false.
     */
    public static boolean canResolveIntent(Context context,Intent intent) {
    	if(context != null && context.getPackageManager().queryIntentActivities(intent,0).size() > 0) {
    		return true;
    	}else {
    		return false;
    	}
    }
}
