/*
 * Process-wide singleton that forwards task-start notices and custom-data queries to a single
 * ITaskReceiver. With no receiver set, dispatchTaskBegin drops the call without running the
 * runnable and getCustomData returns null.
 */
package unnamed;

import com.alibaba.mobileim.utility.ITaskReceiver;

public class TaskDispatcher {

    private static TaskDispatcher instance = new TaskDispatcher();

    public static TaskDispatcher getInstance() {
        return instance;
    }

    private ITaskReceiver receiver;


    public void dispatchTaskBegin(int actionCode, Object info, Runnable runnable) {
        if (receiver != null) {
            receiver.onTaskBegin(actionCode, info, runnable);
        }
    }

    public Object getCustomData(int code, Object... args) {
        if (receiver != null) {
            return receiver.getCustomData(code, args);
        }
        return null;
    }


}
