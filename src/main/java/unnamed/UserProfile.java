/*
 * Plain holder of a user's profile fields. Callers fill them in and read them directly; the class
 * has no behaviour and no checks.
 */
package unnamed;

/**
 * A user's profile as the profile and CAS replies give it.
 */
public class UserProfile {
    /** Short user id. */
    public String userId;
    public String nick;
    public String showName;
    public String avatarUrl;
    public String taobaoId;
    public String mobile;
    public String email;
    /** App-defined extra data. */
    public String extra;
}
