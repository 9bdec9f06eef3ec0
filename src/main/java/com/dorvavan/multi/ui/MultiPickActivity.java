/*
 * Lists every picture MediaStore knows on external storage, newest first, as one AlbumEntry and
 * shows it in a ThumbnailFragment; each check change refreshes the title's count. The selection
 * lives in the shared SelectedImages.paths, so this activity only reads it. The confirm button, or
 * a RESULT_OK for PickConfig.REQUEST_CODE coming back, copies it into the "imageList" extra and
 * finishes with RESULT_OK. Back finishes with no result set.
 */
package com.dorvavan.multi.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dorvavan.market.R;
import com.dorvavan.multi.common.AlbumEntry;
import com.dorvavan.multi.common.ImageEntry;
import com.dorvavan.multi.common.OnCheckChangedListener;

import java.util.ArrayList;

import unnamed.PickConfig;
import unnamed.SelectedImages;

/**
 * Host of the multi-image picker (started by AlbumPicker): the device's pictures from MediaStore,
 * newest first, as one album in a ThumbnailFragment grid. The confirm button here, or in the
 * browser opened from a thumbnail, returns RESULT_OK with SelectedImages.paths as "imageList".
 */
public class MultiPickActivity extends FragmentActivity {

	private TextView rightTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_pick_main);
		rightTv = (TextView) findViewById(R.id.title_right);
		// Shown before any tap, so a selection kept from earlier is counted at once.
		showCount();

		AlbumEntry entry = new AlbumEntry();
		// Only the file path column is read; a null cursor leaves the album empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				entry.imageList.add(new ImageEntry(cursor.getString(0)));
			}
			cursor.close();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fram, new ThumbnailFragment(entry, new OnCheckChangedListener() {
			@Override
			public void onCheckChanged(ImageEntry entry, boolean checked) {
				showCount();
			}
		}), ThumbnailFragment.TAG).commit();

		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelection();
			}
		});
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showCount() {
		// Example: 3 paths chosen with MAX_COUNT 9 shows "(3/9)" followed by the button's label.
		rightTv.setText("(" + SelectedImages.paths.size() + "/" + PickConfig.MAX_COUNT + ")\u786e\u5b9a");
	}

	private void returnSelection() {
		Intent data = new Intent();
		// The result gets a copy, so later edits to the shared list do not change it.
		data.putStringArrayListExtra("imageList", new ArrayList<String>(SelectedImages.paths));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the browser edits the shared selection; its confirm ends the pick
		showCount();
		if (requestCode == PickConfig.REQUEST_CODE && resultCode == RESULT_OK) {
			returnSelection();
		}
	}
}
