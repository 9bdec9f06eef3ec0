// Stands in for the IM library's OnPasteListener (outside code that can't be had).
package com.alibaba.mobileim.ui.common.clipboard;

import android.view.View;

/**
 * Handles a paste into the chat input; true when it took the pasted content.
 */
public interface OnPasteListener {

	boolean performPaste(View pasteView);
}
