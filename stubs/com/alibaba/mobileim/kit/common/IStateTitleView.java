// Stands in for the IM library's IStateTitleView (outside code that can't be had).
package com.alibaba.mobileim.kit.common;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A title bar that shows a name, an image, a subtitle and a network warning.
 */
public interface IStateTitleView {

	void setName(String name);

	void setImage(Bitmap bitmap);

	void setContent(String content);

	void showNetWarn();

	void hiderNetWarn();

	void setLeftButtonVisibility(int visibility);

	void setLeftButtonListener(String text, View.OnClickListener listener);
}
