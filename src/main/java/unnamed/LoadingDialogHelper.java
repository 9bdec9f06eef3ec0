/*
 * Shows and hides one loading dialog by posting both actions to a Handler bound to the looper of
 * the thread that built the helper, so they run there in call order. Showing first posts a
 * dismissal, so an earlier dialog is cancelled before the new one is made.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.dorvavan.common.dialog.BaseDialog;

public class LoadingDialogHelper {
	/**
	 * Written and read only inside the posted runnables.
	 */
	private volatile BaseDialog dialog;
	Handler handler = new Handler();
	
	public void showLoading(final Context context, final int title) {
		showLoading(context, title, true);
	}
	
	public void showLoading(final Context context, final int title, final boolean cancelable){
		dismissLoading();
		handler.post(new Runnable() {
			public void run() {
				dialog = new BaseDialog(context, AppResourceIds.Style.loadingDialogNoTitle, cancelable) {
					@Override
					protected int mWidth() {
						return 0;
					}

					@Override
					protected int mHeight() {
						return 0;
					}
				};
				dialog.setContentView(AppResourceIds.Layout.loading);
				dialog.show();
			}
		});
	}
	
	public void showLoading(Context context) {
		showLoading(context, 0);
	}
	
	public void showLoading(Context context, boolean cancelable){
		showLoading(context, 0, cancelable);
	}
	
	public void dismiss() {
		dismissLoading();
	}
	
	public void dismissLoading() {
		handler.post(new Runnable() {
			public void run() {
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				dialog = null;
			}
		});
	}
}
