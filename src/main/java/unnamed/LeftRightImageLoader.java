/*
 * Loads bitmaps through the Volley ImageLoader, but looks in the image cache under separate keys
 * for messages on the left and on the right. A cache hit goes straight to the listener. On a miss,
 * the listener first gets an empty container, then either joins an entry already held for the URL
 * or a new BitmapRequest is queued. Downloaded bitmaps are posted to the WxThreadHandler handler
 * and run through BitmapUtils.processThumbnail, with the same isRight flag, before they are
 * delivered.
 */
package unnamed;

import android.graphics.Bitmap;

import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.Response;
import com.alibaba.android.volley.VolleyError;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;

/**
 * loadImage方法增加isRight参数，左右消息的缩略图分别从缓存中查找。
 */
public class LeftRightImageLoader extends ImageLoader {
    /**
     * Passed into BitmapUtils.processThumbnail each time a downloaded bitmap is delivered.
     */
    private BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, null);

    public LeftRightImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * loadImage方法增加isRight参数，用于区分左右消息的缩略图。
     */
    public b loadImage(final String requestUrl, final ImageListener imageListener, int maxWidth,
                                int maxHeight, final boolean isRight) {
        a();

        if (IMChannel.DEBUG) {
            Logger.d("LeftRightImageLoader@OriginalPic", "current " + (isRight ? "right" : "left"));
            Logger.d("LeftRightImageLoader@OriginalPic", "［缩略图］正在载入URL： " + requestUrl);
        }

        // Try to look up the request in the cache of remote images.
        Bitmap cachedBitmap = getCachedBitmap(requestUrl, isRight, c);

        // On a hit the listener is called synchronously with the bitmap, and no network request is
        // made.
        if (cachedBitmap != null) {

            if (IMChannel.DEBUG) {
                Logger.d("LeftRightImageLoader@OriginalPic", "［缩略图］缓存中命中");
            }
            // Return the cached bitmap.
            b container = new b(cachedBitmap, requestUrl, null, null);
            imageListener.onResponse(container, true);
            return container;
        }

        // The bitmap did not exist in the cache, fetch it!
        b imageContainer = new b(null, requestUrl, requestUrl, imageListener);

        // Update the caller to let them know that they should use the default bitmap.
        imageListener.onResponse(imageContainer, true);

        // Check to see if a request is already in-flight.
        a existingRequest = d.get(requestUrl);
        // When an entry already exists for this URL, the container is attached to it and no second
        // request is sent. The maxWidth and maxHeight of this call are then ignored.
        if (existingRequest != null) {
            // If it is, add this request to the list of listeners.
            existingRequest.a(imageContainer);
            return imageContainer;
        }

        // The request is not already in flight. Send the new request and track it.
        BitmapRequest newRequest = new BitmapRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // isRight is captured here, so the download is processed for the same side that
                // asked for it.
                deliverBitmap(requestUrl, response, isRight);
            }
        }, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        a(requestUrl, error);
                    }
                });

        // The request is queued first and then recorded under its URL, so later calls for the same
        // URL take the branch above instead of sending a duplicate.
        this.a.a(newRequest);
        d.put(requestUrl, new a(newRequest, imageContainer));
        return imageContainer;
    }

    /**
     * Tries the plain URL first and only then a side-suffixed key, with no fallback to the other
     * side. For example, with requestUrl "img" and isRight true, the keys tried are "img" and then
     * "imgr", never "imgl". Returns null when neither key is cached.
     */
    private Bitmap getCachedBitmap(String requestUrl, boolean isRight, ImageCache imageCache) {
        Bitmap cachedBitmap = imageCache.getBitmap(requestUrl);
        if (null == cachedBitmap) {
            if (!isRight) {
                cachedBitmap = imageCache.getBitmap(requestUrl + "l");
                if (cachedBitmap != null) {
                    if (IMChannel.DEBUG) {
                        Logger.d("LeftRightImageLoader@OriginalPic", "hit [left] thumbnail pic! url= " + requestUrl);
                    }
                }
            } else {
                cachedBitmap = imageCache.getBitmap(requestUrl + "r");
                if (cachedBitmap != null) {
                    if (IMChannel.DEBUG) {
                        Logger.d("LeftRightImageLoader@OriginalPic", "hit [right] thumbnail pic! url= " + requestUrl);
                    }
                }
            }
        } else { // hit leftRightTheSame
            if (IMChannel.DEBUG) {
                Logger.d("LeftRightImageLoader@OriginalPic", "hit [leftRightTheSame] thumbnail pic! url= " + requestUrl);
            }
        }

        return cachedBitmap;
    }

    @Override
    public void a(int value) {
        b_3 = value;
    }

    /**
     * 处理下载完成的图片，并分发给等待中的请求。
     */
    protected void deliverBitmap(final String requestUrl, final Bitmap bitmap, final boolean isRight) {
        // Post the executable to the handler for delivery
        WxThreadHandler.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Processing runs on the handler's thread, and the processed bitmap, not the raw
                // download, is what gets handed on.
                Bitmap responseBitmap = BitmapUtils.processThumbnail(requestUrl, bitmap, h, i,
                        advice, c, isRight);

                // The entry is removed only after processing, so calls for this URL that arrive
                // meanwhile still join it. If no entry is found, nothing is delivered.
                a request = LeftRightImageLoader.this.d.remove(requestUrl);
                if (request != null) {
                    request.b = responseBitmap;
                    a(requestUrl, request);
                }
            }
        });
    }

}
