/*
 * Decodes, downsamples, rotates, crops and recompresses bitmaps for the IM image paths, and
 * computes display sizes for thumbnails. The decoders first read only the bounds, turn them and
 * the caller's limits into an inSampleSize through computeSampleSize or calculatePowerOfTwoSample,
 * then decode. Several of them retry at a larger sample size after running out of memory. Some
 * entry points write the result as a JPEG under IMConstants.rootPath or to a given cache path and
 * return the bitmap reloaded from that file. The size helpers return four-element arrays of
 * display width and height, then crop width and height, which cropAndScale consumes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.utility.IMConstants;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecodeUtils {
	/**
	 * Used only as the log prefix in rotateBitmap.
	 */
	private static String TAG = BitmapDecodeUtils.class.getSimpleName();

	/**
	 * Decodes, rotates and, when useCache is set, writes the rotated result to cachePath at
	 * quality 90. rotateBitmap returns null for a zero angle or a failed rotation, so the
	 * unrotated decode is returned in that case.
	 */
	public static android.graphics.Bitmap decodeSampledFile(String path,
			int maxLen, int maxNum, int expectedOrientation, String cachePath,
			boolean useCache) {
		// decodeFileWithCache has already written cachePath by this point. With useCache set, the
		// rotated bitmap then overwrites that file at quality 90.
		Bitmap bmpTmp = decodeFileWithCache(path, maxLen, maxNum, cachePath,
				useCache);
		if (bmpTmp == null) {
			return null;
		}
		Bitmap bmp = rotateBitmap(bmpTmp, expectedOrientation);
		if (bmp != null && useCache) {
			ImageCache.saveBitmap(cachePath, bmp, 90);
			// createBitmap may hand back the same instance, so the source is recycled only when a
			// new bitmap was produced.
			if (bmpTmp != bmp) {
				bmpTmp.recycle();
			}
		} else if (bmp == null) {
			bmp = bmpTmp;
		}
		return bmp;
	}

	/**
	 * Returns null for a null path, a missing file, unreadable bounds, or when no sample size up
	 * to the limit decodes. On success the stream is closed, and the image is either re-encoded
	 * into cachePath (useCache) or the raw file is copied there.
	 */
	private static Bitmap decodeFileWithCache(String pathName, int maxLen,
			int maxNum, String cachePath, boolean useCache) {
		if (pathName == null) {
			return null;
		}
		// maxDim is the smaller of the two limits and minPixels their product. Example: 800 and
		// 600 give a side of 600 and a budget of 480000 pixels.
		int maxDim = Math.min(maxLen, maxNum);
		int minPixels = maxLen * maxNum;

		File file = new File(pathName);
		if (!file.exists()) {
			return null;
		}

		// The cache target is prepared before the source is opened, so this happens even when the
		// decode later fails.
		ImageCache.prepareCacheFile(cachePath);

		FileDescriptor fd = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// The same descriptor serves the bounds pass and every decode attempt below, so the
			// stream must stay open until a decode succeeds or the method gives up.
			fd = inputStream.getFD();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// The same options object carries outWidth and outHeight from the bounds pass into
		// computeSampleSize, and is then reused for the real decode.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeFileDescriptor(fd, null, options);
		} catch (Exception e) {
			e.printStackTrace();

			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return null;
		} catch (Throwable t) {

			t.printStackTrace();

			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return null;
		}

		// An outWidth or outHeight of -1 means the bounds pass could not parse the file.
		if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return null;
		}

		// Example: 4000x3000 with limits 800 and 600 gives maxDim 600 and a budget of 480000. The
		// lower bound is ceil(sqrt(12000000 / 480000)) = 5 and the upper bound is min(6, 5) = 5,
		// so the raw size is 5. That rounds up to 8, and attempts run from 8 to 20.
		int startSize = computeSampleSize(options, maxDim, minPixels);
		// Retries stop at sample size 20, unless the computed start is already larger, in which
		// case only that one size is tried.
		int maxSize = Math.max(startSize, 20); // 20 - max sampleSize

		options.inJustDecodeBounds = false;
		options.inDither = false;
		// ARGB_8888 keeps four bytes per decoded pixel, which is why the sample size, not the
		// colour depth, is what gets raised on failure.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = null;

		// Each failed or out-of-memory attempt raises the sample size by one, trading resolution
		// for a decode that fits in memory.
		for (int curSize = startSize; curSize <= maxSize; curSize++) {

			try {
				options.inSampleSize = curSize;
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);

				if (bitmap != null) {

					inputStream.close();
					inputStream = null;
					if (useCache) {
						// The returned bitmap is the one reloaded from the quality-60 cache file,
						// not the decoded one, which is recycled.
						ImageCache.saveBitmap(cachePath, bitmap, 60);
						bitmap.recycle();
						bitmap = null;
						bitmap = BitmapFactory.decodeFile(cachePath);
					} else {
						// Without the cache flag, the raw file is copied unchanged, so on success
						// cachePath always holds a copy of the image.
						WXFileTools.copyFile(new File(pathName), new File(cachePath));
					}

					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}

		try {
			inputStream.close();
			inputStream = null;
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads only the bounds, then returns options ready for a real decode with a computed sample
	 * size, or null if the file can't be parsed. maxLen and maxNum bound the height and width: the
	 * smaller is the minimum side and their product the pixel budget.
	 */
	public static BitmapFactory.Options getSampleOptionsForFile(
			String pathName, int maxLen, int maxNum) {

		final int height = maxLen;
		final int width = maxNum;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, no pixels are allocated. Only outWidth and outHeight are
		// filled in, and they are set to -1 when the file can't be parsed.
		BitmapFactory.decodeFile(pathName, options);

		if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
			return null;
		}

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Example: a 2000x1000 file with limits 500 and 400 gives a side of 400 and a budget of
		// 200000. The lower bound is ceil(sqrt(10)) = 4 and the upper bound is min(5, 2) = 2.
		// Since 2 < 4, the raw size is 4, which is already a power of two.
		options.inSampleSize = computeSampleSize(options, Math.min(width, height), width * height);

		return options;
	}

	/**
	 * Same as getSampleOptionsForFile but reads from a byte array; a null array throws.
	 */
	public static BitmapFactory.Options getSampleOptionsForBytes(byte[] bytes,
			int maxLen, int maxNum) {

		final int height = maxLen;
		final int width = maxNum;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
			return null;
		}

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = computeSampleSize(options, Math.min(width, height), width * height);

		return options;
	}

	/**
	 * Rounds the raw size up to a power of two when it is at most 8, and otherwise up to a
	 * multiple of 8. Examples: 3 gives 4, 8 stays 8, 10 gives 16.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = calculateInSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			// Doubling from 1 stops at the first power of two that is not below initialSize. Raw
			// sizes of 0 or 1 stay 1.
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * A value of -1 turns off either constraint. Example: 4000x3000 with a budget of 1000000 gives
	 * a lower bound of ceil(sqrt(12)) = 4. A side of 1000 gives an upper bound of min(4, 3) = 3.
	 * Since 3 < 4, the result is 4.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {

		double w = options.outWidth;
		double h = options.outHeight;

		// This computes the minimum subsampling size due to a
		// maxNumOfPixels budget.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));

		// This computes the maximum subsampling size due of a
		// minSideLength size constraint.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound >= lowerBound) {
			// Computed subsampling size is 1 without any constraint, the
			// upper bound as long as minSideLength is not -1, and the
			// lower bound otherwise.

			int base = (maxNumOfPixels == -1 && minSideLength == -1) ? 1
					: (minSideLength != -1) ? upperBound : lowerBound;
			return base;

		} else {
			// Otherwise the lower bound from the pixel budget is used.

			return lowerBound;
		}
	}

	/**
	 * Returns null when degree is 0, the input is null, or rotation fails, so callers must keep
	 * the original. The original is never recycled here.
	 */
	public static Bitmap rotateBitmap(Bitmap oriBmp, int degree) {
		Bitmap bmp = null;
		if (degree != 0 && oriBmp != null) {
			Matrix matrix = new Matrix();
			// The pivot is the centre, and createBitmap with filter true sizes the output to the
			// rotated bounds and smooths the resampled pixels.
			matrix.setRotate(degree, oriBmp.getWidth() / 2,
					oriBmp.getHeight() / 2);
			try {
				bmp = Bitmap.createBitmap(oriBmp, 0, 0, oriBmp.getWidth(),
						oriBmp.getHeight(), matrix, true);
			} catch (Exception e) {
				// Failures are logged only when IMChannel.a_3 is set, and are otherwise silent.
				if (IMChannel.a_3)
					Logger.d(TAG + "@OriginalPic",
							"rotateBitmap; Exception: " + e.toString());
			} catch (Throwable t) {
				if (IMChannel.a_3)
					Logger.d(TAG + "@OriginalPic",
							"rotateBitmap; Exception: " + t.toString());
			}
		}
		return bmp;
	}

	/**
	 * Decodes rawFile and retries with a larger sample size until the relevant side is at most 1.4
	 * times maxSide. It then rotates wide images by 90 degrees when landScape is set, writes a
	 * quality-60 JPEG under IMConstants.rootPath and returns the bitmap reloaded from it. If
	 * writing fails, the in-memory bitmap is returned instead.
	 */
	public static android.graphics.Bitmap decodeAndCompressFile(File rawFile,
			int maxSide, int maxSize, String cacheName, boolean landScape) {
		if (rawFile == null || !rawFile.exists()) {
			return null;
		}

		int comFactor = 1;
		Bitmap bitmap = null;

		// Retries with a larger sample size until the decoded image is small enough
		while (true) {
			try {
				// A zero-length file is rejected only once an attempt passes the size check, at
				// the bitmap and file size test below.
				long rawFileSize = rawFile.length();

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = comFactor;
				FileInputStream inputStream = null;
				inputStream = new FileInputStream(rawFile);
				FileDescriptor fd = inputStream.getFD();
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
				inputStream.close();
				inputStream = null;

				int width = opts.outWidth;
				// These are the decoded, already sampled dimensions, so scale measures what
				// remains after comFactor was applied.
				int height = opts.outHeight;

				// With landScape set, a wide image is measured by its height, because the 90
				// degree rotation below turns that height into the width. Example: with maxSide
				// 1000, a side of 1400 gives 1.4 and is accepted, while 1500 gives 1.5 and
				// triggers a retry. An undecodable file leaves outWidth at -1, so scale is
				// negative and the method ends at the null check instead of looping.
				float scale = (float) (landScape && width > height ? height
						: width) / (float) maxSide;
				float ScaleRate = 1.4f;

				if (scale <= ScaleRate) {
					String locPicFilePath = IMConstants.rootPath
							+ File.separator + cacheName;

					if (bitmap == null || rawFileSize <= 0) {
						return null;
					}

					// Rotating by 90 degrees turns a wide image upright. Square images and
					// portrait images are left as decoded.
					if (landScape && bitmap.getWidth() > bitmap.getHeight()) {
						Matrix m = new Matrix();
						m.setRotate(90.0f);
						Bitmap dstBmp = android.graphics.Bitmap.createBitmap(
								bitmap, 0, 0, bitmap.getWidth(),
								bitmap.getHeight(), m, true);
						if (bitmap != dstBmp) {
							bitmap.recycle();
							bitmap = dstBmp;
						}
					}

					File locPicFolder = new File(IMConstants.rootPath);
					if (!locPicFolder.exists()) {
						locPicFolder.mkdirs();
					}

					File locPicFile = new File(locPicFilePath);
					if (!locPicFile.exists()) {
						try {
							locPicFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					FileOutputStream fOutput = null;

					try {
						fOutput = new FileOutputStream(locPicFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					if (fOutput != null) {
						boolean ret = bitmap.compress(
								Bitmap.CompressFormat.JPEG, 60, fOutput);

						if (ret) {
							try {
								fOutput.flush();
								fOutput.close();
								fOutput = null;
							} catch (IOException e) {
								e.printStackTrace();
							}
							bitmap.recycle();
							bitmap = null;
							// Reloading from disk makes the returned bitmap match exactly what was
							// written at quality 60.
							bitmap = BitmapFactory.decodeFile(locPicFilePath);
						}
					}

					return bitmap;

				} else {
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}

					// The next factor is comFactor * scale, rounded up only when the fraction
					// exceeds 0.4. Example: 1 * 3.5 gives 4, while 1 * 3.3 gives 3.
					int newFactor = (int) (comFactor * scale);
					if (comFactor * scale - 0.4f > newFactor) {
						newFactor++;
					}
					comFactor = newFactor;
					continue;
				}
			} catch (OutOfMemoryError e) {
				// On running out of memory the sample size grows by one and the whole decode is
				// retried.
				comFactor++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * landScape is always false here, so only sampling and rotation by orientation apply, and the
	 * extra scaling step is skipped.
	 */
	public static android.graphics.Bitmap decodeUri(Context context, Uri uri,
			int maxSide, int maxSize, String cacheName, int orientation) {
		return decodeUriWithOptions(context, uri, maxSide, maxSize, cacheName,
				orientation, false);
	}

	/**
	 * Decodes a content Uri at a power-of-two sample size, rotates it by orientation and, when
	 * landScape is set, scales it to fit maxSide by maxSize. It then writes a quality-60 JPEG
	 * named cacheName under IMConstants.rootPath and returns the bitmap reloaded from that file.
	 */
	private static Bitmap decodeUriWithOptions(Context context, Uri uri,
			int maxSide, int maxSize, String cacheName, int orientation,
			boolean landScape) {
		Bitmap bitmap = null;
		int comFactor = 1;
		InputStream inputStream = null;
		int rawBmpSize = 0;

		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			// available() stands in for the byte count. If the attempt's stream reports 0, the
			// method returns null at the size check further down.
			rawBmpSize = inputStream.available();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first stream is consumed by the bounds pass, which is why each decode attempt below
		// reopens the Uri.
		BitmapFactory.decodeStream(inputStream, null, opts);
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		}

		int resWidth = opts.outWidth;
		int resHeight = opts.outHeight;

		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		int comSourceSize = calculatePowerOfTwoSample(resWidth, resHeight,
				maxSide, maxSize);

		// A power-of-two sample of 1 is still forced to 2 when either side exceeds its limit.
		if (comSourceSize == 1) {
			if (resWidth > maxSide || resHeight > maxSize) {
				comSourceSize = 2;
			}
		}

		// The bounds stream has been closed by now, so every loop attempt opens its own stream on
		// the Uri.
		comFactor = comSourceSize;

		// Retries with a larger sample size after running out of memory
		while (true) {
			try {
				inputStream = context.getContentResolver().openInputStream(uri);
				rawBmpSize = inputStream.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// A Uri that cannot be opened returns null at once instead of retrying.
			if (inputStream == null) {
				return null;
			}

			try {
				opts = new BitmapFactory.Options();
				opts.inSampleSize = comFactor;
				bitmap = BitmapFactory
						.decodeStream(inputStream, null, opts);

				int width = opts.outWidth;
				int height = opts.outHeight;

				// For 90 or 270 degrees the sides are swapped so the limits apply to the image as
				// it will be shown.
				if (orientation == 90 || orientation == 270) {
					width = opts.outHeight;
					height = opts.outWidth;
				}

				float widthScale = (float) width / maxSide;
				float heightScale = (float) height / maxSize;

				// The smaller of the two ratios is kept, so the fit is governed by the side with
				// more room.
				float scale = widthScale;

				if (widthScale < heightScale) {
					scale = widthScale;
				} else {
					scale = heightScale;
				}

				// When landScape is set and either ratio is below 1, scale is forced to 1. That
				// skips the scaling step, so a side that is already under its limit is never
				// enlarged.
				if (landScape) {
					if (widthScale < 1.0f || heightScale < 1.0f) {
						scale = 1.0f;
					}
				}

				String locPicFilePath = IMConstants.rootPath
						+ File.separator + cacheName;

				if (bitmap == null || rawBmpSize <= 0) {
					return null;
				}

				Matrix matrix = new Matrix();

				// Only positive angles rotate. Zero and negative values leave the image in its
				// decoded orientation.
				if (orientation > 0) {
					matrix.setRotate(orientation);
					Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(),
							matrix, true);
					if (bitmap != dstBmp) {
						bitmap.recycle();
						bitmap = dstBmp;
					}
				}

				if (landScape && scale != 1.0f) {
					matrix = new Matrix();
					// Dividing by the smaller ratio brings that side to its limit. Example:
					// 2000x1500 against 1000x1000 gives ratios 2 and 1.5, a factor of 1/1.5, and
					// an output of about 1333x1000.
					float reScale = 1f / scale;
					matrix.setScale(reScale, reScale);

					Bitmap dstBmp = android.graphics.Bitmap
							.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(),
									bitmap.getHeight(), matrix, true);
					if (bitmap != dstBmp) {
						bitmap.recycle();
						bitmap = dstBmp;
					}
				}

				FileOutputStream fOutput = null;
				File locPicFolder = new File(IMConstants.rootPath);
				if (!locPicFolder.exists()) {
					locPicFolder.mkdirs();
				}

				File locPicFile = new File(locPicFilePath);
				if (!locPicFile.exists()) {
					try {
						locPicFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Deleting an existing file lets the FileOutputStream below start from empty.
					locPicFile.delete();
				}

				try {
					fOutput = new FileOutputStream(locPicFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (fOutput != null) {

					Bitmap.CompressFormat cf = Bitmap.CompressFormat.JPEG;
					if ("PNG".equals("JPG"))
						cf = Bitmap.CompressFormat.PNG;
					boolean q = bitmap.compress(cf, 60, fOutput);
					if (q) {
						try {
							fOutput.flush();
							fOutput.close();
							fOutput = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
						bitmap.recycle();
						bitmap = null;

						bitmap = BitmapFactory.decodeFile(locPicFilePath);

					}
				}

				return bitmap;

			} catch (OutOfMemoryError e) {
				// Only OutOfMemoryError is caught here. Any other throwable from the attempt
				// reaches the caller after the finally block has closed the stream.
				comFactor++;
			} finally {
				// The stream for this attempt is closed whether it returned or ran out of memory,
				// before the next attempt reopens the Uri.
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static String getImageType(byte[] data) {
		String type = null;
		// Arrays of 9 bytes or fewer return null, because the checks below read up to index 9.
		if (data == null || data.length <= 9) {
			return null;
		}
		try {

			// Fixed bytes are compared at fixed offsets, in this order, and the first match wins.
			// Data that matches none of the rules returns null.
			if (data[1] == 80 && data[2] == 78 && data[3] == 71) {
				type = "PNG";
			} else if (data[0] == 71 && data[1] == 73 && data[2] == 70) {
				type = "GIF";
			} else if (data[6] == 74 && data[7] == 70 && data[8] == 73
					&& data[9] == 70) {
				type = "JPG";
			}
		} catch (Exception e) {

		}
		return type;
	}

	/*
	 * 如果需要某个尺寸居中显示，可能需要对其进行一定的裁剪
	 */
	public static int[] computeFitSize(int width, int height) {
		Context context = AppContext.getContext();

		// 按照手机屏幕尺寸动态设置
		ImageSizeCalculator imageSize = new ImageSizeCalculator(context);
		int thumbnailMaxWidth = imageSize.getMaxWidth();
		int thumbnailMinWidth = imageSize.getMinWidth();

		// The calculator's minimum and maximum widths act as the lower and upper limits for both
		// sides of the displayed thumbnail.
		int sizes[] = computeFitSizeInBounds(width, height, thumbnailMinWidth,
				thumbnailMaxWidth);
		return sizes;
	}

	/**
	 * Returns {display width, display height, crop width, crop height}. Invalid sizes get the
	 * calculator's original size for all four entries. Landscape input is solved as portrait with
	 * swapped sides. Example: 300x1200 with min 200 and max 600 gives tW = 150 < 200 and tH = 800
	 * > 600, so the result is {200, 600, 300, 900}.
	 */
	public static int[] computeFitSizeInBounds(int width, int height,
			int minLen, int maxLen) {
		int sizes[] = new int[4];
		Context context = AppContext.getContext();

		// 按照手机屏幕尺寸动态设置
		ImageSizeCalculator imageSize = new ImageSizeCalculator(context);
		int originWeight = imageSize.getOriWidth();
		int originHeight = imageSize.getOriHeight();

		if (width <= 0 || height <= 0) {
			sizes[0] = originWeight;
			sizes[1] = originHeight;
			sizes[2] = originWeight;
			sizes[3] = originHeight;
			return sizes;
		}

		if (width <= height) {
			if (height > maxLen) {
				int tW = (int) (width / ((double) height / maxLen));
				// A scaled width equal to minLen counts as too narrow. Example: 400x1200 with min
				// 200 and max 600 gives tW = 200, then tH = 600, which is not above 600, so the
				// result is {200, 600, 400, 1200}.
				if (tW > minLen) {
					sizes[0] = tW;
					sizes[1] = maxLen;
					sizes[2] = width;
					sizes[3] = height;
				}
				// 如果按照比较导致太宽，则以width取值，同时根据宽将高缩短
				else {
					int tH = (int) (((double) minLen / width) * height);
					if (tH > maxLen) {
						sizes[0] = minLen;
						sizes[1] = maxLen;
						sizes[2] = width;
						// The crop height keeps the display aspect ratio minLen:maxLen within the
						// source width.
						sizes[3] = (int) ((double) width * maxLen / minLen);
					} else {
						sizes[0] = minLen;
						sizes[1] = tH;
						sizes[2] = width;
						sizes[3] = height;
					}
				}
			}
			// 如果太小，以minLen为标准
			else if (width < minLen) {
				// A short, narrow image is scaled up so that its width reaches minLen. Example:
				// 100x150 with min 200 and max 600 gives tH = 300 and the result {200, 300, 100,
				// 150}.
				int tH = (int) (((double) minLen / width) * height);
				if (tH > maxLen) {
					sizes[0] = minLen;
					sizes[1] = maxLen;
					sizes[2] = width;
					sizes[3] = (int) ((double) width * maxLen / minLen);
				} else {
					sizes[0] = minLen;
					sizes[1] = tH;
					sizes[2] = width;
					sizes[3] = height;
				}
			}
			else {
				// An image whose width is at least minLen and whose height is at most maxLen is
				// shown at its own size and is not cropped.
				sizes[0] = width;
				sizes[1] = height;
				sizes[2] = width;
				sizes[3] = height;
			}
		} else {
			// After the swap the width is no longer larger than the height, so the recursion goes
			// only one level deep.
			int[] inverseSizes = computeFitSizeInBounds(height, width, minLen,
					maxLen);
			sizes[0] = inverseSizes[1];
			sizes[1] = inverseSizes[0];
			sizes[2] = inverseSizes[3];
			sizes[3] = inverseSizes[2];
		}

		return sizes;
	}

	/**
	 * 缩放图片到一定大小
	 */
	public static int[] computeScaledSize(int width, int height, int side) {
		int sizes[] = new int[4];

		if (width <= 0 || height <= 0) {
			sizes[0] = side;
			sizes[1] = side;
			sizes[2] = side;
			sizes[3] = side;
			return sizes;
		}

		// The shorter side becomes side and the longer side is scaled in proportion. The crop
		// covers the whole image, so nothing is cut off. Example: 300x600 with side 100 gives
		// {100, 200, 300, 600}.
		if (width <= height) {
			sizes[0] = side;
			sizes[1] = (int) (((double) height / width) * side);
			sizes[2] = width;
			sizes[3] = height;
		} else {
			sizes[0] = (int) (((double) width / height) * side);
			sizes[1] = side;
			sizes[2] = width;
			sizes[3] = height;
		}

		return sizes;
	}

	/**
	 * Returns true only when the layout params were actually changed to a positive fit size.
	 */
	public static boolean applyBitmapSizeToView(Bitmap bitmap, ImageView pic) {
		boolean hasChanged = true;
		int sizes[] = computeFitSize(bitmap.getWidth(), bitmap.getHeight());
		int oriWidth = pic.getLayoutParams().width;
		int oriHeight = pic.getLayoutParams().height;

		// Returns false both for a non-positive fit size and for layout params that already match
		// the fit size.
		if (sizes[0] > 0 && sizes[1] > 0 && (oriWidth != sizes[0] || oriHeight != sizes[1])) {
			pic.getLayoutParams().width = sizes[0];
			pic.getLayoutParams().height = sizes[1];
		} else {
			hasChanged = false;
		}

		return hasChanged;
	}

	/**
	 * Crops around the centre, then scales to the target size. Example: width 300 cropped to 200
	 * starts at x = 50. With recycle set, each intermediate bitmap is recycled only if a new
	 * instance replaced it.
	 */
	public static Bitmap cropAndScale(Bitmap bitmap, int scaleWidth,
			int scaleHeight, int cropWidth, int cropHeight, boolean recycle) {

		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		cropWidth = Math.min(cropWidth, width);
		cropHeight = Math.min(cropHeight, height);

		Bitmap croppedBitmap = bitmap;
		// A crop is made only when a crop size is smaller than the bitmap, after both sizes have
		// been clamped to the bitmap's bounds.
		if (!((width == cropWidth) && (height == cropHeight))) {
			croppedBitmap = Bitmap.createBitmap(bitmap,
					Math.max((width - cropWidth) / 2, 0),
					Math.max((height - cropHeight) / 2, 0), cropWidth,
					cropHeight);
			if (croppedBitmap != bitmap && recycle) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		Bitmap scaledBitmap = croppedBitmap;

		if (croppedBitmap != null) {
			if (!((croppedBitmap.getWidth() == scaleWidth) && (croppedBitmap
					.getHeight() == scaleHeight))) {
				// Scaling uses bilinear filtering, and it is skipped when the cropped size already
				// equals the target size.
				scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap,
						scaleWidth, scaleHeight, true);
				if (croppedBitmap != scaledBitmap && recycle) {
					croppedBitmap.recycle();
					croppedBitmap = null;
				}
			}
		}

		return scaledBitmap;
	}

	/**
	 * Returns the largest power of two not above the smaller of the two ratios. Example: 4000x3000
	 * to 1000x1000 gives ratios 4 and 3, so the result is 2. Ratios below 2 give 1.
	 */
	static int calculatePowerOfTwoSample(int originWidth, int originHeight,
			int reqWidth, int reqHeight) {
		final double hRatio = (double) originWidth / reqWidth;
		final double vRatio = (double) originHeight / reqHeight;
		final double ratio = Math.min(hRatio, vRatio);

		float n = 1.0f;

		// Example: a ratio of 3 doubles n once, to 2, and stops because 4 > 3.
		while ((n * 2) <= ratio) {
			n *= 2;
		}
		return (int) n;
	}

	/**
	 * Decodes at a power-of-two sample size, then centre-crops and scales to the screen-based fit
	 * size. The intermediate decode is recycled, and a null array throws.
	 */
	public static Bitmap decodeBytesScaled(byte[] cache) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(cache, 0, cache.length, opts);
		int width = opts.outWidth, height = opts.outHeight;

		int sizes[] = computeFitSize(width, height);
		int avilWdith = sizes[0], avilHeight = sizes[1];

		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A power of two not above both ratios keeps the decoded image at least about as large as
		// the display size, so cropAndScale shrinks it and never enlarges it.
		opts.inSampleSize = calculatePowerOfTwoSample(width, height, avilWdith,
				avilHeight);
		if (IMChannel.a_3) {
			Logger.d("@OriginalPic", "［缩略图］缩略图的inSampleSize:" + opts.inSampleSize);
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(cache, 0, cache.length,
				opts);
		return bitmap == null ? null : cropAndScale(bitmap, avilWdith,
				avilHeight, sizes[2], sizes[3], true);
	}

	/**
	 * Like decodeBytesScaled but sized by computeScaledSize from desiredSize, then rotated. A
	 * failed rotation returns null, because rotateBitmap's result replaces the bitmap.
	 */
	public static Bitmap decodeFileScaled(String localPath,
			final int orientation, int desiredSize) {
		// The timestamps feed only the debug logs that follow.
		long start = System.currentTimeMillis();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, opts);
		Logger.d("test", "decodeBitmap time 1:"+(System.currentTimeMillis()-start));
		int width = opts.outWidth, height = opts.outHeight;

		int sizes[] = computeScaledSize(width, height, desiredSize);
		int avilWdith = sizes[0], avilHeight = sizes[1];

		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inSampleSize = calculatePowerOfTwoSample(width, height, avilWdith,
				avilHeight);
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeFile(localPath, opts);
		Logger.d("test", "decodeBitmap time 2:"+(System.currentTimeMillis()-start));
		// Cropping and rotation run only on a live decode. Otherwise the method returns null.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap = cropAndScale(bitmap, avilWdith, avilHeight, sizes[2],
					sizes[3], true);
			Logger.d("test", "decodeBitmap time 3:"+(System.currentTimeMillis()-start));
			if (orientation != 0) {
				Logger.d("test", "orientation:"+orientation);
				bitmap = rotateBitmap(bitmap, orientation);
			}
			Logger.d("test", "decodeBitmap time:"+(System.currentTimeMillis()-start));
		} else {
			bitmap = null;
		}
		return bitmap;
	}
}
