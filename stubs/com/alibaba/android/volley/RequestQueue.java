// Stands in for the IM library's Volley fork's RequestQueue (outside code that can't be had): runs
// requests on worker threads and delivers their answers on the main thread.
package com.alibaba.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.HttpResponse2;

public class RequestQueue {

    private final Cache cache;
    private final Network network;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService workers;

    public RequestQueue(Cache cache, Network network) {
        this.cache = cache;
        this.network = network;
    }

    public synchronized void start() {
        if (workers == null) {
            workers = Executors.newFixedThreadPool(4);
        }
    }

    /** Queues a request; answers come on the main thread. */
    public synchronized <T> Request<T> a(final Request<T> request) {
        start();
        workers.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled()) {
            request.finish("canceled");
            return;
        }
        Cache.a entry = cache == null || !request.shouldCache() ? null : cache.a(request.getCacheKey());
        Response<T> response;
        if (entry != null && entry.d > System.currentTimeMillis()) {
            response = request.parseNetworkResponse(new HttpResponse2(200, entry.a, entry.f, true));
        } else {
            try {
                HttpResponse2 answer = network.performRequest(request);
                response = request.parseNetworkResponse(answer);
                if (cache != null && request.shouldCache() && response.cacheEntry != null) {
                    cache.put(request.getCacheKey(), response.cacheEntry);
                }
            } catch (VolleyError e) {
                response = Response.a(request.parseNetworkError(e));
            }
        }
        final Response<T> result = response;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    request.finish("canceled-at-delivery");
                } else if (result.isSuccess()) {
                    request.markDelivered();
                    request.a(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }
}
