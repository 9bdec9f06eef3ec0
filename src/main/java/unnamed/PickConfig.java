/*
 * Holds mutable static settings that the picker reads: the selection limit and its hint. Other
 * code can change them per pick.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Settings of the current image pick: how many images may be chosen and the hint shown when the
 * limit is reached (may hold %s for the count).
 */
public class PickConfig {

    public static int MAX_COUNT = 9;

    public static String MAX_HINT = "最多只能选择%s张图片";

    /**
     * Request code of the image browser started from the thumbnail grid.
     */
    public static final int REQUEST_CODE = 101;

    /**
     * Shows the text exactly as given; %s in MAX_HINT is not filled in here.
     */
    public static void showHint(Context context, String hint) {
        Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
    }
}
