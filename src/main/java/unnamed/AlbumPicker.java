package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Lets the user pick an image from the device's gallery, at most maxCount (none left: the hint is
 * shown instead); the result (its Uri as the data) goes to the activity under requestCode.
 */
public class AlbumPicker {

    public static void pickImages(Activity activity, int requestCode, int maxCount, String hint) {
        PickConfig.MAX_COUNT = maxCount;
        PickConfig.MAX_HINT = hint;
        SelectedImages.paths.clear();
        if (maxCount <= 0) {
            PickConfig.showHint(activity, hint);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
