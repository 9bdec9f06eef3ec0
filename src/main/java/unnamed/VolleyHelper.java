/*
 * Builds started Volley request queues over an HTTP stack chosen by platform level, and keeps one
 * lazily created shared queue. newRequestQueue records the context, picks a URL-rewriting
 * HurlStack or a stack over an Apache HttpClient, wraps it in StackNetwork with the cache from
 * RequestCacheProvider, and starts the queue.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.HttpStack;
import com.alibaba.android.volley.toolbox.HurlStack;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * <p>
 * RequestQueue帮助类，用于生成及持有RequestQueue
 * 
 */
public class VolleyHelper {

    private static RequestQueue requestQueue;
    /**
     * Overwritten by every newRequestQueue call.
     */
    public static Context appContext;
    
    
    /**
     * 生成一个RequestQueue，并开启这个RequestQueue
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        VolleyHelper.appContext = context;
        if (stack == null) {
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack(new HurlStack.UrlRewriter() {

                    @Override
                    public String rewriteUrl(String originalUrl) {
                        String output = null;
                        if (originalUrl != null && originalUrl.startsWith("http") == false) {
                            output = "http:" + originalUrl;
                        } else {
                            output = originalUrl;
                        }
                        return output;
                    }
                });
            } else {
                // Prior to Gingerbread, HttpUrlConnection was unreliable.
                stack = new VolleyHttpStack(newHttpClient());
            }
        }

        StackNetwork network = new StackNetwork(stack);
        RequestQueue queue = new RequestQueue(RequestCacheProvider.getCache(), network);
        // Each call creates and starts a separate queue; getRequestQueue is the path to the single
        // shared one.
        queue.start();
        return queue;
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        // The lock means only one shared queue is ever created; the context matters only on the
        // first call.
        if (requestQueue == null) {
            requestQueue = newRequestQueue(context, null);
        }
        return requestQueue;
    }

    /**
     * Create a new HTTPClient instance for Volley
     */
    public static HttpClient newHttpClient() {
        HttpClient client = new DefaultHttpClient();
        // Connecting and waiting for socket data each time out after 30 seconds.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        return client;
    }
}
