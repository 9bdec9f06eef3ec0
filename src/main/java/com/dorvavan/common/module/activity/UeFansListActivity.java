/*
 * Paged list of fans, or of a clinic's followers when a non-negative "clinicId" extra is given.
 * initDone sets up the title, dividers, spacer header and footer, and the adapter, then loads page
 * 1. loadData either restarts at page 1 and replaces the list, or requests the next page and
 * appends it. Scroll loading is enabled only while the server reports more pages.
 */
package com.dorvavan.common.module.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.module.adpter.UeFansListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountCleaner;
import unnamed.ApiRequests2;
import unnamed.AppResourceIds.Color;
import unnamed.AppResourceIds.Id;
import unnamed.AppResourceIds.Layout;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;

public class UeFansListActivity extends PullViewBaseActivity{

	/**
	 * Set to -1 when the extra is missing; any value above -1 switches the title to the clinic
	 * wording.
	 */
	private int clinicId;
	private UeFansListAdapter mAdapter;


	@Override
	protected void initDone() {
		empty=(TextView)findViewById(Id.empty_tv);
		clinicId = this.getIntent().getIntExtra("clinicId", -1);
		TextView title = (TextView)findViewById(Id.title_tv);
		if(clinicId>-1){
			title.setText("诊所的收藏");
		}
		else
			title.setText("我的粉丝");
		mListView.setDivider(new ColorDrawable(AppUtils.getColor(Color._e0e0e0)));
		mListView.setDividerHeight(1);
		// This spacer header takes list position 0, so adapter rows are at position-1 in the click
		// handler.
		mListView.addHeaderView(AppUtils.createSpacer(this),null,false);
		mListView.addFooterView(AppUtils.createSpacer(this),null,false);
		mAdapter=new UeFansListAdapter(this,this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Turns the list position into the adapter index by subtracting the spacer header;
				// the header is added as not selectable, so position 0 does not arrive here.
				JSONObject item =mAdapter.getItem(position-1);
				AccountCleaner.openChat(UeFansListActivity.this, item.optInt("id")+"");
			}
			
		});
		this.findViewById(Id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back press is dropped when ClickGuard refuses the click.
				if(ClickGuard.isClickAllowed())
					finish();
			}
		});

		loadData(true);
	}
	
	@Override
	protected int getPullViewId(){
		return Id.common_list_plv;
	}

	@Override
	protected int getViewResource() {
		return Layout.act_common_title_listview;
	}

	@Override
	protected void loadData(final boolean isSwap) {
		// Kept so a failed request can restore the counter.
		final int previousPage = pageNumber;
		if(isSwap){
			pageNumber=1;
			// The loading dialog appears only for full reloads, so loading the next page on scroll
			// shows no dialog.
			loading.showLoading(this);
		}
		else
			pageNumber++;
		ApiRequests2.findUserPage(this, 2, clinicId,pageNumber, new LoginCallback(this) {

			@Override
			public void onSuccess(Response response, JSONObject jb) {
				super.onSuccess(response, jb);
				int status = jb.optInt("resCode");
				if (status == 0) {
					// For example, on page 2 of a total of 3, more pages remain and scroll loading
					// is enabled; on page 3 it is turned off.
					if (pageNumber < jb.optInt("pgTotalPageNum")) {
						mPullToRefreshListView.setScrollLoadEnabled(true);
				    }
					else
						mPullToRefreshListView.setScrollLoadEnabled(false);
					ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
					JSONArray _arr=jb.optJSONArray("pgResultList");
					if(_arr!=null&&_arr.length()>0)
						for(int i=0;i<_arr.length();i++)
							arr.add(_arr.optJSONObject(i));
					// A reload replaces the rows and a next-page load appends them; a missing or
					// empty result list gives zero new rows.
					if (isSwap)
						mAdapter.setList(arr);
					else
						mAdapter.addAll(arr);
					if(mAdapter.getCount()>0)
						empty.setVisibility(View.GONE);
					else
						empty.setVisibility(View.VISIBLE);
				} else {
					// After an error or failure the page number steps back, so the next scroll load
					// asks for the same page again; a pull-down resets it to 1.
					pageNumber = previousPage;
					handleStatus(status,jb.optString("resMsg"));
				}
			}
			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				pageNumber = previousPage;
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				onRefreshComplete();
				if(loading!=null)
					loading.dismissLoading();
			}
		});
	}
}
