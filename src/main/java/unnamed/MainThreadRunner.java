/*
 * Runs a task on the main thread and blocks the calling thread until it finishes, using a done
 * flag guarded by this object's monitor.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
	/**
	 * Set when the posted task has finished; reset before each cross-thread call.
	 */
	private boolean done;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void runOnMainThreadAndWait(final Runnable task) {
		if (task == null) {
			return;
		}
		// On the main thread the task runs inline, because posting and then waiting would block
		// the very thread that must run it.
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
			task.run();
		} else {
			synchronized (this) {
				done = false;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					task.run();
					synchronized (MainThreadRunner.this) {
						done = true;
						MainThreadRunner.this.notify();
					}
				}
			});
			try {
				synchronized (this) {
					// The loop re-checks done, so a spurious wakeup does not return early; an
					// interrupt ends the wait, possibly before the task has run.
					while (!done) {
						wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
