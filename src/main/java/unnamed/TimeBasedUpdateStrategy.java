/*
 * Decides whether a patch check is due by comparing the current time with the last update time
 * stored in the default SharedPreferences. setUpdateTime writes that time, and HotPatchManager
 * calls it after it has handled a return code.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.openim.updatecenter.hotpatch.UpdateStrategy;

/**
 * 检测时间间隔检查是否需要更新
 */
public class TimeBasedUpdateStrategy implements UpdateStrategy {

    private static final String PATCH_UPDATE_TIME = "IM_HOTPATH_UPDATE_TIME";

    private Context context;
    private long    updateIntervalMillis;

    public TimeBasedUpdateStrategy(Context context, long updateIntervalMillis) {
        this.context = context;
        this.updateIntervalMillis = updateIntervalMillis;
    }

    /**
     * 距上次更新是否已超过更新间隔
     *
     * @return true/需要更新；false/不需要更新
     */
    @Override
    public boolean needUpdate() {
        boolean rtValue = false;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        long lastUpdateTimeMillis = preference.getLong(PATCH_UPDATE_TIME, 0L);
        // The elapsed time must exceed the interval strictly: with a 60000 ms interval, 60000 ms
        // elapsed gives false and 60001 gives true. With no stored time the last time is 0, so the
        // first check is true.
        if (System.currentTimeMillis() - lastUpdateTimeMillis
                > updateIntervalMillis) {
            rtValue = true;
        }
        return rtValue;
    }

    @Override
    public void setUpdateTime() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = preference.edit();
        prefEditor.putLong(PATCH_UPDATE_TIME, System.currentTimeMillis());
        prefEditor.commit();
    }
}
