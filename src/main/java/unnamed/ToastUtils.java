/*
 * Shows toasts from any thread by posting them to the main looper, and skips any context that is a
 * finishing activity or is neither an activity nor an application.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Time the last aliwx_net_null toast was shown, 0 until one has been; it is read and written
	 * only inside runnables on the main thread.
	 */
	private static long lastNetErrorTime = 0;
	public static void showToast(final String toast, final Context context){
		showToastWithDuration(toast, context, Toast.LENGTH_SHORT);
	}
	private static void showToastWithDuration(final String toast, final Context context, final int duration) {
		if((context instanceof Activity && !((Activity)context).isFinishing()) || (context instanceof Application)){
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, toast, duration).show();
				}
			});
		}
	}
	
	private static void showNetErrorToast(final int resId, final Context context, final int duration) {
		if((context instanceof Activity && !((Activity)context).isFinishing()) || (context instanceof Application)){
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The aliwx_net_null message is dropped if the previous one was shown 3000 ms
					// ago or less. Example: one shown at t=1000 makes a request at t=3000 drop,
					// while one at t=4500 shows and restarts the window. Other resource ids always
					// show.
					if(ResourceUtils.getResourceId(context, "string", "aliwx_net_null") == resId && !(lastNetErrorTime == 0 || System.currentTimeMillis() - lastNetErrorTime > 3000)){
						return;
					}
					if(ResourceUtils.getResourceId(context, "string", "aliwx_net_null") == resId)
						lastNetErrorTime = System.currentTimeMillis();
					Toast.makeText(context, resId, duration).show();
				}
			});
		}
	}
	
	public static void showResToast(final int resId, final Context context){
		showNetErrorToast(resId, context, Toast.LENGTH_SHORT);
	}
}
