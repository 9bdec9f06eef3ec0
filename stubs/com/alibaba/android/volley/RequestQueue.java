// Stands in for the IM library's Volley fork's RequestQueue (outside code that can't be had): answers
// a request from the cache while its entry is fresh, else queues it for the host's
// NetworkDispatcher threads; answers are delivered on the main thread.
package com.alibaba.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.NetworkResponse;
import unnamed.NetworkDispatcher;

@SuppressWarnings("rawtypes")
public class RequestQueue {

    private static final int THREAD_POOL_SIZE = 4;

    private final Cache cache;
    private final Network network;
    private final BlockingQueue<Request> networkQueue = new LinkedBlockingQueue<Request>();
    private final ResponseDelivery delivery = new MainThreadDelivery();
    private NetworkDispatcher[] dispatchers;

    public RequestQueue(Cache cache, Network network) {
        this.cache = cache;
        this.network = network;
    }

    /** Starts the network dispatchers. */
    public synchronized void start() {
        if (dispatchers == null) {
            dispatchers = new NetworkDispatcher[THREAD_POOL_SIZE];
            for (int i = 0; i < dispatchers.length; i++) {
                dispatchers[i] = new NetworkDispatcher(networkQueue, network, cache, delivery);
                dispatchers[i].start();
            }
        }
    }

    /** Queues a request; answers come on the main thread. */
    public <T> Request<T> a(Request<T> request) {
        // Unlike Volley, adding a request here starts the dispatchers, and requests with the same
        // cache key are not held back.
        start();
        // Volley reads the cache on a CacheDispatcher thread and refreshes entries past their soft
        // expiry; here the caller's thread reads it and e is ignored.
        Cache.a entry = cache == null || !request.shouldCache() ? null : cache.a(request.getCacheKey());
        if (entry != null && entry.d > System.currentTimeMillis()) {
            request.addMarker("cache-hit");
            Response<T> response = request.parseNetworkResponse(new NetworkResponse(200, entry.a, entry.f, true));
            request.markDelivered();
            delivery.postResponse(request, response);
        } else {
            networkQueue.add(request);
        }
        return request;
    }

    /** Posts answers and errors to the main thread, dropping those of cancelled requests. */
    private static class MainThreadDelivery implements ResponseDelivery {

        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void postResponse(final Request<?> request, final Response<?> response) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(request, response);
                }
            });
        }

        @Override
        public void postError(Request<?> request, VolleyError error) {
            postResponse(request, Response.a(error));
        }

        @SuppressWarnings("unchecked")
        private static <T> void deliver(Request<T> request, Response<?> response) {
            if (request.isCanceled()) {
                request.finish("canceled-at-delivery");
            } else if (response.isSuccess()) {
                request.a(((Response<T>) response).result);
            } else {
                request.deliverError(response.error);
            }
        }
    }
}
