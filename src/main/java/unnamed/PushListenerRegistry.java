/*
 * Process-wide holder for a single PushListener, created eagerly; setPushListener replaces any
 * earlier listener, and getPushListener returns null until one is set.
 */
package unnamed;

import com.alibaba.tcms.PushListener;

public class PushListenerRegistry {

    private PushListener pushListener;
    private static PushListenerRegistry instance = new PushListenerRegistry();

    private PushListenerRegistry(){

    }

    public static PushListenerRegistry getInstance() {
        return instance;
    }

    public PushListener getPushListener() {
        return pushListener;
    }

    public void setPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }
}
