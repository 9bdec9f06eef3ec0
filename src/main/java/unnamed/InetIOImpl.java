/*
 * Adapts the channel's InetIOInterface calls onto the InetIO singleton, resolving accounts through
 * ContextRegistry. Accounts passed in must be WXContextDefault instances because asyncCall and
 * login cast them; getEgoAccount returns such instances. For asyncCall, five specific option
 * values get the caller's callback wrapped in a RecordingCallback, so successful responses are
 * recorded before the caller is notified. All other options pass the caller's callback through
 * unchanged.
 */
package unnamed;

import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.service.DataNetworkManager;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.IWXSysListener;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.InetIOInterface;
import com.alibaba.mobileim.channel.service.WXContextDefault;

public class InetIOImpl implements InetIOInterface {

  @Override
  public void asyncCall(IEgoAccount account,
                        int options, byte[] json, int compress,
                        int cmd, int requestId, int type, IIChannelCallback cb) {
    // The cast in the argument list runs on every call, so an account that is not a
    // WXContextDefault throws ClassCastException even when no wrapping happens.
    InetIO.getInstance().asyncCall(account.getAccount(),
                                   options, json, compress,
                                   cmd, requestId, type,
                                   wrapCallback((WXContextDefault) account, options, cmd, requestId, cb));
  }

  @Override
  public void login(IEgoAccount account, LoginParam mLoginParam) {
    WXContextDefault wxcd = (WXContextDefault) account;
    InetIO.getInstance().login(wxcd, mLoginParam);
  }

  @Override
  public void logout(IEgoAccount account, int mode) {
    InetIO.getInstance().logout(account, mode, false);
  }

  @Override
  public IEgoAccount getEgoAccount(String account) {
    return ContextRegistry.getInstance().getContext(account);
  }

  @Override
  public void addWXSysListener(IWXSysListener mWxSysListener, int mListenerFlag,
                               DataNetworkManager dataNetworkManager) {
    Logger.d("InetIOImpl", "addWXSysListener" + mWxSysListener.hashCode());
    dataNetworkManager.a(mWxSysListener, mListenerFlag);
  }

  private IIChannelCallback wrapCallback(
          WXContextDefault account, int options, int cmd, int requestId, IIChannelCallback cb) {
    // Only these five option values are recorded; cmd is passed in but not consulted.
    if (options == 16777245
            || options == 16777745
            || (options == 67108865)
            || (options == 16777332)
            || options == 16777345)
      return new RecordingCallback(cb, account, requestId);
    else
      return cb;
  }

}
