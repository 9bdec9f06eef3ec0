/*
 * Launches the system camera to save a photo into a given file, and shows a toast when the file is
 * missing or external storage is not mounted; it also checks whether any activity can handle an
 * intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.util.List;

/**
 * <p>
 * Title: Camera手机调用工具类
 * </p>
 * 
 */
public class CameraUtils {
	private static final String logTag = CameraUtils.class.getSimpleName();
	/**
	 * 调用摄像机
	 * @param activity
	 * @param fragment 不为空时由fragment发起请求
	 * @param cameraPicFile 照片存储对象
	 * @param requestCode camera照片的请求码
	 */
	public static void startCamera(Activity activity, Fragment fragment, File cameraPicFile, int requestCode){
		String state = Environment.getExternalStorageState();
		// A null file is checked first, so it shows the camera-start error even when storage is
		// also unmounted.
		if (!Environment.MEDIA_MOUNTED.equals(state) || cameraPicFile == null) {
			//启动摄像机失败
			if(cameraPicFile == null)
				Toast.makeText(activity, ResourceUtils.getResourceId(activity, "string", "aliwx_start_camera_error"), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity, ResourceUtils.getResourceId(activity, "string", "aliwx_insert_sdcard"), Toast.LENGTH_SHORT).show();
		} else {
			try {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// EXTRA_OUTPUT has the camera write the picture to cameraPicFile; the outcome
				// comes back through onActivityResult with requestCode.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPicFile));
				//take a picture through camera and store it at location: "cameraPicFile"
				if(fragment != null) {//优先使用fragment的onActivityResult
					fragment.startActivityForResult(intent, requestCode);
				} else {
					activity.startActivityForResult(intent, requestCode);
				}
			} catch(ActivityNotFoundException e){
				Logger.w(logTag, e);
			} catch(IllegalStateException e){
				Logger.w(logTag, e);
			}
		}
	}
	
	public static boolean isIntentAvailable(Context context, Intent intent) { 
        final PackageManager packageManager = context.getPackageManager();
        List list =
        packageManager.queryIntentActivities(intent, 0);
        // True when at least one installed activity resolves the intent.
        return list.size() > 0; 
	}
}
