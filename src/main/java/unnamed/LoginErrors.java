/*
 * Maps login result codes to Chinese error messages. It asks the inherited getErrorMessage first
 * and uses its own table only as a fallback. Unlisted codes get the generic unknown-error text, so
 * the result is never null or empty.
 */
package unnamed;

import android.text.TextUtils;

public class LoginErrors extends TcmsConstants.ErrorMessages {

    public static String getErrorMessage2(int code) {
        String temp=getErrorMessage(code);
        // The switch is the body of this if, so a non-empty inherited message is returned
        // unchanged. For example, code 2 yields the wrong-password text only when the parent has
        // nothing for it.
        if(TextUtils.isEmpty(temp))
        switch (code) {
            case -251:
                temp="登录被服务器禁止";
                break;
            case -255:
                temp="未知登陆错误,包含子账号过期，二次验证，验证码逻辑等一系列不应该在云旺sdk中出现的错误";
                break;
            case -4:
                temp="当前已经有账号登陆，请先登出";
                break;
            case -3:
                temp="被其他终端踢下线";
                break;
            case -2:
                temp="登录超时";
                break;
            case 1:
                temp="用户不存在";
                break;
            case 2:
                temp="密码错误";
                break;
            case 3:
                temp="被系统禁止登录";
                break;
            case 18:
                temp="trustToken 过期";
                break;
            case 34:
                temp="版本过老";
                break;
            case 37:
                temp="登错服务器，当前app不支持子账号登陆";
                break;
            default:
                temp="未知错误";
                break;
        }
        return temp;
    }

}
