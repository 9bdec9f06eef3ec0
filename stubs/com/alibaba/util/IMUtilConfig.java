// Stands in for the IM library's IMUtilConfig (outside code that can't be had).
package com.alibaba.util;

public class IMUtilConfig {

    /** Whether the account's own profile is fetched after login. */
    public static boolean sEnableGetMyselfProfile = true;
}
