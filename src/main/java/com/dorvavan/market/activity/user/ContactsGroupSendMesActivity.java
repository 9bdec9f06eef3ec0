/*
 * Lets the user pick contacts, shown under their contact groups in an expandable list, and hands
 * the picked users to QuickReplyListActivity for a group message. The adapter holds all selection
 * state: picked user ids and chosen group ids. Taps on a child, the right text or the adapter
 * callback update that state, reset the 全选/取消全选 label to match, and refresh the list. Groups come
 * from ContactsCache.contactGroups through loadData, which onCreate calls after init.
 */
package com.dorvavan.market.activity.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorvavan.common.module.activity.record.QuickReplyListActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;
import com.dorvavan.market.adapter.ContactsGroupSendMesAdapter;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.ContactsCache;
import unnamed.ResultCallback;

/**
 * 分组群发消息
 */
public class ContactsGroupSendMesActivity extends DorvaVanBaseActivity {

	/**
	 * Views sharing clickListener; each id has a case in its switch.
	 */
	protected int[] ids = { R.id.back_iv, R.id.right_tv, R.id.rc_contact_publish_btn };
	
	private TextView rightTv;
	private ExpandableListView mExpandableListView;
	private ContactsGroupSendMesAdapter mAdapter;
	
	/** 群发模式，默认 4 */
	private int groupMode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contacts_group_send);
		// init must come first, because loadData hands the cached groups to mAdapter, which init
		// creates.
		init();
		loadData(true);
	}

	private void init() {

		Intent intent = getIntent();
		rightTv = (TextView) findViewById(R.id.right_tv);
		// A missing extra gives mode 4, which later makes the send button choose enterMode from
		// AppConfig.isReady.
		groupMode = intent.getIntExtra("groupMode", 4);
		mExpandableListView = (ExpandableListView) findViewById(R.id.rc_contact_list_exlv);
		// 去掉折叠的图标
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setDivider(new ColorDrawable(AppUtils.getColor(R.color._e5e5e5)));
		mExpandableListView.setDividerHeight(1);

		// The spacers are added as non-selectable views, so taps on them do nothing.
		mExpandableListView.addHeaderView(AppUtils.createSpacer(this), null, false);
		mExpandableListView.addFooterView(AppUtils.createSpacer(this), null, false);
		mExpandableListView.setFooterDividersEnabled(false);
		mExpandableListView.setHeaderDividersEnabled(false);

		mAdapter = new ContactsGroupSendMesAdapter(this, this);
		mExpandableListView.setAdapter(mAdapter);
		
		// The adapter passes the group position as an Integer and an expand flag as a Boolean; the
		// label then shows 取消全选 only when every child is picked.
		mAdapter.setCallback(new ResultCallback() {
			
			@Override
			public void onResult(Object... args) {
				int groupPosition = (Integer) args[0];
				boolean expand = (Boolean) args[1];
				if (expand) {
					mExpandableListView.expandGroup(groupPosition);
				}
				if (mAdapter.getChildCount() == mAdapter.getUsers().size()) {
					rightTv.setText("取消全选");
				} else {
					rightTv.setText("全选");
				}
			}
		});
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false keeps the list's default expand and collapse on group taps.
				return false;
			}
		});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Each child is expected to carry a user object whose id is the uid to toggle.
				JSONObject child = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
				JSONObject user = child.optJSONObject("user");
				int uid = user.optInt("id");
				boolean chooseAll = false;
				// The uid is stored as a string; tapping a picked child removes it, otherwise it
				// is added.
				String sendUid = uid + "";
				if (mAdapter.checkContainsUid(sendUid)) {
					mAdapter.delSendUid(sendUid);
				} else {
					// addSendUid returns the new count; with 5 children, adding the fifth gives 5
					// == getChildCount, so chooseAll becomes true, while a removal always leaves
					// it false.
					int size = mAdapter.addSendUid(sendUid);
					if (size == mAdapter.getChildCount()) {
						chooseAll = true;
					}
				}
				
				JSONObject group = (JSONObject) mAdapter.getGroup(groupPosition);
				int groudId = group.optInt("id");
				String groudIds = groudId + "";
				// The group's chosen state is recomputed from its children after every toggle.
				if (mAdapter.isChildChoose(groupPosition)) {
					mAdapter.chooseGroup(groudIds);
				} else {
					mAdapter.delChooseGroup(groudIds);
				}
				if (chooseAll) {
					rightTv.setText("取消全选");
				} else {
					rightTv.setText("全选");
				}
				// Redraws rows so their check marks match the new selection.
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});
		
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(clickListener);
		}
	}

	/** 页面点击事件 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ClickGuard.isClickAllowed()) {
				switch (v.getId()) {
				case R.id.back_iv:
					ContactsGroupSendMesActivity.this.finish();
					break;
				case R.id.right_tv:
					// The label text doubles as state: 全选 means not all are picked; chooseAll
					// reports whether anything changed, and only then is the list refreshed.
					if (rightTv.getText().toString().equals("全选")) {
						rightTv.setText("取消全选");
						if (mAdapter.chooseAll(true)) {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						rightTv.setText("全选");
						if (mAdapter.chooseAll(false)) {
							mAdapter.notifyDataSetChanged();
						}
					}
					// All groups are expanded so the picked users are visible.
					if (!mAdapter.getUsers().isEmpty()) {
						for (int i = 0; i < mAdapter.getGroupCount(); i++) {
							mExpandableListView.expandGroup(i);
						}
					}
					break;
				case R.id.rc_contact_publish_btn:
					// With no picked users the button does nothing.
					if (mAdapter.getUsers().size() > 0) {
						Intent intent = new Intent(ContactsGroupSendMesActivity.this, QuickReplyListActivity.class);
						// Mode 4 maps to enterMode 2 when AppConfig.isReady is true and 1
						// otherwise; any other mode is passed through unchanged.
						if (groupMode == 4) {
							int isHos = AppConfig.isReady ? 2 : 1;
							intent.putExtra("enterMode", isHos);
						} else {
							intent.putExtra("enterMode", groupMode);
						}
						intent.putExtra("targetUsers", mAdapter.getUsers());
						// Request code 8; this screen finishes right after launching.
						startActivityForResult(intent, 8);
						ContactsGroupSendMesActivity.this.finish();
					}
					break;

				default:
					break;
				}
			}

		}
	};

	@Override
	protected void loadData(boolean initList) {
        // When the cache is null the adapter keeps its current list; initList is not used.
        if (ContactsCache.contactGroups != null) {
            mAdapter.setList(ContactsCache.contactGroups);
        }
	}

}
