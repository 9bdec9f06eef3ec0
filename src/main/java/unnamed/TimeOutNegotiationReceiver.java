/*
 * Takes the final result of an ordered broadcast, reads the timeout string that the apps along the
 * way put into the result extras, and passes it with the negotiator field to
 * AppTimeOutNegotiator.deliverResult.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Final receiver of the ordered request; the extras it holds are the list built by every app along
 * the way.
 */
public class TimeOutNegotiationReceiver extends BroadcastReceiver {
    /**
     * Must be set before the broadcast arrives, or deliverResult fails with a null reference.
     */
    AppTimeOutNegotiator negotiator;

    @Override
    public void onReceive(Context context, Intent intent) {
        // With true, getResultExtras creates an empty bundle when no result extras were set, so a
        // missing value gives null info instead of an exception here.
        Bundle resultBundle = getResultExtras(true);
        String info = resultBundle.getString("extra_data_timeout");
        AppTimeOutNegotiator.deliverResult(negotiator, info);
    }
}
