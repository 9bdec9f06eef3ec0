// Stands in for the IM library's ShowImageActivity (outside code that can't be had).
package com.alibaba.mobileim.kit.imageviewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.alibaba.mobileim.lib.model.message.Message;

/**
 * Shows the image of an image message full screen (the "current_message" extra).
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Message message = (Message) getIntent().getSerializableExtra("current_message");
		if (message != null && message.getContent() != null && !message.getContent().startsWith("http")) {
			imageView.setImageURI(Uri.parse(message.getContent()));
		}
		setContentView(imageView);
	}
}
