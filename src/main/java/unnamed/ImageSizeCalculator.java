/*
 * Computes pixel sizes for image message previews and thumbnails from the system display density.
 * fitSize caps the longer side of a width/height pair and raises the shorter side to a minimum; it
 * works out the portrait case and flips landscape input through it. Default original sizes are
 * snapped to the nearest entry of a fixed width table, and the two snapped-size getters use a
 * height table.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.alibaba.mobileim.channel.service.IImageMsgPacker;

public class ImageSizeCalculator implements IImageMsgPacker {
	/**
	 * Snap tables; with the strict comparison a tie keeps the earlier entry.
	 */
	private static int[] widths = { 72, 100, 160, 200, 300 };
	private static int[] heights = { 80, 90, 120 };
	private float density;

	public ImageSizeCalculator(Context context) {
		// Density comes from the system resources, not from the context passed in.
		density = Resources.getSystem().getDisplayMetrics().density;
	}

	@Override
	public Rect getOriImageSize() {
		return new Rect(0, 0, getOriWidth(), getOriHeight());
	}

	@Override
	public Rect getPreImageSize(Rect ori) {
		int width = ori.width();
		int height = ori.height();
		Rect pre = new Rect(0, 0, width, height);
		// Non-positive dimensions fall back to the default original size; right and bottom are
		// then overwritten with the fitted size.
		if (width <= 0 || height <= 0) {
			width = getOriWidth();
			height = getOriHeight();
		}
		int[] rets = fitSize(width, height, getMinWidth(), getMaxWidth());
		pre.right = rets[0];
		pre.bottom = rets[1];
		return pre;
	}

	public Rect getThumbnailSize(Rect ori) {
		int width = ori.width();
		int height = ori.height();
		Rect pre = new Rect(0, 0, width, height);
		if (width <= 0 || height <= 0) {
			width = getOriWidth();
			height = getOriHeight();
		}
		int[] rets = fitSize(width, height, getMinWidth(), getThumbWidth());
		pre.right = rets[0];
		pre.bottom = rets[1];
		return pre;
	}

	@Override
	public String getDefaultImageFormat() {
		return "jpg";
	}

	/**
	 * Density 2 gives min 120 and max 400: 300x900 becomes 133x400 because 300/(900/400)=133.
	 * 100x900 would shrink to 44 wide, so width rises to 120, height 1080 is capped to 400, and
	 * the result is 120x400 with the aspect ratio not kept.
	 */
	private int[] fitSize(int width, int height, int minWidth, int maxHeight) {
		int[] ret = new int[2];
		if (width <= height) {
			if (height > maxHeight) {
				int newWidth = (int) (width / ((double) height / maxHeight));
				if (newWidth > minWidth) {
					ret[0] = newWidth;
					ret[1] = maxHeight;
				} else {
					newWidth = minWidth;
					int newHeight = (int) ((double) minWidth / width * height);
					if (newHeight > maxHeight) {
						ret[0] = newWidth;
						ret[1] = maxHeight;
					} else {
						ret[0] = newWidth;
						ret[1] = newHeight;
					}
				}
			} else if (width < minWidth) {
				int newWidth = minWidth;
				int newHeight = (int) ((double) minWidth / width * height);
				if (newHeight > maxHeight) {
					ret[0] = newWidth;
					ret[1] = maxHeight;
				} else {
					ret[0] = newWidth;
					ret[1] = newHeight;
				}
			} else {
				ret[0] = width;
				ret[1] = height;
			}
		} else {
			// Landscape input is swapped, fitted as portrait, then swapped back, so the cap always
			// applies to the longer side.
			int flippedSize[] = fitSize(height, width, minWidth, maxHeight);
			ret[0] = flippedSize[1];
			ret[1] = flippedSize[0];
		}

		return ret;
	}

	public int getOriWidth() {
		// Density 2 gives 200, which snaps to 200; density 1.5 gives 150, which snaps to 160.
		int result = (int) (100 * density);
		return snapWidth(result);
	}

	public int getOriHeight() {
		int result = (int) (100 * density);
		return snapWidth(result);
	}

	public int getMaxWidth() {
		int result = (int) (200 * density);
		return result;
	}

	public int getThumbWidth() {
		int result = (int) (100 * density);
		return result;
	}

	public int getMinWidth() {
		int result = (int) (60 * density);
		return result;
	}

	public int getMinHeight() {
		int result = (int) (60 * density);
		return result;
	}

	private int snapWidth(int width) {
		int index = 0;
		int mindiff = Math.abs(width - widths[0]);
		for (int i = 1; i < widths.length; i++) {
			if (Math.abs(width - widths[i]) < mindiff) {
				mindiff = Math.abs(width - widths[i]);
				index = i;
			}
		}
		return widths[index];
	}

	private int snapHeight(int height) {
		int index = 0;
		int mindiff = Math.abs(height - heights[0]);
		for (int i = 1; i < heights.length; i++) {
			if (Math.abs(height - heights[i]) < mindiff) {
				mindiff = Math.abs(height - heights[i]);
				index = i;
			}
		}
		return heights[index];
	}

	public int getSnappedWidth() {
		// Density 1 gives max(60,80)=80, which snaps to 80; density 2 gives 120, which snaps to
		// 120.
		return snapHeight(Math.max(getMinWidth(), 80));
	}

	public int getSnappedHeight() {
		return snapHeight(Math.max(getMinHeight(), 80));
	}
}
