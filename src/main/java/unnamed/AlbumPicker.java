/*
 * Stores the limit and hint in PickConfig's static fields and empties the shared selection before
 * either branch, so every pick starts with nothing selected.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.dorvavan.multi.ui.MultiPickActivity;

/**
 * Lets the user pick images from the device's pictures in the multi-image picker, at most
 * maxCount (none left: the hint is shown instead); the chosen paths ("imageList") go to the
 * activity under requestCode.
 */
public class AlbumPicker {

    public static void pickImages(Activity activity, int requestCode, int maxCount, String hint) {
        PickConfig.MAX_COUNT = maxCount;
        PickConfig.MAX_HINT = hint;
        SelectedImages.paths.clear();
        // A zero or negative count opens no picker and shows the hint, so no result comes back
        // under requestCode.
        if (maxCount <= 0) {
            PickConfig.showHint(activity, hint);
            return;
        }
        activity.startActivityForResult(new Intent(activity, MultiPickActivity.class), requestCode);
    }
}
