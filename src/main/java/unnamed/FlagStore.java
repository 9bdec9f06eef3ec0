/*
 * Holds one static on/off flag that starts false and changes only through setEnabled.
 */
package unnamed;

/**
 * 功能标记仓库
 *
 */

public class FlagStore {

    /**是否开启*/
    private static boolean enabled = false;

    /**
     * 判断是否开启
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        FlagStore.enabled = enabled;
    }
    
}
