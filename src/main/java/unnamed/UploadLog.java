/*
 * Starts a background job that sets the PushLog level to 3, runs logcat for 30 seconds, then zips
 * and uploads the log directory before setting the level to 255. The caller is told of success at
 * once, before the job finishes. The context passed to PushLog comes from setContext.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.Action;
import com.alibaba.tcms.track.operator.LogTrackOperator;
import com.alibaba.tcms.utils.PushLog;

import java.io.File;

public class UploadLog implements Action {

    /**
     * This is null until setContext is called, since the constructor takes no context.
     */
    private Context context;

    public UploadLog() {
        // do nothing here
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public String parseArg(String argument) {
        return argument;
    }

    /**
     * 提交抓取日志的任务
     *
     * @param argument
     * @param callback
     */
    public void execute(String argument, ResultReceiver callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushLog.initLogLevel(3);
                PushLog.runLogcat(context);
                try {
                    // Gives runLogcat 30 seconds to collect output before the log directory is
                    // zipped.
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    // do nothing
                }
                File file = LogTrackOperator.getInstance().getLogFileDir();
                LogTrackOperator.getInstance().zipFile(file, 3, false);
                LogTrackOperator.getInstance().uploadFile();
                PushLog.initLogLevel(255);
            }
        }).start();
        // This is sent right after start(), so code 0 with data true means only that the job was
        // started, not that the upload worked.
        TCMResult result = new TCMResult();
        result.setCode(0);
        result.setData(true);
        Bundle bundle = new Bundle();
        bundle.putString("data", result.toString());
        callback.send(0, bundle);
    }

    @Override
    public boolean checkLogin() {
        return false;
    }

    @Override
    public Object parser(String data) {
        return parseArg(data);
    }

    @Override
    public void process(Object argument, ResultReceiver callback) {
        execute((String) argument, callback);
    }
}
