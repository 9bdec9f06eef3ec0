/*
 * Turns an h5 open action into a view intent for the url parameter; the returned ActionResult
 * tells the caller whether there is something to launch.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.plugin.action.OPENIM;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;

import java.util.Map;

/**
 * Handles the "h5" actions of template messages ("openim://h5/open?url=.."): opens the page.
 */
public class H5Handler {

    @OPENIM
    @WANGWANG
    public ActionResult open(Context context, Map<String, String> params) {
        ActionResult result = new ActionResult();
        String url = params.get("url");
        if (TextUtils.isEmpty(url)) {
            // A missing or empty url returns a fresh result with neither setter called, so no
            // intent is set and launchable is never set to true.
            return result;
        }
        result.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        result.setLaunchable(true);
        return result;
    }
}
