/*
 * Resolves resource ids by type and name through AppContext.getIdentifier. It has shortcuts for
 * the id, layout, string, drawable and color types, and two helpers that also read the string or
 * color value.
 */
package unnamed;

import android.content.Context;

/**
 * 资源id工具类
 */
public class ResourceUtils {

    /**
     * 以指定的资源类型返回资源ID
     */
    public static int getResourceId(Context context, String defType, String key) {
        return AppContext.getIdentifier(defType, key);
    }

    /**
     * 以指定的资源类型返回资源ID
     */
    public static int getResourceId(String defType, String key) {
        return AppContext.getIdentifier(defType, key);
    }

    /**
     * 返回R.id.id的ID
     */
    public static int getIdRes(String key) {
        return AppContext.getIdentifier("id", key);
    }

    /**
     * 返回R.layout.id的ID
     */
    public static int getLayoutRes(String key) {
        return AppContext.getIdentifier("layout", key);
    }

    /**
     * 返回R.string.id的ID
     */
    public static int getStringRes(String key) {
        return AppContext.getIdentifier("string", key);
    }

    /**
     * R.string.id 的getString
     */
    public static String getString3(String key) {
        // Resources.getString throws Resources.NotFoundException when the looked-up id matches no
        // resource.
        return AppContext.getResources().getString(AppContext.getIdentifier("string", key));
    }
    
    /**
     * 返回R.drawable.id的ID
     */
    public static int getDrawableRes(String key) {
        return AppContext.getIdentifier("drawable", key);
    }

    /**
     * 返回R.color.id的ID
     */
    public static int getColorRes(String key) {
        return AppContext.getIdentifier("color", key);
    }

    /**
     * R.color.id的getColor
     */
    public static int getColor2(String key) {
        // Resources.getColor likewise throws Resources.NotFoundException when the id from
        // getColorRes matches no resource.
        return AppContext.getResources().getColor(getColorRes(key));
    }
}
