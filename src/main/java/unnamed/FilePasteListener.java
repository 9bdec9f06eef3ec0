/*
 * Turns a paste into file handling. It reads the clipboard text as a filesystem path, and if the
 * subclass accepts the path and the file exists, it passes the File to handleFile and reports the
 * paste as consumed.
 */
package unnamed;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.ui.common.clipboard.OnPasteListener;

import java.io.File;

public abstract class FilePasteListener implements OnPasteListener{
    @Override
    public boolean performPaste(View pasteView){
        ClipboardManager clipboardManager=(ClipboardManager)pasteView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Each false return leaves the paste unhandled here: no clipboard text, empty text, a path
        // the subclass rejects, or a file that does not exist.
        if(!clipboardManager.hasText()){
            return false;
        }
        CharSequence data = clipboardManager.getText();
        String path=data.toString();
        if(TextUtils.isEmpty(path)){
            return false;
        }
        if(!isAcceptablePath(path)){
            return false;
        }
        File file=new File(path);
        if(!file.exists()){
            return false;
        }
        handleFile(pasteView.getContext(), file);
        return true;
    }

    protected abstract boolean isAcceptablePath(String path);

    protected abstract void handleFile(Context context, File file);
}
