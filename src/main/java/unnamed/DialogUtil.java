/*
 * Shows a confirm dialog and opens image previews. The preview calls narrow step by step: a list
 * of path strings becomes ImageBean objects indexed by position, these go with mode 0 to
 * showImagePreviewAt, which ignores a null list, and launchImagePreview builds an
 * ImagePreviewDialog, selects the start index and shows it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.vo.ImageBean;

import java.util.ArrayList;

public class DialogUtil {

    /**
     * Only the cancel view closes the dialog; the OK view is left to the caller. The width becomes
     * 90% of the screen after show().
     */
    public static Dialog showConfirmDialog(Context mContext, String msg){
        final Dialog dialog = new Dialog(mContext, AppResourceIds.Style.mDialog);
        dialog.setContentView(AppResourceIds.Layout.dialog_confirm);
        TextView mTitle = ((TextView)dialog.findViewById(AppResourceIds.Id.confirm_title_tv));
        mTitle.setText(Html.fromHtml(msg));
        dialog.findViewById(AppResourceIds.Id.confirm_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(DorvavanApp.dm.widthPixels * 0.9);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    public static void showImagePreview(Activity activity, int index, ArrayList<String> imgs) {
        showImagePreviewWithCallback(activity, index, imgs, null);
    }

    public static void showImagePreviewWithCallback(Activity activity, int index, ArrayList<String> imgs, ResultCallback callback) {
        if(imgs != null)
        {
            ArrayList<ImageBean> imgList = new ArrayList<ImageBean>();
            for(int i=0; i<imgs.size(); i++)
            {
                String img = imgs.get(i);
                // Each bean gets its position as a number and as text, e.g. the third path becomes
                // (2, "2", path).
                ImageBean imgBean = new ImageBean(i, i + "", img);
                imgList.add(imgBean);
            }

            showImagePreviewAt(activity, index, imgList, callback, 0);
        }
    }

    public static void showImagePreviewAt(Activity activity, int index, ArrayList<ImageBean> imgs, ResultCallback callback, int mode) {
        if(imgs != null)
        {
            launchImagePreview(activity, index, imgs, callback, mode);
        }
    }
    
    public static void launchImagePreview(Activity activity, int index, ArrayList<ImageBean> imgs, ResultCallback callback, int mode) {
        ImagePreviewDialog dialog =
                new ImagePreviewDialog(activity, imgs, callback, mode);
        dialog.setCurrentIndex(index);
        dialog.show();

    }

}
