/*
 * Downloads an image, decodes it into a Bitmap under one process-wide lock and hands the result to
 * the listener. a(NetworkResponse) takes the lock and calls buildResponse, which decodes the body
 * and pairs the bitmap with a cache entry built from the response headers. An OutOfMemoryError in
 * that step becomes a ParseError, so callers get a failed response rather than a crash. a(Bitmap)
 * then passes a successful bitmap on to the listener.
 */
package unnamed;

import android.graphics.Bitmap;

import com.alibaba.android.volley.Cache;
import com.alibaba.android.volley.ParseError;
import com.alibaba.android.volley.Request;
import com.alibaba.android.volley.Response;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.wxlib.util.WXFileTools;

/**
 * A canned request for getting an image at a given URL and calling
 * back with a decoded Bitmap.
 */
public class BitmapRequest extends Request<Bitmap> {

    /** Socket timeout in milliseconds for image requests */
    private static final int IMAGE_TIMEOUT_MS = 30000;

    /** Default number of retries for image requests */
    private static final int IMAGE_MAX_RETRIES = 3;

    /** Default backoff multiplier for image requests */
    private static final float IMAGE_BACKOFF_MULT = 2f;

    /**
     * Called without a null check in a(Bitmap), so it must be non-null for a successful request.
     */
    private final Response.Listener<Bitmap> listener;
    private final Bitmap.Config config;

    /**
     * Static, so decoding is serialized across every BitmapRequest instance in the process, not
     * per request.
     */
    protected static final Object lock = new Object();
    /**
     * Read only as the prefix of the debug size log in buildResponse.
     */
    private String tag = BitmapRequest.class.getSimpleName();

    /**
     * Creates a new image request.
     *
     * @param url URL of the image
     * @param listener Listener to receive the decoded bitmap
     * @param maxWidth not used
     * @param maxHeight not used
     * @param config Format of the decoded bitmap
     * @param errorListener Error listener
     */
    public BitmapRequest(String url, Response.Listener<Bitmap> listener,
                         int maxWidth, int maxHeight, Bitmap.Config config, Response.ErrorListener errorListener) {
        // maxWidth and maxHeight are never stored; scaling is left entirely to
        // BitmapDecodeUtils.decodeBytesScaled.
        super(0, url, errorListener);
        // Passes a DefaultRetryPolicy built from the constants above: a 30000 ms timeout, 3
        // retries and a backoff multiplier of 2.
        a(
                new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
        this.listener = listener;
        this.config = config;
    }

    /**
     * Every image request reports LOW priority, whatever its URL or size.
     */
    @Override
    public Priority r() {
        return Priority.LOW;
    }

    @Override
    protected Response<Bitmap> a(NetworkResponse response) {
        // Serialize all decoding on a global lock.
        Response<Bitmap> result = null;
        // An OutOfMemoryError during decoding becomes a ParseError response instead of
        // propagating, and the lock is still released.
        synchronized (lock) {
            try {
                result = buildResponse(response);
            }catch (OutOfMemoryError e) {
                // The log needs a non-null body, the same precondition buildResponse already
                // relies on when it reads data.length.
                VolleyLog.d("Caught OOM for %d byte image, url=%s", response.body.length,
                        c());
                result=Response.a(new ParseError(e));
            }
            return result;
        }
    }

    private Response<Bitmap> buildResponse(NetworkResponse response) {
        byte[] data = response.body;
        // Runs only when IMChannel.DEBUG is set, and logs the size both in readable form and in
        // raw bytes.
        if(IMChannel.DEBUG){
            Logger.d(tag + "@OriginalPic", "［缩略图］实际本地文件大小:"
                            + WXFileTools.bytes2KOrM(data.length) + "("
                            + data.length + "bytes)"
            );
        }

        // Undecodable bytes give a null bitmap, which is reported as a ParseError.
        Bitmap bitmap = BitmapDecodeUtils.decodeBytesScaled(data);
        Response<Bitmap> result;
        if (bitmap == null) {
            result = Response.a(new ParseError());
        } else {
            Cache.a entry =
                    CacheHeaderParser.parseCacheHeaders(response);
            // Fields d and e of the parsed cache entry are overwritten with Long.MAX_VALUE
            // whatever the response headers carried.
            entry.d=Long.MAX_VALUE;
            entry.e=Long.MAX_VALUE;
            // The bitmap travels together with the header-derived entry, so a successful response
            // always carries both.
            result = Response.a(bitmap, entry);
        }
        return result;
    }

    /**
     * Hands the bitmap to the listener as it is, with no check or copy.
     */
    @Override
    protected void a(Bitmap response) {
        listener.onResponse(response);
    }

}
