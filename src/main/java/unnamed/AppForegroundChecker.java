/*
 * Scans the running app processes and answers from the importance of the first one whose process
 * name equals the package name. A missing service, a null list or no match all give false.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the app with the given package is the one the user sees.
 */
public class AppForegroundChecker {

    public static boolean isAppForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                // Only exactly IMPORTANCE_FOREGROUND counts, so a visible or service process
                // returns false. Later processes with the same name are not checked.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
