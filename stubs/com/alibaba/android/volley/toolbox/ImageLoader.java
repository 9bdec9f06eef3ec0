// Stands in for the IM library's Volley fork's ImageLoader (outside code that can't be had): loads
// images through a RequestQueue as the host's BitmapRequest, caching them and batching listeners
// of the same URL. The one-letter names are the fork's.
package com.alibaba.android.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.volley.Request;
import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.Response;
import com.alibaba.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BitmapRequest;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(b container, boolean isImmediate);
    }

    /** The queue requests go to. */
    protected final RequestQueue a;
    /** The bitmap cache. */
    protected final ImageCache c;
    /** Requests in flight, by URL. */
    protected final HashMap<String, a> d = new HashMap<String, a>();
    /** How long answers are held to be delivered together, in milliseconds. */
    protected int b_3 = 100;
    /** Whether left and right bubbles share one thumbnail. */
    protected boolean h = true;
    /** The thumbnail corner radius. */
    protected float i;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.a = queue;
        this.c = cache;
    }

    /** Sets the batch delay. */
    public void a(int value) {
        b_3 = value;
    }

    /** Checks that the caller is on the main thread. */
    protected void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /** Loads the image at url: from the cache at once, else from the network. */
    public b get(final String url, ImageListener listener) {
        a();
        // Volley keys its bitmap cache by the URL with the maximum size and scale type; this stub
        // keys it by the URL alone.
        Bitmap cached = c.getBitmap(url);
        if (cached != null) {
            b container = new b(cached, url, null, null);
            listener.onResponse(container, true);
            return container;
        }
        b container = new b(null, url, url, listener);
        listener.onResponse(container, true);
        a existing = d.get(url);
        if (existing != null) {
            existing.a(container);
            return container;
        }
        Request<Bitmap> request = new BitmapRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                c.putBitmap(url, response);
                a request = d.remove(url);
                if (request != null) {
                    request.b = response;
                    ImageLoader.this.a(url, request);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                a(url, error);
            }
        });
        a.a(request);
        d.put(url, new a(request, container));
        return container;
    }

    /** A request failed: its listeners hear the error. */
    protected void a(String url, VolleyError error) {
        a request = d.remove(url);
        if (request != null) {
            request.c = error;
            a(url, request);
        }
    }

    /** Delivers a finished request to its listeners after the batch delay. */
    protected void a(String url, final a request) {
        // Volley gathers answers arriving within the delay and posts them in one runnable; this
        // stub posts one delayed runnable per request, so nothing is batched.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (b container : request.d) {
                    if (container.d == null) {
                        continue;
                    }
                    if (request.c == null) {
                        container.a = request.b;
                        container.d.onResponse(container, false);
                    } else {
                        container.d.onErrorResponse(request.c);
                    }
                }
            }
        }, b_3);
    }

    /** One image load as its caller holds it. */
    public class b {
        /** The bitmap, once loaded. */
        public Bitmap a;
        private final String requestUrl;
        private final String cacheKey;
        private final ImageListener d;

        public b(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            this.a = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.d = listener;
        }

        public Bitmap getBitmap() {
            return a;
        }

        public String getRequestUrl() {
            return requestUrl;
        }
    }

    /** A request in flight and the loads waiting for it. */
    protected class a {
        private final Request<?> request;
        /** The loaded bitmap. */
        public Bitmap b;
        /** The error, if it failed. */
        public VolleyError c;
        private final List<b> d = new ArrayList<b>();

        public a(Request<?> request, b container) {
            this.request = request;
            d.add(container);
        }

        /** Adds a load waiting for this request. */
        public void a(b container) {
            d.add(container);
        }
    }
}
