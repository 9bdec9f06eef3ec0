/*
 * Eagerly created singleton that exposes a single PushTypeMessageListener through
 * getPushTypeListener.
 */
package unnamed;

import com.alibaba.tcms.PushTypeMessageListener;

public class PushTypeListenerHolder {

    private PushTypeMessageListener pushTypeListener;

    private static PushTypeListenerHolder instance = new PushTypeListenerHolder();

    public static PushTypeListenerHolder getInstance(){
        return instance;
    }

    public PushTypeMessageListener getPushTypeListener() {
        return pushTypeListener;
    }
}
