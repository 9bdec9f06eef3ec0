/*
 * Manages a grid of picked images that ends in an add tile: the user can take a photo or pick from
 * an album, preview and remove images, and compress local ones before upload. imageItems is the
 * shared state, and each entry's view sits at the same index in gridLayout, followed by the add
 * tile until maxCount images are shown. Images enter through addImage, addImages or addJsonImages.
 * compressAll then rewrites each item's path on a worker thread, and getFiles, getPaths and
 * getSelectedJson read the result. Camera results arrive in the activity's onActivityResult, where
 * imageUri names the file the camera was told to write.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.dialog.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageSelector {
	/**
	 * One entry per image in the grid, in grid order; entry i is child i of gridLayout.
	 */
	private ArrayList<ImageItem> imageItems = new ArrayList<>();
	/**
	 * Gallery objects added by addJsonImages; they stay here after their image is removed and are
	 * filtered against imageItems by getSelectedJson.
	 */
	private ArrayList<JSONObject> jsonItems = new ArrayList<JSONObject>();
	private Activity activity;
	/**
	 * File Uri the camera writes to, replaced by every capturePhoto call; public so the activity
	 * can read it when the capture result arrives.
	 */
	public Uri imageUri;
	/**
	 * Largest number of images; once it is reached, the add tile is taken out of the grid.
	 */
	private int maxCount = 3;
	private GridLayout gridLayout;
	/**
	 * Side length in pixels of every square tile.
	 */
	private int itemSize;
	/**
	 * Passed through to GlideUtil as the context for image loading.
	 */
	private Object imageContext;
	private File photoFile;
	private File cacheDir;

	public ImageSelector(Activity activity, Object imageContext) {
		this.activity = activity;
		this.imageContext = imageContext;
		// This constructor leaves gridLayout null, so addImage needs the five-argument
		// constructor.
		cacheDir = FileCache.getSubDir(FileCache.cacheDirName);
	}

	public ImageSelector(Activity activity, Object imageContext, GridLayout gridLayout, int itemSize, int maxCount) {
		this(activity, imageContext);
		this.gridLayout = gridLayout;
		this.itemSize = itemSize;
		this.maxCount = maxCount;
		// The grid starts with only the add tile, at index 0, and images are later inserted in
		// front of it.
		addAddButton(this.gridLayout);
		gridLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a square tile with the add icon and appends it to the end of gridLayout, but only
	 * when view is a GridLayout; images are inserted before it so that it stays last.
	 */
	private void addAddButton(final View view) {
		LinearLayout itemContainer = new LinearLayout(activity);
		itemContainer.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
		itemContainer.setGravity(Gravity.CENTER);
		itemContainer.setBackgroundResource(AppResourceIds.Drawable.background_stroke_grey);
		ImageView iconTv = new ImageView(activity);
		iconTv.setImageResource(AppResourceIds.Drawable.icon_add_fabu);
		itemContainer.addView(iconTv);
		itemContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the pick dialog with 2 as the camera request code and the number of free
				// slots as the album code; with maxCount 3 and one image, that code is 2.
				showLimitTip(2, maxCount - imageItems.size());
			}
		});
		if (view instanceof GridLayout) {
			gridLayout.addView(itemContainer);
			GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) itemContainer.getLayoutParams();
			layoutParams.setMargins(0, AppUtils.getDimen(AppResourceIds.Dimen.dp5), 0, 0);
		}
	}

	/**
	 * Shows a bottom sheet as wide as the screen with camera, album and cancel options; each
	 * option dismisses the sheet after it acts.
	 */
	public void showPickDialog(final int captureCode, final int albumCode, String title) {
		final BaseDialog dialog = new BaseDialog(activity, BaseDialog.THEME_DIALOG_NOTITLE) {
			@Override
			protected int mWidth() {
				return DorvavanApp.dm.widthPixels;
			}

			@Override
			protected int mHeight() {
				return 0;
			}

			@Override
			protected int mGravity() {
				return Gravity.BOTTOM;
			}
		};
		dialog.setContentView(AppResourceIds.Layout.choose_image);
		dialog.show();
		dialog.findViewById(AppResourceIds.Id.ci_photograph_tv).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				capturePhoto(captureCode);
				dialog.dismiss();
			}
		});
		dialog.findViewById(AppResourceIds.Id.ci_photo_album_tv).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The album picker receives both request codes and the title.
				AlbumPicker.pickImages(activity, captureCode, albumCode, title);
				dialog.dismiss();
			}
		});
		dialog.findViewById(AppResourceIds.Id.ci_cancel_tv).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void showLimitTip(int captureCode, int albumCode) {
		showPickDialog(captureCode, albumCode, "只能选择这么多了!");
	}

	/**
	 * Each capture gets a new random file in cacheDir, so earlier photos are not overwritten;
	 * photoFile and imageUri are replaced on every call.
	 */
	private void capturePhoto(int requestCode) {
		String fileName = UUID.randomUUID().toString() + ".jpg";
		photoFile = new File(cacheDir, fileName);

		imageUri = Uri.fromFile(photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, requestCode);
	}

	public List<File> getFiles() {
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < imageItems.size(); i++) {
			ImageItem item = imageItems.get(i);
			if(item.link.startsWith("http://")){
				//只添加新的数据
				continue;
			}
			// path is null after a failed compression, and isEmpty then falls back to the link.
			String path = ValidateUtils.isEmpty(item.path)?item.link:item.path;
			File file = new File(path);
			files.add(file);
		}
		return files;
	}

	/**
	 * Fits the image at uri within the screen, saves it as a JPEG in cacheDir and returns the new
	 * file's path, or null when the image cannot be read or decoded.
	 */
	public String compressUri(Uri uri) {
		String path = null;
		// 先压缩
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
			if (bitmap != null) {
				int width = bitmap.getWidth();

				int height = bitmap.getHeight();

				int maxWidth = DorvavanApp.dm.widthPixels;
				int maxHeight = DorvavanApp.dm.heightPixels;

				// Landscape or square images are limited by screen width, portrait ones by height,
				// keeping the aspect ratio; 4000x3000 on a 1080-wide screen gives 1080x810, since
				// 3000 * 0.27 is truncated by the compound assignment. Smaller images keep their
				// size.
				if (width >= height) {
					if (width > maxWidth) {
						height *= (((double) maxWidth) / width);
						width = maxWidth;
					}
				} else {
					if (height > maxHeight) {
						width *= (((double) maxHeight) / height);
						height = maxHeight;
					}
				}
				// The full size is taken before the bitmap is recycled, because decodeScaledBitmap
				// needs it to choose the sample size.
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

				// Freeing the full-size bitmap first means it and the second decode are not held
				// in memory at once.
				bitmap.recycle();

				Bitmap result = decodeScaledBitmap(activity, src, width, height, uri);

				if (result != null) {
					uri = saveBitmap(activity, cacheDir, result);
					result.recycle();
					path = uri.getPath();
				} else {
					return path;
				}
			}
		} catch (IOException e) {
		} finally {
			// The isRecycled check keeps the normal path from recycling the bitmap a second time.
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		return path;
	}

	/**
	 * Decodes the image at uri (its full size is src) at the nearest power-of-two reduction, then
	 * scales it to width x height; null when it cannot be read.
	 */
	private static Bitmap decodeScaledBitmap(Activity activity, Rect src, int width, int height, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size while a further halving still leaves both sides at or above the
		// target. For 4000x3000 to 1080x810, a size of 2 gives 2000x1500; 4 would give 1000 <
		// 1080, so 2 is used.
		while (src.width() / (options.inSampleSize * 2) >= width && src.height() / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		InputStream in = activity.getContentResolver().openInputStream(uri);
		Bitmap decoded;
		try {
			decoded = BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
		if (decoded == null) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
		// createScaledBitmap can return its source when the size already matches, so only a
		// distinct source is recycled.
		if (scaled != decoded) {
			decoded.recycle();
		}
		return scaled;
	}

	/**
	 * Saves the bitmap as a JPEG under a new name in dir and returns its file Uri.
	 */
	private static Uri saveBitmap(Activity activity, File dir, Bitmap bitmap) throws IOException {
		File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
		OutputStream out = new FileOutputStream(file);
		try {
			// JPEG quality 80 of 100; each save goes to a new random file name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return Uri.fromFile(file);
	}

	/** @param path a plain file path or a file:// URI */
	public String compressPath(String path) {
		Uri uri = null;

		if (!path.startsWith("file://"))
			uri = Uri.parse("file://" + path);
		else
			uri = Uri.parse(path);

		return compressUri(uri);
	}

	/**
	 * Adds each path in order through addImage; a null or empty list does nothing.
	 */
	public void addImages(ArrayList<String> paths) {
		if (paths != null && paths.size() > 0) {
			for (int i = 0; i < paths.size(); i++) {
				String path = paths.get(i);
				addImage(path);
			}
		}
	}
	/**
	 * One entry per image in grid order: the compressed path when set, else the link. The preview
	 * uses this list, so its indices match grid positions.
	 */
	public ArrayList<String> getPaths(){
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < imageItems.size(); i++) {
			ImageItem item = imageItems.get(i);
			String path = ValidateUtils.isEmpty(item.path)?item.link:item.path;
			paths.add(path);
		}
		return paths;
	}


	/**
	 * Returns the gallery objects whose link is still among the shown images, so entries removed
	 * in preview are left out; the order follows jsonItems.
	 */
	public JSONArray getSelectedJson(){
		JSONArray selected = new JSONArray();
		if(jsonItems!=null){
			for (int i = 0; i < jsonItems.size(); i++) {
				JSONObject json = jsonItems.get(i);
				String link = json.optString("link");
				for (int j = 0; j < imageItems.size(); j++) {
					ImageItem item = imageItems.get(j);
					if(item.link.equals(link)){
						selected.put(json);
						break;
					}
				}
			}
		}

		return selected;
	}
	/**
	 * Sets the path of the first item whose link equals link; nothing changes when no item
	 * matches.
	 */
	public void updatePath(String link, String path){
		for (int i = 0; i < imageItems.size(); i++) {
			ImageItem item = imageItems.get(i);
			if(item.link.equals(link)){
				item.path = path;
				break;
			}
		}
	}

	/**
	 * Compresses each path on a new thread and stores the result against the item whose link
	 * equals that path, so only paths equal to a link update anything. The callback then runs on
	 * that worker thread with 0.
	 */
	public void compressAll(final ArrayList<String> paths, final ResultCallback callback) {
		Thread thread = new Thread(){
			public void run() {
				if(paths!=null && paths.size()>0){
					for (int i = 0; i < paths.size(); i++) {
						String path = paths.get(i);
						String newPath = compressPath(path);
						updatePath(path, newPath);
					}
				}
				if(callback!=null)callback.onResult(0);
			};
		};
		thread.start();
	}

	/**
	 * Records each gallery object in jsonItems and shows its link, which also becomes the item's
	 * first path.
	 */
	public void addJsonImages(JSONArray gallery) {
		if(gallery!=null && gallery.length()>0){
			for (int i = 0; i < gallery.length(); i++) {
				JSONObject item = gallery.optJSONObject(i);
				String link = item.optString("link");
				jsonItems.add(item);
				addImage(link);
			}
		}
	}

	/**
	 * Appends an item whose link and path are both link, inserts its tile just before the add
	 * tile, and attaches a preview that can delete it.
	 */
	public void addImage(String link) {
		imageItems.add(new ImageItem(link, link));
		final ImageView iv = new ImageView(activity);
		iv.setScaleType(ScaleType.CENTER_CROP);
		iv.setContentDescription(link);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
		int count = imageItems.size();
		if (count == 0) {
			addAddButton(gridLayout);
		} else {
			iv.setLayoutParams(layoutParams);
			// On reaching maxCount, the add tile at index count-1 is removed first; with maxCount
			// 3, the grid [a, b, add] becomes [a, b, c].
			if(count==maxCount){
				gridLayout.removeViewAt(count-1);
			}
			// Inserting at count-1 keeps the add tile last while the grid is below the limit.
			gridLayout.addView(iv, count-1);
			GridLayout.LayoutParams addImageParams = (GridLayout.LayoutParams) iv.getLayoutParams();
			addImageParams.setMargins(0, AppUtils.getDimen(AppResourceIds.Dimen.dp5), AppUtils.getDimen(AppResourceIds.Dimen.dp5), 0);
			GlideUtil.loadLargeImageSimple(imageContext, link, iv);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final ArrayList<String> paths = getPaths();
					// The position is the view's index in the grid, which matches its index in
					// imageItems and so in paths.
					int position = gridLayout.indexOfChild(v);
					DialogUtil.showImagePreviewWithCallback(activity, position, paths, new ResultCallback() {
						@Override
						public void onResult(Object... objs) {
							// The preview reports the index to delete.
							int index = (Integer) objs[0];
							// The size is checked before the item is removed: a full grid had no
							// add tile, so one is appended again.
							if(imageItems.size()==maxCount){
								gridLayout.removeViewAt(index);
								addAddButton(gridLayout);
							}else{
								gridLayout.removeViewAt(index);
							}
							if(imageItems.size()>0){
								imageItems.remove(index);
							}
						}
					});
				}
			});
		}

	}

	/**
	 * Fills listContainer with one square thumbnail per entry, reading each link under key and
	 * spacing every tile after the first by marginLeft; tapping one previews all links from its
	 * position. The array becomes the container's tag even when null, and a null or empty array
	 * leaves the existing children in place.
	 */
	public static void showImages(final Activity activity, Object imageContext, LinearLayout listContainer, JSONArray array, final int photoWidth, int marginLeft, String key) {
		listContainer.setVisibility(View.VISIBLE);
		listContainer.setTag(array);
		if(array!=null && array.length()>0){
			final ArrayList<String> links = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				String link = object.optString(key);
				links.add(link);
			}
			listContainer.removeAllViews();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				ImageView iv = new ImageView(activity);
				String link = object.optString(key);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(photoWidth, photoWidth);
				if(i>0){
					lp.setMargins(marginLeft, 0, 0, 0);
				}
				iv.setLayoutParams(lp);
				iv.setScaleType(ScaleType.CENTER_CROP);
				GlideUtil.loadLargeImageSimple(imageContext, link, iv);
				listContainer.addView(iv);
				// Copied into a final local so each listener keeps its own index.
				final int position = i;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.showImagePreview(activity, position, links);
					}
				});
			}
		}
	}
}
