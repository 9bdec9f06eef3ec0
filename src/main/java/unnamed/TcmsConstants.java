/*
 * Groups constant values: numeric codes, network status bytes, a lookup from login return codes to
 * Chinese messages, and two action name strings.
 */
package unnamed;

public class TcmsConstants {

    /**
     * sdk内常量定义<br/>
     *
     */
    public static class TcmsCode {
        public static int CODE = 0x41;
        /** App id of the PC client (the platform the PC login-state notices carry). */
        public static int PC = 6;

        /** App id stored when the server's app id could not be read. */
        public static class FROM_SERVER_FAIL {
            public static int CODE = -1;
        }
    }

    public static class NetStatusCode {
        /**
         * Three distinct byte values; STATUS_UNKNOWN is kept apart from both the on and the off
         * value.
         */
        public static byte STATUS_ON = 0x01;
        public static byte STATUS_OFF = 0x00;
        public static byte STATUS_UNKNOWN =0x0f;
    }

    public static class ErrorMessages {
        /**
         * Returns the message for a known login return code, and an empty string for any other
         * code, including 0. Positive and negative codes are separate cases, e.g. 6 and -6 give
         * different texts.
         */
        public static String getErrorMessage(int ret) {
            String ret_msg = "";
            switch (ret) {
                case 1:
                    ret_msg = "用户不存在";
                    break;
                case 2:
                    ret_msg = "密码错误";
                    break;
                case -5:
                    ret_msg = "被其它应用登出";
                    break;
                case 3:
                    ret_msg = "被系统禁止登录";
                    break;
                case 6:
                    ret_msg = "无效的登录服务器";
                    break;
                case -6:
                    ret_msg = "登陆参数有误";
                    break;
                case 7:
                    ret_msg = "旺号被禁止";
                    break;
                case 8:
                    ret_msg = "长ID被禁止";
                    break;
                case 9:
                    ret_msg = "找不到旺号";
                    break;
                case 10:
                    ret_msg = "该网站不支持";
                    break;

                case 34:
                    ret_msg = "未识别的版本或者版本过老";
                    break;
                case -2:
                    ret_msg = "登录超时";
                    break;

                case 37:
                    ret_msg = "登错服务器，当前app不支持子账号登陆";
                    break;
                case -3:
                    ret_msg = "ssotoken 参数有误" ;
                    break;
                case 18:
                    ret_msg = "trustToken 过期";
                    break;
                case -4:
                    ret_msg = "未绑定到service登陆失败" ;
                    break;
                case 254:
                    ret_msg = "未知登陆错误,包含子账号过期，二次验证，验证码逻辑等一系列不应该在云旺sdk中出现的错误";
                    break;
                // Case 128 continues into default, which only breaks, so its message is still
                // returned.
                case 128:
                    ret_msg = "ssoToken登录，服务器解析extraData有错误";
                default:
                    break;
            }
            return ret_msg;
        }
    }

    /**
     * Plain string constants used as action names. Code that matches on them compares the exact
     * text, so any change to a value must be made everywhere that value is used.
     */
    public static String NETWORK_STATUS_ACTION = "tcms_netstatus";

    public static String NETWORK_ACTION = "com.alibaba.mobileim.TCMSNETWORKACTION";
}
