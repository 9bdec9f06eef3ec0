/*
 * Holds what one action produced: an optional Intent, whether it can be launched, whether it must
 * go through ActionTransActivity, and a data map passed to onSuccess. A new instance is not
 * launchable, so an empty result makes ActionHandler try its next action.
 */
package unnamed;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActionResult {
    private boolean launchable = false;
    private boolean finished = false;   // If true, the intent is started through ActionTransActivity to get a result
    private Intent intent;
    private Map<String, Object> resultData = new HashMap<String, Object>();

    public boolean isFinished() {
        return finished;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public boolean isLaunchable() {
        return launchable;
    }

    public void setLaunchable(boolean launchable) {
        this.launchable = launchable;
    }

    public Map<String, Object> getResultData() {
        return resultData;
    }
}
