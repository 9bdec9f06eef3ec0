/*
 * Shows or hides the network warning on a title view. The warning is re-evaluated on the handler's
 * thread whenever the network-state object reports a change, or when the IM connection starts
 * reconnecting or reconnects. Construction passes the network listener to netState.b and then
 * netState.a. startListening and stopListening add and remove the connection listener separately,
 * and release stops connection listening and calls netState.b with the listener again.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.kit.common.IStateTitleView;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.login.IYWConnectionListener;

public class ConnectionWarnHelper implements IYWConnectionListener {

    private IStateTitleView titleView;

    private Handler handler;

    private NetWorkState netState ;
    private NetWorkState.INetWorkStateChangeListener networkListener = new NetWorkState.INetWorkStateChangeListener() {
        
        @Override
        public void onNetWorkChange() {
            // The view update is posted to the handler, which runs it on the thread that
            // constructed this helper.
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    updateNetWarn();
                }
            });
        }
    };

    public ConnectionWarnHelper(IStateTitleView titleView, Context context) {
        this.titleView = titleView;
        // Handler() binds to the calling thread's looper, so the helper must be built on a thread
        // that has one.
        handler = new Handler();
        netState = AppContext.getInstance().getNetWorkState();
        netState.b(networkListener);
        netState.a(networkListener);
    }

    public void refresh() {
        updateNetWarn();
    }


    public void startListening(){
    	WXAPI.getInstance().addConnectionListener(this);
    }

    public void stopListening(){
    	WXAPI.getInstance().removeConnectionListener(this);
    }

    private void updateNetWarn() {
        // A true result from netState.a() shows the warning; false hides it.
        if(netState.a())
            titleView.showNetWarn();
        else
            titleView.hiderNetWarn();
    }

    public void release() {
        stopListening();
        netState.b(networkListener);
    }

    @Override
    public void onDisconnect(int code, String message) {
    }

    @Override
    public void onReConnecting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onReConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
