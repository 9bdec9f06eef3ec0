/*
 * Builds the album grid's cells in code and binds each to an ImageEntry: a Glide thumbnail and a
 * check mark whose image follows whether the entry's path is in the shared SelectedImages.paths.
 * Tapping the check mark adds or removes the path within the PickConfig.MAX_COUNT limit, swaps its
 * image and then tells the OnCheckChangedListener. A tap elsewhere on the cell goes to the item
 * click listener. That listener is read at bind time, so setting it later only reaches cells bound
 * afterwards; the check listener is read at each tap.
 */
package com.dorvavan.multi.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvavan.market.R;
import com.dorvavan.multi.common.ImageEntry;
import com.dorvavan.multi.common.OnCheckChangedListener;

import java.io.File;
import java.util.ArrayList;

import unnamed.PickConfig;
import unnamed.SelectedImages;

/**
 * Grid cells of one album: a square thumbnail and, in its corner, a check box that adds the
 * picture to SelectedImages.paths (up to PickConfig.MAX_COUNT) or takes it out. Tapping the
 * cell goes to the item click listener with the cell's index as the view's tag.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

	/**
	 * Cells are a third of the grid's width tall, matching three columns.
	 */
	private static final int COLUMNS = 3;

	private Fragment mFragment;
	private ArrayList<ImageEntry> list;
	private View.OnClickListener itemOnClickListener;
	private OnCheckChangedListener onCheckChangedListener;

	public ThumbnailAdapter(Fragment fragment) {
		this.mFragment = fragment;
	}

	public void setList(ArrayList<ImageEntry> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setItemOnClickListener(View.OnClickListener listener) {
		this.itemOnClickListener = listener;
	}

	public void setOnCheckChangedListener(OnCheckChangedListener listener) {
		this.onCheckChangedListener = listener;
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FrameLayout cell = new FrameLayout(parent.getContext());
		// Before the grid is laid out its width is 0, and the cell wraps its content rather than
		// getting zero height. Example: a 1080-pixel-wide grid gives 360-pixel-tall cells.
		int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS : ViewGroup.LayoutParams.WRAP_CONTENT;
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));

		ImageView image = new ImageView(parent.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView check = new ImageView(parent.getContext());
		// Padding around the check mark enlarges the area that takes its taps.
		int padding = (int) parent.getResources().getDimension(R.dimen.dp5);
		check.setPadding(padding, padding, padding, padding);
		cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		return new ThumbnailHolder(cell, image, check);
	}

	@Override
	public void onBindViewHolder(ThumbnailHolder holder, int position) {
		ImageEntry entry = list.get(position);
		// the cell carries the index: Glide keeps its request in the image view's tag
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(itemOnClickListener);
		// The check mark carries the index too, so checkOnClickListener can find its entry; cells
		// are recycled, so both tags are reset on every bind.
		holder.check.setTag(position);
		holder.check.setOnClickListener(checkOnClickListener);
		// The check image is worked out from the shared selection on every bind, so a recycled
		// cell never keeps another picture's state.
		holder.check.setImageResource(SelectedImages.paths.contains(entry.getImagePath())
				? R.drawable.btn_check_on : R.drawable.btn_check_off);
		if (entry.getImagePath() != null) {
			Glide.with(mFragment).load(new File(entry.getImagePath())).centerCrop()
					.placeholder(R.drawable.bg_imgdefault).dontAnimate().into(holder.image);
		}
	}

	/**
	 * One listener serves all check marks; it reads the entry from the tapped view's tag and the
	 * selection from SelectedImages.paths.
	 */
	private View.OnClickListener checkOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			ImageEntry entry = list.get(position);
			boolean checked;
			if (SelectedImages.paths.contains(entry.getImagePath())) {
				SelectedImages.paths.remove(entry.getImagePath());
				checked = false;
			} else {
				// selection limit reached: show the hint (if any) and keep the selection unchanged
				if (PickConfig.MAX_COUNT > 0 && SelectedImages.paths.size() >= PickConfig.MAX_COUNT) {
					// No limit applies when MAX_COUNT is 0 or less. MAX_HINT is a format taking
					// the limit as a string. Example: with MAX_COUNT 9 and nine paths chosen, a
					// tenth tap shows the hint with "9".
					if (!TextUtils.isEmpty(PickConfig.MAX_HINT)) {
						PickConfig.showHint(v.getContext(),
								String.format(PickConfig.MAX_HINT, String.valueOf(PickConfig.MAX_COUNT)));
					}
					return;
				}
				SelectedImages.paths.add(entry.getImagePath());
				checked = true;
			}
			((ImageView) v).setImageResource(checked ? R.drawable.btn_check_on : R.drawable.btn_check_off);
			// The listener hears only real changes; a refused tap has already returned above.
			if (onCheckChangedListener != null) {
				onCheckChangedListener.onCheckChanged(entry, checked);
			}
		}
	};

	/**
	 * Keeps the two image views so binding never searches the cell.
	 */
	static class ThumbnailHolder extends RecyclerView.ViewHolder {
		ImageView image;
		ImageView check;

		ThumbnailHolder(View itemView, ImageView image, ImageView check) {
			super(itemView);
			this.image = image;
			this.check = check;
		}
	}
}
