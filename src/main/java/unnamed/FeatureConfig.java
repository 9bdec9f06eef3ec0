package unnamed;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Feature switches of the logged-in account (kept in prefs per long user id, on by default) and
 * the ids logged in in this process.
 */
public class FeatureConfig {

    private static final FeatureConfig instance = new FeatureConfig();
    private static final Set<String> loginIds = Collections.synchronizedSet(new HashSet<String>());

    /** Long user id of the account that logged in last. */
    public static volatile String currentLid;

    public static FeatureConfig getInstance() {
        return instance;
    }

    /** Records that the id has logged in. */
    public static void initForLid(String lid) {
        loginIds.add(lid);
    }

    /** Remembers which long user id the account name logged in as. */
    public static void bindAccount(String accountName, String lid) {
        PrefsUtils.putString(IMChannel.c(), "lid_" + accountName, lid);
    }

    public static Set<String> getLoginIds() {
        return loginIds;
    }

    /** Whether contact avatars are compressed before they are cached. */
    public boolean enableCompressContactHead() {
        return isEnabled("enableCompressContactHead");
    }

    /** Whether the typing state is sent to and shown from the peer. */
    public boolean enableInputStatus() {
        return isEnabled("enableInputStatus");
    }

    private boolean isEnabled(String feature) {
        return PrefsUtils.getBooleanOrDefault(IMChannel.c(), currentLid + feature, true);
    }
}
