/*
 * Picks the JSON status key: "code" for TCP replies and "retCode" for HTTP ones.
 */
package unnamed;

public class RetCodeHelper {
    static public boolean useLocalKey = true;
    public static String getRetCodeKey(boolean isSkipCloud){
        return isSkipCloud ? "code" : "retCode";
    }
}
