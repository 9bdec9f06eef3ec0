/*
 * Thin static wrappers that return Glide request managers, one scoped to a Context and one to a
 * support Fragment, so callers need not call Glide directly.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide: requests bound to a context, or a fragment's requests (started and
 * stopped with it).
 */
public class ImageLoader {

    public static com.bumptech.glide.RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static com.bumptech.glide.RequestManager forFragment(Fragment fragment) {
        return Glide.with(fragment);
    }
}
