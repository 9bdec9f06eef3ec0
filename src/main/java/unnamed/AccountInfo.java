/*
 * Holds the logged-in user's state for the IM layers. Login state, login token and server time are
 * read through from the channel account on every call. The encoded id, extra info, init and online
 * states and the PC-online flags are kept here in volatile fields, so other threads see the latest
 * write. The encoded id starts as the account name until setEncodedId replaces it.
 */
package unnamed;

import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.IEgoAccount;

/**
 * The logged-in user as the IM layers above the channel see it: the channel's account (the
 * network layer keeps its login state, server time, login token and cloud tokens), the login
 * parameters, the user id once known, and the init, online and PC-online states.
 */
public class AccountInfo {

    private final IEgoAccount egoAccount;
    /**
     * Created with the instance and never replaced. getLoginParam hands out this same object, so a
     * caller that fills it in place changes it for every later reader.
     */
    private final LoginParam loginParam = new LoginParam();
    /** The user id (with its site prefix once the login tells it); the account name before. */
    private volatile String encodedId;
    private String extraInfo;
    /**
     * Init starts idle and online starts online. Only the setters below change them.
     */
    private volatile WXType.WXInitState initState = WXType.WXInitState.idle;
    private volatile WXType.WXOnlineState onlineState = WXType.WXOnlineState.online;
    /** Whether the same user is online on the PC client. */
    private volatile boolean pcOnline;
    /** Profile settings: receive on this device, and push to it, while the PC client is online. */
    private volatile boolean receivePcOnlineFlag;
    private volatile boolean pushPcOnlineFlag;

    public AccountInfo(IEgoAccount egoAccount) {
        this.egoAccount = egoAccount;
        // The account must be non-null because its name is read here. Until setEncodedId runs,
        // getEncodedId and getAccountName return the same value.
        this.encodedId = egoAccount.getAccount();
    }

    public IEgoAccount getEgoAccount() {
        return egoAccount;
    }

    public LoginParam getLoginParam() {
        return loginParam;
    }

    /** The account name the channel knows this user by. */
    public String getAccountName() {
        return egoAccount.getAccount();
    }

    public String getEncodedId() {
        return encodedId;
    }

    public void setEncodedId(String encodedId) {
        this.encodedId = encodedId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public WXType.WXInitState getInitState() {
        return initState;
    }

    public void setInitState(WXType.WXInitState initState) {
        this.initState = initState;
    }

    public WXType.WXLoginState getLoginState() {
        return egoAccount.getLoginState();
    }

    /** The token the server gave at the last login, for logging in again without a password. */
    public String getLoginToken() {
        return egoAccount.getLoginToken();
    }

    /** Server time in milliseconds. */
    public long getServerTime() {
        return egoAccount.getServerTime();
    }

    public WXType.WXOnlineState getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(WXType.WXOnlineState onlineState) {
        this.onlineState = onlineState;
    }

    /** Records whether the PC client of this user is online. */
    public void setOnline(boolean pcOnline) {
        this.pcOnline = pcOnline;
    }

    public boolean isPcOnline() {
        return pcOnline;
    }

    /** Whether messages are pushed to this (mobile) client while the PC client is online. */
    public boolean isWapOnline() {
        // Returns the push flag written by setPushPcOnlineFlag. The receive flag has a setter but
        // no getter in this class.
        return pushPcOnlineFlag;
    }

    public void setReceivePcOnlineFlag(boolean receivePcOnlineFlag) {
        this.receivePcOnlineFlag = receivePcOnlineFlag;
    }

    public void setPushPcOnlineFlag(boolean pushPcOnlineFlag) {
        this.pushPcOnlineFlag = pushPcOnlineFlag;
    }
}
