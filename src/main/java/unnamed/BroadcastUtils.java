/*
 * Sends a broadcast with the given action and copies the bundle's extras into it when a bundle is
 * given.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastUtils {

    public static void sendBroadcast(final Context context, String action, Bundle data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        context.sendBroadcast(intent);
    }

}
