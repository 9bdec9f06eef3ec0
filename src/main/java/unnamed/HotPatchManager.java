/*
 * Fetches a JSON patch description through a pluggable DataFetcher, acts on its return code, and
 * keeps the state of the current hot patch in the default SharedPreferences. checkUpdate gets the
 * description from fetchPatchInfo and then takes one of three paths. Code 0 and unknown codes load
 * the stored patch. Code 1 downloads, validates, loads and records a new patch. Code 2 rolls back
 * and deletes the stored file. startLocalHotPatch reads the same preference keys back to decide
 * whether a stored patch may be loaded. The network path must not run on the main thread, so
 * updateInBackground and startLocalPatchAsync start their own threads.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.openim.updatecenter.hotpatch.DataFetcher;
import com.openim.updatecenter.hotpatch.UpdateStrategy;

import java.io.File;
import java.util.Map;
import java.util.Properties;

/**
 * <pre>
 * checkUpdate这个函数不要在主线程运行
 * </pre>
 * 
 */
public class HotPatchManager {
    private static final String TAG = "HotPatchPackageManager";

    /**
     * Keys in the default SharedPreferences hold the path of the current patch file, the main
     * version it was stored with, its patch version, and whether its last load succeeded. Each
     * patch's md5 is stored under its own file path as the key.
     */
    private static final String PATCH_PATH = "im_package_path";
    private static final String PATCH_MAIN_VERSION = "im_package_main_version";
    private static final String PATCH_PATCH_VERSION = "im_package_patch_version";
    private static final String PATCH_USE_SUPPORT = "openim_use_support";

    /**
     * Both stay null until set. Without a fetcher, fetchPatchInfo always returns null, so
     * checkUpdate stops before any download.
     */
    private DataFetcher dataFetcher;
    private UpdateStrategy updateStrategy;

    /**
     * getInstance returns this shared object, so a fetcher or strategy set on it applies to every
     * caller.
     */
    public static HotPatchManager INSTANCE = new HotPatchManager();

    public void setUpdateStrategy(UpdateStrategy updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public static HotPatchManager getInstance() {
        return INSTANCE;
    }

    /**
     * 
     * @param dataFetcher 数据拉取器，完成PatchInfo和补丁包数据的拉取工作。
     */
    public void setDataFetcher(DataFetcher dataFetcher) {
        this.dataFetcher = dataFetcher;
    }

    /**
     * Returns null when no fetcher is set, when the fetched bytes are null or empty, or when
     * PatchInfoParser.parse returns non-zero; otherwise it returns the parsed PatchInfo.
     */
    public PatchInfo fetchPatchInfo(String url, Map<String, String> params) {
        byte[] infoDatas = null;
        if (dataFetcher != null) {
            infoDatas = dataFetcher.fetchData(url, params);
        }
        if (infoDatas == null || infoDatas.length <= 0) {
            return null;
        }
        PatchInfoParser patchInfoParser = new PatchInfoParser();
        if (patchInfoParser.parse(infoDatas) != 0) {
            return null;
        }

        PatchInfo patchInfo = patchInfoParser.getPatchInfo();
        return patchInfo;
    }

    /**
     * <pre>
     * 需要在非主线程运行，执行以下流程
     * 1.从配置文件中拿到retCode
     * 2.检测retCode
     * 	-0.没有新版本的apk包，尝试加载上次的版本
     * 	-1.检测到有新版本，开始下载,然后校验该apk包，校验失败则删除该文件
     * 	-2.回滚所有的热补丁包到官方版本
     * 3.如果下载的apk包校验成功，则试图加载该apk包，并保存数据到SharedPreference
     * </pre>
     * 
     * @param context 上下文
     * @param url 配置文件url
     * @param params 配置文件url的http参数
     * @param mainVersion 当前客户端版本，由客户自己定义
     */
    public void checkUpdate(Context context, String url, Map<String, String> params, String mainVersion) {
        PatchInfo patchInfo = this.fetchPatchInfo(url, params);
        if (patchInfo == null) {
            Log.i(TAG, "fetch url:" + url + " is empty! pls check!");
            return;
        }
        // Code 0 and unknown codes both load the stored patch, but only code 0 records an update
        // time with the strategy, as do a validated code 1 and code 2.
        switch (patchInfo.retCode) {
            case 0:
                startLocalPatchAsync(context, mainVersion);
                if (updateStrategy != null) {
                    updateStrategy.setUpdateTime();
                }
                break;
            case 1: {
                String realDownloadUrl = patchInfo.url;
                Log.i(TAG, "begin download apk:" + realDownloadUrl);
                // dataFetcher is non-null here, because fetchPatchInfo can only return a result
                // through it; no params are sent for the download.
                byte[] datas = dataFetcher.fetchData(realDownloadUrl, null);
                if (datas != null && datas.length > 0) {
                    // The name is the current time in milliseconds plus ".apk", for example
                    // 12345.apk, and the file is written under the app's private files directory.
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".apk";
                    String directory = context.getFilesDir().getAbsolutePath();
                    FileUtils.saveFile(directory, fileName, datas);
                    String path = directory + File.separator + fileName;
                    Log.d(TAG, "onDownloadFinsh+" + path);
                    String md5 = patchInfo.md5;
                    // On an md5 mismatch the downloaded file is deleted and neither the
                    // preferences nor the update time change, so the previously stored patch stays
                    // recorded.
                    if (PatchValidator.validate(context, path, md5)) {
                        Log.i(TAG, "download and valid package:" + path + " is success!");
                        boolean loaded = loadPatch(context, path);
                        if (loaded) {
                            Log.i(TAG, "delete old file");
                            // This runs before the editor below writes the new path, so
                            // getPatchPath still returns the previous patch's file and that file
                            // is the one deleted.
                            deleteHotPatch(context);
                        }
                        // The new patch is recorded even when its load failed. PATCH_USE_SUPPORT
                        // then holds false, so the next startLocalHotPatch rolls back instead of
                        // loading it.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                                .edit();
                        editor.putString(PATCH_PATH, path);
                        editor.putString(PATCH_MAIN_VERSION, mainVersion);
                        editor.putInt(PATCH_PATCH_VERSION, patchInfo.patchVersion);
                        editor.putBoolean(PATCH_USE_SUPPORT, loaded);
                        // 以补丁路径为key保存其md5，供本地加载时校验
                        editor.putString(path, md5);
                        // commit writes synchronously, so the keys are saved before the update
                        // time is recorded.
                        editor.commit();
                        if (updateStrategy != null) {
                            updateStrategy.setUpdateTime();
                        }
                    } else {
                        Log.i(TAG, "package valid fails for apk:" + path + " delete file");
                        deleteHotPatchFile(context, path);
                    }
                }
                break;
            }
            case 2:
                // The preference keys are left as they are; only the stored patch file is removed.
                PatchLoader.rollback();
                deleteHotPatch(context);
                if (updateStrategy != null) {
                    updateStrategy.setUpdateTime();
                }
                break;
            default:
                startLocalPatchAsync(context, mainVersion);
                break;
        }
    }

    /**
     * Returns the stored path only when PatchValidator accepts the file against the md5 that
     * checkUpdate saved under that path; otherwise returns null.
     */
    private String getLocalPatchPath(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String path = getPatchPath(context);
        String md5 = sp.getString(path, "");
        // 校验本地补丁是否完整，md5为下载该补丁时保存的值
        if (!PatchValidator.validate(context, path, md5)) {
            return null;
        }
        return path;
    }

    private void deleteHotPatch(Context context) {
        deleteHotPatchFile(context, getPatchPath(context));
    }

    /**
     * Empty paths, and paths that are not existing regular files, are ignored, so calling this
     * with nothing stored does nothing.
     */
    private void deleteHotPatchFile(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                file.delete();
                Log.d(TAG, "deleteHotPatchFile " + path);
            }
        }
    }

    private void startLocalPatchAsync(final Context context, final String mainVersion) {
        // On the main thread the load moves to a new thread; otherwise it runs inline on the
        // caller's thread. The boolean result is dropped either way.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startLocalHotPatch(context, mainVersion);
                }
            }).start();
        } else {
            startLocalHotPatch(context, mainVersion);
        }
    }

    /**
     * <pre>
     * 从本地检测是否有补丁需要启用.做以下事情
     * if 不支持
     *      return false
     * else if 上次补丁加载失败，做回滚
     *      return false
     * else if 主程序版本有变化（补丁是依赖于某个apk版本的）
     *      删除补丁包,return false
     * else if 本地补丁包校验通过
     *      加载之，并记录加载结果
     * else
     *      return false
     * </pre>
     * 
     * @param context 上下文
     * @param mainVersion 当前主程序版本。
     * @return 如果成功加载补丁，则返回true；否则返回false
     */
    private boolean startLocalHotPatch(final Context context, final String mainVersion) {
        // The do-while(false) lets each failed check break straight to the return with false.
        boolean rtValue = false;
        Log.d(TAG, "startLocalHotPatch!");
        do {
            if (!PatchLoader.isSupported(context)) {
                break;
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true, so a first run, before any load result is stored, is not treated
            // as a failed load.
            boolean supportable = sp.getBoolean(PATCH_USE_SUPPORT, true);

            if (!supportable) {
                // 上次补丁加载失败，则进行回滚
                PatchLoader.rollback();
                break;
            }
            // 如果版本有改变，则清除
            String preMain = sp.getString(PATCH_MAIN_VERSION, "");
            // mainVersion must not be null, because equals is called on it. Example: if a patch
            // was stored under "2.0" and the call passes "2.1", the file is deleted and the method
            // returns false. If nothing is stored, preMain is empty, the deletion finds no path,
            // and the method also returns false.
            if (!mainVersion.equals(preMain)) {
                deleteHotPatch(context);
                break;
            }
            String path = getLocalPatchPath(context);
            if (!TextUtils.isEmpty(path)) {
                // The new result overwrites the flag, so one failed load disables the stored patch
                // for later starts.
                rtValue = loadPatch(context, path);
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean(PATCH_USE_SUPPORT, rtValue);
                e.commit();
            } else {
                Log.d(TAG, "not find LocalHotPatch!");
            }
        } while (false);
        return rtValue;
    }

    /**
     * 从配置文件中取出当前补丁的path。
     * 
     * @param context
     * @return 当前补丁的path。
     */
    private String getPatchPath(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String path = sp.getString(PATCH_PATH, "");
        return path;
    }

    /**
     * 尝试加载path对应的补丁。此补丁可能是新下载下来的，也可能是本地本来就有的。
     * 
     * @param context 上下文
     * @param path 有效的补丁路径
     * @return true/补丁加载成功；false/补丁加载失败
     */
    public boolean loadPatch(Context context, String path) {
        Log.d(TAG, "loadPatch+" + path);
        // roll back
        PatchLoader.rollback();
        PatchResult patchResult = PatchLoader.load(context, path, null);
        if (patchResult.isSuccess()) {
            Log.d(TAG, "patch success!");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String patchVersion = String.valueOf(sp.getInt(PATCH_PATCH_VERSION, 0));
            String mainVersion = sp.getString(PATCH_MAIN_VERSION, "");
            Properties pro = new Properties();
            pro.setProperty("mainVersion", mainVersion);
            pro.setProperty("patchVersion", patchVersion);
            pro.setProperty("time", String.valueOf(System.currentTimeMillis()));

        } else {
            Log.d(TAG, "patch error is " + patchResult.getError());
        }
        // The result mirrors patchResult.isSuccess(), and callers store it as PATCH_USE_SUPPORT.
        return patchResult.isSuccess();
    }

    /**
     * 检测热补丁包，如果不可用，则尝试从网络上获取新的有效的热补丁包
     * 
     * @param context 上下文
     * @param url 拉取配置信息的URL。
     * @param params 拉取配置信息的参数。
     * @param mainVersion 当前主程序版本
     */
    public void updateInBackground(final Context context, final String url, final Map<String, String> params,
            final String mainVersion) {
        // Tries the stored patch first and asks the server only when that returns false, so a
        // successful local load skips the network. A main-version change always ends in a network
        // check.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!startLocalHotPatch(context, mainVersion)) {
                    checkUpdate(context, url, params, mainVersion);
                }
            }
        }).start();
    }
}
