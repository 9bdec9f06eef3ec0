/*
 * Hooks LeakCanary in by reflection, so this code runs with or without that library on the
 * classpath. initLeakCanary calls LeakCanary.install and keeps the returned watcher in
 * mRefWatcher, and watch calls that object's watch method. watch therefore does nothing until
 * initLeakCanary has succeeded, and every reflection failure is caught and logged.
 */
package unnamed;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * 通过反射调用LeakCanary，未引入时不生效。
 */
public class LeakCanaryHelper {

    private static LeakCanaryHelper instance = null;

    /**
     * Watcher returned by install, typed Object because the library class may be absent; it stays
     * null until initLeakCanary succeeds.
     */
    private Object mRefWatcher = null;

    public static LeakCanaryHelper getInstance() {
        if (instance == null) {
            instance = new LeakCanaryHelper();
        }
        return instance;
    }

    public void initLeakCanary(Application application) {
        Logger.d("myg", "start initLeakCanary!");
        try {
            // Without the library Class.forName throws ClassNotFoundException, which the catch
            // logs, leaving mRefWatcher null.
            Class leakCanary = Class.forName("com.squareup.leakcanary.LeakCanary");
            Logger.d("myg", "leakCanary = " + leakCanary);
            if (leakCanary != null) {
                Method install = leakCanary.getMethod("install", Application.class);
                if(install != null){
                    // install is static, so Method.invoke ignores the receiver argument.
                    mRefWatcher = install.invoke(leakCanary,application);
                }
            }


        } catch (Exception e) {
            Logger.d("myg", e.getMessage());
        }


    }


    public void watch(Object object){
        Logger.d("myg", "start watch!");
        try {
            Class refWatcher = Class.forName("com.squareup.leakcanary.RefWatcher");
            if(refWatcher == null){
                Logger.d("myg", "refWatch = null");
            }

            if(mRefWatcher == null){
                Logger.d("myg", "mRefWatcher = null");
            }

            // Both must be present, otherwise the object is not watched and only the null logs
            // above appear.
            if (refWatcher != null && mRefWatcher != null){
                Method watch = refWatcher.getMethod("watch",Object.class);
                watch.invoke(mRefWatcher,object);
                Logger.d("myg","LeakCanary is watching memory leak!");
                }
        }catch (Exception e){
            Logger.d("myg", e.getMessage());
        }

    }


}
