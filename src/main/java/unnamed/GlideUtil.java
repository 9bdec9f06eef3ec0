/*
 * Loads images into ImageViews through Glide. Each public helper fixes a size suffix and default
 * error drawable, then calls loadImageWithSuffix: "@240w" for thumbnails, "@640w" for large images
 * and none for raw ones, with bg_imgdefault as the default error image. obj picks the
 * RequestManager, so the load follows that Activity's, Fragment's or Context's lifecycle. It also
 * supplies the Context for the optional circle crop.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.manager.RequestManagerRetriever;

public class GlideUtil {
    
    /** 按尺寸加载图片 */
    public static void loadImageWithSuffix(Object obj, String url, int errorDefId, String suffix, ImageView imgv, boolean circleImage){
        // A null url loads an empty string. A url containing ".dorvavan.com" ending in a.jpg loads
        // as ...a.jpg@240w for thumbnails.
        StringBuffer sbUrl = new StringBuffer();
        if(url != null) {
            sbUrl.append(url);
            //进行缩略图处理
            if(!url.startsWith("file:")) {
                // The size suffix is added only to remote URLs containing ".dorvavan.com"; file:
                // URLs and other hosts load unchanged.
                if(url.indexOf(".dorvavan.com")>-1){
                    sbUrl.append(suffix == null ? "" : suffix);
                } 
            }
        }
        // Loaded as a bitmap with no fade-in, and errorDefId is shown if the load fails.
        BitmapRequestBuilder<String, Bitmap> bmpRequest = getRequestManager(obj).load(sbUrl.toString()).asBitmap().error(errorDefId).dontAnimate();
        if(circleImage){
            Context context = getContext(obj);
            // The circle crop needs a Context, resolved from the same obj.
            bmpRequest.transform(new BitmapTransformation[]{new CircleCropTransformation(context)});
        }
        bmpRequest.into(imgv);
    }

    /** 加载缩略图 */
    public static void loadThumbnail(Object obj, String url, int errorDefId, ImageView imgv, boolean circleImage){
        loadImageWithSuffix(obj, url, errorDefId, "@240w", imgv, circleImage);
    }

    /** 加载缩略图 */
    public static void loadImageDefault(Object obj, String url, ImageView imgv, boolean circleImage){
        loadThumbnail(obj, url, AppResourceIds.Drawable.bg_imgdefault, imgv, circleImage);
    }

    /** 加载缩略图 */
    public static void loadImage(Object obj, String url, ImageView imgv){
        loadImageDefault(obj, url, imgv, false);
    }

    /** 加载大图 */
    public static void loadLargeImage(Object obj, String url, int errorDefId, ImageView imgv, boolean circleImage){
        loadImageWithSuffix(obj, url, errorDefId, "@640w", imgv, circleImage);
    }

    /** 加载大图 */
    public static void loadLargeImageDefault(Object obj, String url, ImageView imgv, boolean circleImage){
        loadLargeImage(obj, url, AppResourceIds.Drawable.bg_imgdefault, imgv, circleImage);
    }

    /** 加载大图 */
    public static void loadLargeImageSimple(Object obj, String url, ImageView imgv){
        loadLargeImageDefault(obj, url, imgv, false);
    }

    /** 加载原图 */
    public static void loadImageRaw(Object obj, String url, int errorDefId, ImageView imgv, boolean circleImage){
        loadImageWithSuffix(obj, url, errorDefId, null, imgv, circleImage);
    }

    /** 加载原图 */
    public static void loadImageRawDefault(Object obj, String url, ImageView imgv){
        loadImageRaw(obj, url, AppResourceIds.Drawable.bg_imgdefault, imgv, false);
    }

    /**
     * Order matters: FragmentActivity is checked before Activity, and Context comes last because
     * activities are also Contexts. A null or unsupported obj throws NullPointerException.
     */
    private static Context getContext(Object obj){
        Context context;
        if (obj instanceof FragmentActivity) {  //support.v4
            context = (FragmentActivity) obj;
        } else if (obj instanceof Fragment) {    //app.Fragment
            context = ((Fragment) obj).getActivity();
        } else if (obj instanceof Activity) {   //app.Activity
            context = (Activity) obj;
        } else if (obj instanceof android.support.v4.app.Fragment) {
            context = ((android.support.v4.app.Fragment) obj).getActivity();
        }else if(obj instanceof Context){
            context = (Context)obj;
        } else {
            throw new NullPointerException("GlideUtil.getContext obj类型错误");
        }
        return context;
    }

    /**
     * Null is rejected up front. The branches mirror getContext so each type reaches its own
     * RequestManagerRetriever overload.
     */
    private static RequestManager getRequestManager(Object obj) {
        if(obj == null)
            throw new NullPointerException("GlideUtil.getRequestManager  obj不能为空");

        final RequestManager requestManager;
        RequestManagerRetriever provider = RequestManagerRetriever.get();
        if (obj instanceof FragmentActivity) {  //support.v4
            requestManager = provider.get((FragmentActivity) obj);
        } else if (obj instanceof Fragment) {    //app.Fragment
            requestManager = provider.get((Fragment) obj);
        } else if (obj instanceof Activity) {   //app.Activity
            requestManager = provider.get((Activity) obj);
        } else if (obj instanceof android.support.v4.app.Fragment) {
            requestManager = provider.get((android.support.v4.app.Fragment) obj);
        }else if(obj instanceof Context){
            requestManager = provider.get((Context)obj);
        } else {
            throw new NullPointerException("GlideUtil.getRequestManager  obj类型错误");
        }
        return requestManager;
    }
}
