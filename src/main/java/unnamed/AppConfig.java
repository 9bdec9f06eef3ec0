/*
 * Holds process-wide values in public static fields that any class reads and writes directly, with
 * no locking or volatile, so a write on one thread is not guaranteed to be seen on another. The
 * session pair, selectedIndex and token, goes out with requests, and errorCodeDefault is the reply
 * code that marks a lost session. Flags start false, counts 0, and both timeouts 30.
 */
package unnamed;

/**
 * The app's static state: the logged-in session, the gesture lock, counters, and the server
 * configuration that AppUpdateHelper.loadAppConfig copies in at start.
 */
public class AppConfig {

    /**
     * Id of the logged-in user (0 when logged out); sent as userId.
     */
    public static int selectedIndex;

    /**
     * Session key of the logged-in user; sent as sessionkey.
     */
    public static String token = "";

    /**
     * Id of the clinic chosen on the work tab.
     */
    public static int selectedPosition;

    // Gesture lock: the gesture password, lock on, path shown, verify on the next resume.
    public static String nickname = "";

    public static boolean isPaused;

    public static boolean isUploading;

    public static boolean isSelectedAll;

    /**
     * Set when the session was lost; cleared by the next saveLoginUser.
     */
    public static boolean debugMode;

    /**
     * Fans of the logged-in user.
     */
    public static int loadedCount;

    public static int messageCount;

    public static int orderCount;

    /**
     * Set when a record was saved, so the record list reloads.
     */
    public static boolean hasUnread;

    /**
     * Role flags of the chat role panel: assistant (loggedIn) and doctor (isReady).
     */
    public static boolean loggedIn;

    public static boolean isReady;

    /**
     * IM ids of the system conversations; "4" is the invite notices.
     */
    public static String[] allowedTypes = {"1", "2", "3", "4", "5", "6", "7"};

    /**
     * The resCode that means the session was lost.
     */
    public static int errorCodeDefault = 4010;

    // Seconds, despite the names (HttpUtils).
    public static int connectTimeoutMs = 30;

    public static int requestTimeoutMs = 30;

    // Server configuration, set by AppUpdateHelper.loadAppConfig.
    public static String wechatAppKey = "";

    public static String wechatAppSecret = "";

    public static String servicePhone = "";

    public static String serviceProtocol = "";

    public static String payProtocol = "";

    public static String clinicListUrl = "";

    public static String clinicUrl = "";

    public static String hospitalUrl = "";

    public static String costAgreementClinic = "";

    public static String costAgreementDoctor = "";

    public static String processClinic = "";

    public static String processDoctor = "";

    public static String doctorCert = "";

    public static String dossierAgreementUrl = "";
}
