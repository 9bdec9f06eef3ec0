// Stands in for the IM library's ShowImageActivity (outside code that can't be had).
package com.alibaba.mobileim.kit.imageviewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.utility.IMConstants;

import java.io.File;

import unnamed.FileUtil;

/**
 * Shows the image of an image message full screen (the "current_message" extra): a local file, or
 * the file the chat downloaded an http picture to.
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Message message = (Message) getIntent().getSerializableExtra("current_message");
		String path = message == null ? null : message.getContent();
		if (path != null && path.startsWith("http")) {
			// the file the chat downloaded the picture to
			path = IMConstants.rootPath + File.separator + FileUtil.getFileName(path);
		}
		if (path != null) {
			imageView.setImageURI(Uri.parse(path));
		}
		setContentView(imageView);
	}
}
