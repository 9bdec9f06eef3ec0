/*
 * Fragment showing one album's images as a vertical three-column grid of thumbnails. The album and
 * a check-change listener arrive through the constructor or setAlbumEntry. onCreateView builds the
 * RecyclerView and its adapter, then loads the album's image list into it. Tapping a thumbnail
 * opens MultiPickBrowserActivity on that image with the whole album. onResume redraws the grid so
 * selection changes show again on return.
 */
package com.dorvavan.multi.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvavan.multi.adapter.ThumbnailAdapter;
import com.dorvavan.multi.common.AlbumEntry;
import com.dorvavan.multi.common.OnCheckChangedListener;

import unnamed.PickConfig;
import unnamed.RequestManager;
import unnamed.AppResourceIds;

public class ThumbnailFragment extends Fragment {

    public static final String TAG = ThumbnailFragment.class.getSimpleName();
    
    protected RecyclerView mRecyclerView;
    
    private ThumbnailAdapter mAdapter;
    
    private AlbumEntry entry;
    private OnCheckChangedListener changedListener;
    
    /**
     * The album and listener are kept only in fields, not in the fragment's argument bundle, so an
     * instance created through the no-argument constructor starts with both null.
     */
    public ThumbnailFragment(AlbumEntry entry,OnCheckChangedListener listener){
    	this.entry = entry;
    	this.changedListener = listener;
    }
    
    public ThumbnailFragment(){
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	View v = inflater.inflate(AppResourceIds.Layout.multi_pick_fram_main, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(AppResourceIds.Id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Every side gets the dp1 offset, so neighbouring thumbnails are two offsets apart
				// and the grid edges one.
				int offset = (int) getResources().getDimension(AppResourceIds.Dimen.dp1);
				outRect.top = offset;
				outRect.left = offset;
				outRect.right = offset;
				outRect.bottom = offset;
			}
		});
        mAdapter = new ThumbnailAdapter(this);
        mAdapter.setItemOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on the clicked view's tag holding the item's position as an Integer.
				int page = (Integer)v.getTag();
				Intent i = new Intent(getActivity(),MultiPickBrowserActivity.class);
				i.putExtra("page", page);
				i.putExtra("AlbumEntry", entry);
				// The request is started from the host activity, so the result is delivered to the
				// activity's onActivityResult rather than to this fragment.
				getActivity().startActivityForResult(i, PickConfig.REQUEST_CODE);
			}
		});
        mAdapter.setOnCheckChangedListener(changedListener);
        mRecyclerView.setAdapter(mAdapter);
        initData();
        return v;
    }

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until onCreateView has run.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * Must be called only after onCreateView has created the adapter, because mAdapter is used
	 * here without a null check.
	 */
	public void setAlbumEntry(AlbumEntry entry){
		this.entry = entry;
		initData();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing until both the adapter and the album exist. An album set in the constructor is
	 * loaded from onCreateView, and later albums are loaded through setAlbumEntry.
	 */
	private void initData(){
		if(mAdapter != null){
			if(entry != null){
				mAdapter.setList(entry.imageList);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		RequestManager.get(this).onStart();
	}
	
	@Override
	public void onStop() {
		RequestManager.get(this).onStop();
		super.onStop();
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
