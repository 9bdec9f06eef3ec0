// Stands in for the IM library's WXNetworkImageView (outside code that can't be had).
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.android.volley.VolleyError;
import com.alibaba.android.volley.toolbox.ImageLoader;

/**
 * An image view that loads its image from a URL through an ImageLoader, showing the default
 * image while it loads and the error image if it fails.
 */
public class WXNetworkImageView extends ImageView {

	private String url;
	private int defaultImageResId;
	private int errorImageResId;
	private boolean enable = true;

	public WXNetworkImageView(Context context) {
		super(context);
	}

	public WXNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false stops the view from loading URLs. */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setDefaultImageResId(int resId) {
		defaultImageResId = resId;
		if (getDrawable() == null && resId != 0) {
			setImageResource(resId);
		}
	}

	public void setErrorImageResId(int resId) {
		errorImageResId = resId;
	}

	public void setImageUrl(final String url, ImageLoader imageLoader) {
		this.url = url;
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		} else {
			setImageBitmap(null);
		}
		if (!enable || url == null || url.length() == 0 || imageLoader == null) {
			return;
		}
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.b container, boolean isImmediate) {
				if (container.getBitmap() != null && url.equals(WXNetworkImageView.this.url)) {
					setImageBitmap(container.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0 && url.equals(WXNetworkImageView.this.url)) {
					setImageResource(errorImageResId);
				}
			}
		});
	}
}
