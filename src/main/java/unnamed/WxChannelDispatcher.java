/*
 * Routes channel work onto the single background thread from WxThreadHandler. Sending, login,
 * logout and listener registration are posted to its handler, so they run one at a time in post
 * order, and packing is moved off the main thread. The network object comes from resolveInetIO.
 * When it is null, operations report failure through IIChannelCallback.ResponseFail, the login
 * callback from param.b() or a log, rather than calling into the network.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.service.DataNetworkManager;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.IWXSysListener;
import com.alibaba.mobileim.channel.service.InetIOInterface;
import com.taobao.statistic.TBS;

public class WxChannelDispatcher {
	private final static String TAG = WxChannelDispatcher.class.getSimpleName();

    private Handler handler;
    private static WxChannelDispatcher instance = new WxChannelDispatcher();
    private WxChannelDispatcher() {
        handler = WxThreadHandler.getInstance().getHandler();
    }

    public static WxChannelDispatcher getInstance() {
        return instance;
    }

    protected void dispatchPacker(final IEgoAccount account, final int servicetype, final ItfPacker itfpacker, final int dispatchInternval, final int callMode, final int networkOption, final int retryCount, final IIChannelCallback callback) {

		// Calls from the main thread are posted to the worker. Calls from any other thread pack on
		// that thread, and sendAsync then posts the send itself.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
	        handler.post(new Runnable() {

				public void run() {
					packAndSend(account, servicetype, itfpacker, dispatchInternval, callMode, networkOption, retryCount, callback);
				}
			});
		} else {
			//直接调用
			packAndSend(account, servicetype, itfpacker, dispatchInternval, callMode, networkOption, retryCount, callback);
		}
    }
    
	private void packAndSend(IEgoAccount account, int servicetype, ItfPacker itfpacker, int dispatchInternval, int callMode, int networkOption, int retryCount, IIChannelCallback callback) {
		try {
		    Thread.sleep(2000);
		} catch (InterruptedException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
        try{
            // A null result from packData is handed to sendAsync, which calls ResponseFail with 0
            // and the null slice.
            byte[] pack = itfpacker.packData();
            sendAsync(account,servicetype, pack, dispatchInternval, callMode,networkOption,retryCount, callback);
        }
        catch(UnsatisfiedLinkError e) {
	        throw e;
		}
	}
    
    protected void sendAsync(final IEgoAccount account, final int servicetype, final byte[] slice, final int dispatchInternval, final int callMode, final int networkOption, final int retryCount, final IIChannelCallback callback) {
        // A null payload fails at once on the caller's thread instead of being posted; exceptions
        // thrown by the callback are logged.
        if(slice == null) {
            if (callback != null) {
                try {
                    callback.ResponseFail(servicetype, 0, slice);
                } catch (Exception e) {
                    Logger.w(TAG, e);
                }
            }
        } else {
            handler.post(new Runnable() {

                public void run() {
                    int interval = dispatchInternval;
                    // A non-positive interval is replaced by 10 before asyncCall, so passing 0
                    // behaves like passing 10.
                    if(interval <= 0){
                        interval = 10;
                    }

                    try{
                        InetIOInterface io = resolveInetIO(account.getAccount());
                        // When no network object is available, the callback gets ResponseFail with
                        // the original payload rather than the request being dropped silently.
                        if(io != null) {
                            io.asyncCall(account, servicetype, slice, interval, callMode, networkOption, retryCount, callback);
                        }else{
                            if (callback != null) {
                                callback.ResponseFail(servicetype, 0, slice);
                            }
                        }
                    } catch (Exception e) {
                        Logger.w(TAG, e);
                    }
                }
            });
        }
    }
    
    /**
     * Logs out on the worker thread; with no network object nothing is sent and only a warning is
     * logged.
     */
    protected void logoutAsync(final AccountInfo account,
                          final int callMode) {
        this.handler.post(new Runnable() {

            public void run() {
                InetIOInterface io = resolveInetIO(account.getAccountName());
                if(io != null) {
                    io.logout(account.getEgoAccount(),callMode);
                }else{
                    Logger.w(TAG, "io null");
                }

                Logger.i(TAG, "itfpack_logout");
            }
        });
    }

    /**
     * 从网络层中取出当前账号
     * @param io
     * @param account
     * @return
     */
    public AccountInfo fetchEgoAccount(InetIOInterface io, String account) {
        // Returns null when io is null or getEgoAccount throws RemoteException. Each failure
        // commits a statistic event with id 65144 before the final return-null event, so one
        // failure records two events.
        try {
            if(io != null) {
                return new AccountInfo(io.getEgoAccount(account));
            } else {
                TBS.Ext.commitEvent(65144, "getEgoAccount", "io=null");
            }
        } catch (RemoteException e) {
            TBS.Ext.commitEvent(65144, "getEgoAccount", "RemoteException"+ e.getMessage());
            Logger.w(TAG, e);
        }
        TBS.Ext.commitEvent(65144, "getEgoAccount", "getEgoAccount return null");
        return null;
    }

    protected void loginAsync(final IEgoAccount account,
                         final LoginParam param) {
        this.handler.post(new Runnable() {

            public void run() {
                try {
                    InetIOInterface io = resolveInetIO(account.getAccount());
                    if(io != null) {
                        io.login(account,param);
                    }else{
                    	// With no network object, the login callback receives loginFail with code
                    	// -4. A NullPointerException during login gives code -6, and any failure
                    	// of that report is ignored.
                    	if(param.b() != null) param.b().loginFail(account.getAccount(),-4,null, null,null);
                    }
                } catch (NullPointerException e) {
                    Logger.w(TAG, e);
            		try{
            			param.b().loginFail(account.getAccount(),-6,null, null,null);
            		}
            		catch(Exception e1){
            		}
                }
            }
        });
    }

    public void registerSysListener(final IWXSysListener listener, final InetIOInterface io, final int listenerType, final DataNetworkManager dataNetworkManager) {
    	// hashCode is called before posting, so a null listener throws on the caller's thread; a
    	// null io makes the posted task do nothing.
    	Logger.d(TAG, "listener hash" + listener.hashCode());
        this.handler.post(new Runnable() {
            public void run() {
                try {
                    if(io != null) {
						io.addWXSysListener(listener, listenerType, dataNetworkManager);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, e);
                }
            }
        });
    }

    /**
     * loginId is not used; every account resolves to the same object from IMChannel.d().
     */
    protected InetIOInterface resolveInetIO(String loginId) {
        return IMChannel.d();
    }
}
