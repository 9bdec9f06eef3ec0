/*
 * Static helpers that redraw bitmaps into new ARGB_8888 bitmaps: grayscale, rounded squares or
 * rectangles, and circles. The rounded and circle variants paint a mask shape and then draw the
 * source over it with SRC_IN, so only masked pixels survive. An out-of-memory error while
 * allocating the target yields null instead of throwing. The class also reads a photo's rotation
 * from EXIF or the media store, clears images from a view tree, and prepares chat thumbnails by
 * rounding or bubble-shaping them and storing the result in an ImageCache.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBubbleStyleAdvice;
import com.alibaba.mobileim.channel.IMChannel;

import java.io.IOException;

/**
 * 位图处理工具
 * 
 */
public class BitmapUtils {
	private static final String logTag = BitmapUtils.class.getSimpleName();
	/**
	 * 面积的参考值，取最接近的一档确定圆角的缩放比例
	 */
	private static final int[] areaThresholds = new int[] {
			91700,
			367500};
	/**
	 * Paired by index with areaThresholds: an area nearest 91700 scales the radius by 0.5, and one
	 * nearest 367500 keeps it at 1.0.
	 */
	private static final float[] scaleFactors = new float[] {
			0.5f, 1.0f};
	
	/**
	 * 根据bitmap获取灰色处理后的bitmap
	 * 
	 * @param bitmap
	 * @return bitmap
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		// Returns null for a null input or when the target cannot be allocated; otherwise it
		// returns a new bitmap.
		Bitmap bmpGrayscale = null;
		if (null != bitmap) {
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			try {
				bmpGrayscale = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				if (null == bmpGrayscale) {
					return bmpGrayscale;
				}
			} catch (OutOfMemoryError e) {
				return bmpGrayscale;
			}
			Canvas c = new Canvas(bmpGrayscale);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 turns each pixel into its luminance while alpha passes through, so the
			// copy is gray but keeps its transparency.
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(bitmap, 0, 0, paint);
		}
		return bmpGrayscale;
	}

	/**
	 * 根据指定的参数生成相应圆角的bitmap
	 * 
	 * @param src
	 * @param length
	 *            生成图片的边长
	 * @return bitmap
	 */
	public static Bitmap roundCorners(Bitmap src, int length) {
		Bitmap bmpRounded = null;
		if (null != src) {
			try {
				// The output is always a length by length square, and the whole source is scaled
				// into it, so a non-square source gets stretched.
				bmpRounded = Bitmap.createBitmap(length, length,Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				return bmpRounded;
			}
			// The corner radius is a fixed share of the side: length 114 gives a radius of about
			// 20 pixels.
			float pixels = (float) (length * 0.17544);
			Canvas canvas = new Canvas(bmpRounded);
			canvas.drawColor(Color.TRANSPARENT);
			final Rect rect = new Rect(0, 0, length, length);

			final Rect rect1 = new Rect(0, 0, src.getWidth(), src.getHeight());
			final RectF rectF = new RectF(rect);
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The opaque rounded rectangle is the mask; with SRC_IN, the following drawBitmap
			// keeps source pixels only where the mask was painted, which leaves the corners
			// transparent.
			canvas.drawRoundRect(rectF, pixels, pixels, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// 这里的paint一定不要new出来，否则不起作用
			canvas.drawBitmap(src, rect1, rect, paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return bmpRounded;
	}

	/**
	 * Same as roundCorners, but it uses the caller's radius in pixels instead of a share of the
	 * side.
	 */
	public static Bitmap roundCornersByRadius(Bitmap src, int length, float radius) {
		Bitmap bmpRounded = null;
		try {
			bmpRounded = Bitmap.createBitmap(length, length,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return bmpRounded;
		}
		Canvas canvas = new Canvas(bmpRounded);
		canvas.drawColor(Color.TRANSPARENT);
		final Rect rect = new Rect(0, 0, length, length);
		final Rect rect1 = new Rect(0, 0, src.getWidth(), src.getHeight());
		final RectF rectF = new RectF(rect);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect1, rect, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpRounded;
	}
	
	public static Bitmap roundCornersOfSize(Bitmap src, int width, int height, float radius) {
		Bitmap bmpRounded = null;
		try {
			bmpRounded = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return bmpRounded;
		}
		// The radius is scaled by which reference area width times height is closest to, so
		// thumbnails near the smaller reference get half the radius.
		float r = scaleForArea(width*height, radius);
		Canvas canvas = new Canvas(bmpRounded);
		canvas.drawColor(Color.TRANSPARENT);
		final Rect rect = new Rect(0, 0, width, height);
		final Rect rect1 = new Rect(0, 0, src.getWidth(), src.getHeight());
		final RectF rectF = new RectF(rect);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(rectF, r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect1, rect, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpRounded;
	}
	
	/**
	 * Picks the threshold nearest to area and multiplies radius by its factor. Example: area
	 * 200000 is 108300 from 91700 and 167500 from 367500, so a radius of 16 becomes 8. Ties keep
	 * the first, smaller threshold, because the comparison is strict.
	 */
	public static float scaleForArea(int area, float radius) {
		int iMin = 0;
		int diff = Math.abs(area - areaThresholds[iMin]);
		for (int i = 1; i < areaThresholds.length; i++) {
			if (Math.abs(area - areaThresholds[i]) < diff) {
				iMin = i;
				diff = Math.abs(area - areaThresholds[i]);
			}
		}
		return scaleFactors[iMin]*radius;
	}

	/**
	 * 根据指定的参数生成圆形的bitmap，此处默认是直接圆形(长,宽)，非椭圆
	 * 
	 * @param src
	 * @param radius
	 * @return bitmap
	 */
	static Bitmap toCircle(Bitmap src, float radius) {
		return toCircleBitmap(src, radius, 0);
	}

	/**
	 * 根据指定的参数生成圆形的bitmap，此处默认是直接圆形(长,宽)，非椭圆
	 * 
	 * @param src
	 *            原bitmap
	 * @param radius
	 *            圆形的半径
	 * @param padding
	 *            边距
	 * @return bitmap
	 */
	public static Bitmap toCircleBitmap(Bitmap src, float radius, int padding) {
		Bitmap clipBitmap = null;
		// The cast applies to radius before doubling, so a radius of 10.7 gives a 20 pixel square.
		int diam = (int) radius * 2;
		
		if (src == null) {
			return clipBitmap;
		}

		// Padding trims that many pixels off every edge of the source before it is scaled into the
		// circle; a negative value counts as none.
		if (padding < 0) {
			padding = 0;
		}
		try {
			clipBitmap = Bitmap.createBitmap(diam,diam,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(clipBitmap);
			canvas.drawColor(Color.TRANSPARENT);
			final Rect rect = new Rect(0, 0, diam, diam);
			final Rect rect1 = new Rect(padding,padding,
					src.getWidth() - padding,
					src.getHeight() - padding);
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setFilterBitmap(true);
		
			canvas.drawCircle(radius, radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(src, rect1, rect, paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			Logger.w(logTag, e);
			return null;
		} catch (OutOfMemoryError e) {
			Logger.w(logTag, e);
			return null;
		}
		return clipBitmap;
	}

	/**
	 * 获取图片的旋转信息
	 * @param imagePath
	 * @param ctx
	 * @param imgUri
	 * @return
	 */
	public static int getExifRotation(String imagePath, Context ctx, Uri imgUri) {
		// An image path takes precedence. The media store is queried only when the path is empty
		// and both ctx and imgUri are given. The method returns 0 when neither applies or reading
		// fails.
		try {
			if (!TextUtils.isEmpty(imagePath)) {
				ExifInterface exif = new ExifInterface(imagePath);   
				// 读取图片中相机方向信息   
				int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);   
				int digree = 0;   
				// Only the three pure rotations map to degrees; normal, mirrored and transposed
				// orientations all report 0.
				switch (ori) {   
				case ExifInterface.ORIENTATION_ROTATE_90:   
					digree = 90;   
					break;   
				case ExifInterface.ORIENTATION_ROTATE_180:   
					digree = 180;   
					break;   
				case ExifInterface.ORIENTATION_ROTATE_270:   
					digree = 270;   
					break;   
				}
				return digree;
			} else if(ctx != null && imgUri != null){
				int degree = 0;
				Cursor cursor = null;
				try { 
					cursor = ctx.getContentResolver().query(imgUri,
							new String[]{ MediaStore.Images.ImageColumns.ORIENTATION },
							null, null, null); 
					// The orientation column is used only when the query matches exactly one row;
					// otherwise degree stays 0.
					if (cursor!= null && cursor.getCount() == 1) 
					{ 
						cursor.moveToFirst(); 
						degree = cursor.getInt(0); 
					} 
				}
				catch (Throwable e) { 
					e.printStackTrace();
				} finally {
					if(cursor != null)
						cursor.close();
				}
				return degree;
			}
		} catch (IOException e) {   
			e.printStackTrace();   
		}
		return 0;
	}

	public static void clearImages(ViewGroup container) {
		// Depth-first: nested groups are searched recursively, so image views at any depth lose
		// their bitmap, while other views are left alone.
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof ViewGroup) {
				clearImages((ViewGroup) child);
			} else if (child instanceof ImageView) {
				ImageView imageView = (ImageView) child;
				imageView.setImageBitmap(null);
			}
		}
	}

	public static Bitmap processThumbnail(String fileName, Bitmap bitmap, boolean leftRightTheSame, float radius,
	                                      BaseAdvice advice, ImageLoader.ImageCache imageCache, boolean isRightBubble) {
		// One rounded thumbnail serves both sides, so it is cached under the plain fileName.
		if(leftRightTheSame && radius > 0){
			long start = System.currentTimeMillis();
			bitmap = BitmapUtils.roundCornersOfSize(bitmap,
					bitmap.getWidth(), bitmap.getHeight(), radius);
			Logger.d(logTag + "@OriginalPic", "[缩略图]裁减出圆角的Time Cost：" + (System.currentTimeMillis() - start) + "ms");
			imageCache.putBitmap(fileName, bitmap);
			if(IMChannel.a_3){
				Logger.d(logTag + "@OriginalPic", "cache [leftRightTheSame] thumbnail pic! url= " + fileName);
			}
		}else{
			long start = System.currentTimeMillis();
			// Side-specific shapes are cached under fileName plus r or l, so the two bubble
			// variants of one picture do not overwrite each other. If advice is not a
			// CustomChattingBubbleStyleAdvice, the bitmap is returned unchanged and nothing is
			// cached.
			if(isRightBubble){
				if (advice instanceof CustomChattingBubbleStyleAdvice){
					long start2 = System.currentTimeMillis();
					bitmap = ((CustomChattingBubbleStyleAdvice)advice).processBitmapOfRightImageMsg(bitmap);
					Logger.d(logTag + "@OriginalPic", "[缩略图]切割出[右]气泡的Time Cost：" + (System.currentTimeMillis() - start2) + "ms");
					imageCache.putBitmap(new StringBuilder(fileName).append("r").toString(), bitmap);
					if(IMChannel.a_3){
						Logger.d(logTag + "@OriginalPic", "cache [right] thumbnail pic! url= "+fileName);
					}
				}
			}else{
				if (advice instanceof CustomChattingBubbleStyleAdvice){
					long start2 = System.currentTimeMillis();
					bitmap = ((CustomChattingBubbleStyleAdvice)advice).processBitmapOfLeftImageMsg(bitmap);
					Logger.d(logTag + "@OriginalPic", "[缩略图]切割出[左]气泡的Time Cost：" + (System.currentTimeMillis() - start2) + "ms");
					imageCache.putBitmap(new StringBuilder(fileName).append("l").toString(), bitmap);
					if(IMChannel.a_3){
						Logger.d(logTag + "@OriginalPic", "cache [left] thumbnail pic! url= " + fileName);
					}
				}
			}
			Logger.d(logTag, "处理Bitmap的Time Cost："+(System.currentTimeMillis()-start)+"ms");
		}
		return bitmap;
	}

}
