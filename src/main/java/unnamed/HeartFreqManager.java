/*
 * Holds a heartbeat interval for each package, loaded once from PersistManager under
 * push_heart_freq_key by init and written back in full on every setFreq. init must run before
 * getInstance returns anything but null and before getFreq or setFreq are used, and the context
 * given to the first init is the one that is kept.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.store.PersistManager;

import java.util.HashMap;
import java.util.Map;

public class HeartFreqManager
{

    private static final String TAG = HeartFreqManager.class.getSimpleName();
    private Map<String, Integer> heartFreqMap = null;
    public static HeartFreqManager instance = null;
    private Context context;

    private HeartFreqManager()
    {
    }

    public static synchronized HeartFreqManager getInstance()
    {
        return instance;
    }

    public static synchronized HeartFreqManager init(Context con)
    {
        if (instance == null)
        {
            instance = new HeartFreqManager();
            instance.context = con;
            loadHeartFreq();
        }
        return instance;
    }

    private static void loadHeartFreq()
    {
        PushLog.i(TAG, "beagin init heartMap------");
        instance.heartFreqMap = new HashMap<String, Integer>();
        String heatJson = PersistManager.getInstance()
                .getString(instance.context, "push_heart_freq_key", "");
        PushLog.i(TAG, "heatJson is:" + heatJson);
        // A non-empty stored map is parsed, and if parsing yields an empty map the stored value is
        // cleared; with nothing stored, the packed empty map is written so the key exists.
        if (!TextUtils.isEmpty(heatJson) && !heatJson.equals("{}"))
        {
            IntMapParser parser = IntMapParser.getInstance();
            instance.heartFreqMap = parser.parseIntMap(heatJson);
            if (instance.heartFreqMap.isEmpty())
            {
                PersistManager.getInstance()
                        .putString(instance.context, "push_heart_freq_key", "");
            }
        } else
        {
            IntMapParser parser = IntMapParser.getInstance();
            String json = parser.packIntMap(instance.heartFreqMap);
            PersistManager.getInstance()
                    .putString(instance.context, "push_heart_freq_key", json);
        }
    }

    public Integer getFreq(String packageName)
    {
        Integer freq = heartFreqMap.get(packageName);
        // A missing or zero entry falls back to 300, so a package that was never set reads as 300.
        if (freq == null || freq == 0)
        {
            freq = 300;
        }
        return freq;
    }

    public void setFreq(String packageName, int freq)
    {
        // Each change rewrites the whole packed map synchronously; instance here is the same
        // object as this.
        heartFreqMap.put(packageName, freq);
        IntMapParser parser = IntMapParser.getInstance();
        String json = parser.packIntMap(instance.heartFreqMap);
        PersistManager.getInstance().putString(context, "push_heart_freq_key", json);
    }
}
