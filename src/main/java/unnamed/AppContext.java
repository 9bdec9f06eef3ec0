/*
 * Gives IM code one shared holder. The static helpers reach the application context through
 * IMChannel.c() on every call rather than caching it. The singleton builds the network state
 * lazily and creates a cloud config along with itself.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;

/**
 * Process-wide context of the IM library: the application context the channel was started with,
 * resource lookups by name, the network state and the cloud (roaming) configuration.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private final CloudConfig cloudConfig = new CloudConfig();
    private NetWorkState netWorkState;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return IMChannel.c();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Id of the resource of the given type and name in the app's package, 0 when there is none.
     */
    public static int getIdentifier(String defType, String name) {
        Context context = getContext();
        // Resources.getIdentifier takes the name first and the type second, the reverse of this
        // method's first two parameters.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * The app key of the last login.
     */
    public static String getAppKey() {
        return LoginStore.getAppKey();
    }

    public synchronized NetWorkState getNetWorkState() {
        // The method is synchronized, so threads racing on first use build only one NetWorkState,
        // and every later call returns that same object.
        if (netWorkState == null) {
            netWorkState = new NetWorkState(getContext());
        }
        return netWorkState;
    }

    public CloudConfig getCloudConfig() {
        return cloudConfig;
    }

    /**
     * Cloud (roaming) message settings. While the cloud is disabled, history is read from the
     * local store only.
     */
    public static class CloudConfig {
        private volatile boolean cloudDisabled;

        public boolean isCloudDisabled() {
            return cloudDisabled;
        }
    }
}
