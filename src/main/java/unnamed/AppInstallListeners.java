/*
 * Keeps two copy-on-write listener lists, so the broadcast loop can iterate while other threads
 * register. The package receiver is registered with the application once, on the first
 * install-listener registration. Connection listeners are only stored here. Each package broadcast
 * is passed to every install listener on the thread that runs the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.alibaba.tcms.vconn.AppInstallListener;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners the push connection setup registers: channel connection listeners, and listeners
 * of apps being replaced or removed on the device (told from the system's package broadcasts).
 */
public class AppInstallListeners {

    private static final AppInstallListeners instance = new AppInstallListeners();

    private final List<ChannelConnectionListener> connectionListeners =
            new CopyOnWriteArrayList<ChannelConnectionListener>();
    private final List<AppInstallListener> installListeners = new CopyOnWriteArrayList<AppInstallListener>();
    private boolean receiving;

    public static AppInstallListeners getInstance() {
        return instance;
    }

    public void registerConnectionListener(ChannelConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public synchronized void registerInstallListener(AppInstallListener listener) {
        installListeners.add(listener);
        // The flag together with the synchronized method registers the receiver once, however many
        // install listeners are added. Connection registration is not synchronized and relies on
        // the list's own thread safety.
        if (!receiving) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            SysUtil.sApp.registerReceiver(packageReceiver, filter);
            receiving = true;
        }
    }

    /**
     * Although declared after the methods, this is initialized as the instance is built, before
     * getInstance can return it, so registerInstallListener never sees it null.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            String packageName = data.getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            for (AppInstallListener listener : installListeners) {
                // A replace goes only to replaceApp. The removal broadcast sent during an update
                // carries EXTRA_REPLACING true and is skipped, so removeApp is called only when
                // the app is really gone.
                if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                    listener.replaceApp(context, packageName);
                } else if (!replacing) {
                    listener.removeApp(context, packageName);
                }
            }
        }
    };
}
