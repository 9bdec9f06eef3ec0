/*
 * Shows a pull-to-refresh list of system event reminders loaded from the server, and opens an
 * image preview when a tapped entry carries pictures. initDone prepares the list view, attaches
 * the adapter, wires the click handler and starts the first load. loadData keeps pageNumber in
 * step with requests: a refresh resets it to 1, a next-page load increments it, and a rejected or
 * failed page load takes it back. The response callback either replaces or appends adapter rows,
 * then shows or hides the empty-state text view.
 */
package com.dorvavan.common.module.fragment.im;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.adpter.SystemRecordRemindAdpter;
import com.dorvavan.common.module.fragment.PullViewBaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.ApiRequests2;
import unnamed.AppUtils;
import unnamed.DialogUtil;
import unnamed.LoginCallback;

/**
 * 系统消息提醒列表
 */
public class SystemMsgRecordRemindFragment extends PullViewBaseFragment {

	/**
	 * Shared by the click handler and the load callback; it stays null until initDone assigns it.
	 */
	private DorvavanBaseAdapter<JSONObject> mAdapter;

	public SystemMsgRecordRemindFragment() {
		mAdapter = null;
	}

	@Override
	protected int getViewResource() {
		return AppResourceIds.Layout.v_common_listview;
	}

	@Override
	protected int getPullViewId() {
		return AppResourceIds.Id.common_list_plv;
	}

	@Override
	protected void initDone() {

		empty = (TextView) root.findViewById(AppResourceIds.Id.empty_tv);
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));

		mListView.setDividerHeight(AppUtils.getDimen(AppResourceIds.Dimen.dp5));// 分割线的高度
		// Header and footer spacers are not selectable, but the header still counts as list
		// position 0.
		mListView.addHeaderView(AppUtils.createSpacer(getActivity()), null, false);
		mListView.addFooterView(AppUtils.createSpacer(getActivity()), null, false);
		mAdapter = getAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: tapping the first real row gives position 1, which maps to adapter item
				// 0.
				JSONObject item = mAdapter.getItem(position - 1);// 由于头部占了一个item
				JSONArray pictureList = item.optJSONArray("picList");
				if (pictureList != null && pictureList.length() > 0) {
					ArrayList<String> links = new ArrayList<>();
					for (int i = 0; i < pictureList.length(); i++) {
						// Each picList element is an object whose "link" string is collected in
						// order, and the preview opens at index 0.
						links.add(pictureList.optJSONObject(i).optString("link"));
					}
					DialogUtil.showImagePreview(getActivity(), 0, links);
				}
			}
		});
		loadData(true);
	}


	/**
	 * initDone calls this once, and a subclass may override it to supply a different adapter.
	 */
	protected DorvavanBaseAdapter<JSONObject> getAdapter() {
		return new SystemRecordRemindAdpter(getActivity(), this);
	}

	@Override
	protected void loadData(final boolean refresh) {
		if (refresh) {
			pageNumber = 1;
			// The loading indicator shown here is dismissed in onFinish.
			loading.showLoading(getActivity());
		} else {
			pageNumber++;
		}
		ApiRequests2.findEventList(getActivity(), -1, -1, new LoginCallback(getActivity()) {

			@Override
			public void onSuccess(Response response, JSONObject result) {
				int status = result.optInt("resCode");
				// Only resCode 0 takes the success path. Any other code undoes the page step and
				// passes the code and resMsg to handleStatus.
				if (status == 0) {
					List<JSONObject> list = new ArrayList<JSONObject>();
					JSONObject jsonObject = result.optJSONObject("resultMap");
					JSONArray array = jsonObject.optJSONArray("eventList");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							list.add(array.optJSONObject(i));
						}
					}
					// A refresh replaces the rows and paging appends them, so a missing or empty
					// eventList on refresh clears the list.
					if (refresh) {
						mAdapter.setList(list);
					} else {
						mAdapter.addAll(list);
					}
				} else {
					pageNumber--;
					handleStatus(status, result.optString("resMsg"));
				}
				// This runs after error codes too, so an error while the list is empty still shows
				// the placeholder.
				if (mAdapter.getCount() == 0) {
					empty.setVisibility(View.VISIBLE);
					empty.setCompoundDrawablesWithIntrinsicBounds(0, AppResourceIds.Drawable.bg_nocontent, 0, 0);
					empty.setText("还没有动态！");
				} else {
					empty.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure on a next-page load undoes the increment. On a refresh
				// pageNumber simply stays at 1.
				if (!refresh) {
					pageNumber--;
				}
			}

			@Override
			public void onFinish() {
				// loading is null-checked before it is dismissed, and the pull-to-refresh state is
				// then ended.
				if (loading != null) {
					loading.dismiss();
				}
				onRefreshComplete();
			}
		});
	}
}
