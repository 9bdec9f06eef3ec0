/*
 * One static wrapper that returns Glide's request manager for an Activity.
 */
package unnamed;

import android.app.Activity;

import com.bumptech.glide.Glide;

/**
 * Image requests through Glide, bound to an activity's lifecycle.
 */
public class ImageRequests {

    public static com.bumptech.glide.RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
