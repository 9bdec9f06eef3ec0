package unnamed;

import android.annotation.SuppressLint;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;

import com.alibaba.android.volley.Cache;
import com.alibaba.android.volley.Network;
import com.alibaba.android.volley.Request;
import com.alibaba.android.volley.Response;
import com.alibaba.android.volley.ResponseDelivery;
import com.alibaba.android.volley.VolleyError;
import com.alibaba.mobileim.channel.IMChannel;

import java.util.concurrent.BlockingQueue;

/**
 * A queue worker that runs each request over the network, writes the result to the cache when
 * allowed, and posts it through delivery.
 */
@SuppressWarnings("rawtypes")
public class NetworkDispatcher extends Thread {
	/** The queue of requests to service. */
	private final BlockingQueue<Request> queue;
	/** The network interface for processing requests. */
	private final Network network;
	/** The cache to write to. */
	private final Cache cache;
	/** For posting responses and errors. */
	private final ResponseDelivery delivery;

	/** Used to tell the dispatcher to die. */
	private volatile boolean quit = false;

	private String tag;

	/**
	 * Creates a new network dispatcher thread. You must call {@link #start()}
	 * in order to begin processing.
	 * 
	 * @param queue
	 *            Queue of incoming requests for triage
	 * @param network
	 *            Network interface to use for performing requests
	 * @param cache
	 *            Cache interface to use for writing responses to cache
	 * @param delivery
	 *            Delivery interface to use for posting responses
	 */
	public NetworkDispatcher(BlockingQueue<Request> queue, Network network, Cache cache, ResponseDelivery delivery) {
		tag = NetworkDispatcher.class.getSimpleName();
		this.queue = queue;
		this.network = network;
		this.cache = cache;
		this.delivery = delivery;
		this.setName("Volley-NetworkDispatcher");
	}

	/**
	 * Forces this dispatcher to quit immediately. If any requests are still in
	 * the queue, they are not guaranteed to be processed.
	 */
	public void quit() {
		quit = true;
		// The interrupt wakes take(); the loop exits only when quit is set, so any other interrupt
		// just continues.
		interrupt();
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			Request request;
			try {
				// Take a request from the queue.
				request = queue.take();
			} catch (InterruptedException e) {
				// We may have been interrupted because it was time to quit.
				if (quit) {
					return;
				}
				continue;
			}
			try {
				request.addMarker("network-queue-take");

				// If the request was cancelled already, do not perform the
				// network request.
				if (request.isCanceled()) {
					request.finish("network-discard-cancelled");
					continue;
				}

				// setThreadStatsTag is API 14 and later, hence the version check and the lint
				// suppression.
				if (Build.VERSION.SDK_INT >= 14) {
					// Tag the request (if API >= 14)
					TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
				}

				// Perform the network request.
				NetworkResponse networkResponse = network.performRequest(request);
				request.addMarker("network-http-complete");

				// If the server returned 304 AND we delivered a response
				// already, we're done -- don't deliver a second identical
				// response.
				if (networkResponse.fromCache && request.hasHadResponseDelivered()) {
					request.finish("not-modified");
					continue;
				}
				// Logged for every request in debug builds, not only thumbnails.
				if (IMChannel.DEBUG) {
					Logger.d(tag + "@OriginalPic", "［缩略图］下载完成，URL:" + request.getUrl());
				}

				// Parse the response here on the worker thread.
				Response<?> response = request.parseNetworkResponse(networkResponse);
				request.addMarker("network-parse-complete");

				// Write to cache if applicable.
				if (request.shouldCache() && response.cacheEntry != null) {
					cache.put(request.getCacheKey(), response.cacheEntry);
					request.addMarker("network-cache-written");
				}

				// Post the response back.
				request.markDelivered();
				delivery.postResponse(request, response);
			} catch (VolleyError volleyError) {
				handleError(request, volleyError);
			} catch (Exception e) {
				// Any non-Volley failure, including a null response, is wrapped so the caller
				// still receives an error.
				VolleyLog.e(e, "Unhandled exception %s", e.toString());
				delivery.postError(request, new VolleyError(e));
			}
		}
	}

	private void handleError(Request<?> request, VolleyError error) {
		error = request.parseNetworkError(error);
		delivery.postError(request, error);
	}

}
