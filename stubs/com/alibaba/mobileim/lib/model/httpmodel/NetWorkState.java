// Stands in for the IM library's NetWorkState (outside code that can't be had).
package com.alibaba.mobileim.lib.model.httpmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's network: whether there is one and whether it is Wi-Fi, and listeners told when it
 * changes.
 */
public class NetWorkState {

	private final Context context;
	private final List<INetWorkStateChangeListener> listeners = new ArrayList<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<INetWorkStateChangeListener> copy;
			synchronized (listeners) {
				copy = new ArrayList<>(listeners);
			}
			for (INetWorkStateChangeListener listener : copy) {
				listener.onNetWorkChange();
			}
		}
	};

	public NetWorkState(Context context) {
		this.context = context.getApplicationContext();
	}

	/** true when there is no network. */
	public boolean a() {
		NetworkInfo info = activeNetwork();
		return info == null || !info.isConnected();
	}

	/** true when the network is Wi-Fi. */
	public boolean b() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Adds a listener; the network is watched while there are listeners. */
	public void a(INetWorkStateChangeListener listener) {
		synchronized (listeners) {
			if (listeners.isEmpty()) {
				context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			listeners.add(listener);
		}
	}

	public void b(INetWorkStateChangeListener listener) {
		synchronized (listeners) {
			if (listeners.remove(listener) && listeners.isEmpty()) {
				context.unregisterReceiver(receiver);
			}
		}
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * Told when the network changed.
	 */
	public interface INetWorkStateChangeListener {

		void onNetWorkChange();
	}
}
