/*
 * Static shortcuts to Glide.with, so the returned Glide request manager follows the lifecycle of
 * the given activity, support fragment or context; which overload runs depends on the argument's
 * declared type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * The Glide requests of an activity, fragment or context, for starting, stopping and ending them
 * with their owner.
 */
public class RequestManager {

    public static com.bumptech.glide.RequestManager get(Activity activity) {
        return Glide.with(activity);
    }

    public static com.bumptech.glide.RequestManager get(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static com.bumptech.glide.RequestManager get(Context context) {
        return Glide.with(context);
    }
}
