/*
 * Reports network state, network type, app version and OS API level through PhoneInfoStatus. Each
 * network query asks ConnectivityManager for the active network again rather than caching it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.flow.PhoneInfoStatus;

public class NetworkInfoProvider implements PhoneInfoStatus {

	private Context context;

	public NetworkInfoProvider(Context ctx) {
		this.context = ctx;
	}

	public boolean isNetworkAvailable() {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		NetworkInfo.State state = null;
		boolean isConnected = false;
		if (networkInfo != null) {
			state = networkInfo.getState();
			// Both available and CONNECTED are required, so a CONNECTING network or no active
			// network gives false.
			isConnected = networkInfo.isAvailable() && state == NetworkInfo.State.CONNECTED;
		}
		return isConnected;
	}

	public String getNetworkType() {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// Returns null when there is no active network.
		if (networkInfo == null) {
			return null;
		}
		return networkInfo.getTypeName();
	}

	public String getAppVersion() {
		String appVer = null;
		appVer = IMChannel.getAppVersion();
		// A null or blank version leads to one more read of the same source, and the result can
		// still be null or blank.
		if (null == appVer || appVer.trim().equals("")) {
			appVer = IMChannel.getAppVersion();
		}

		return appVer;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		// getActiveNetworkInfo returns null when there is no default network, and both callers
		// handle that.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		return activeNetworkInfo;
	}

	@Override
	public int getOSVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
}
