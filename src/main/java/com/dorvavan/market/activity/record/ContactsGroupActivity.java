/*
 * Lists the user's contact groups in a drag-sortable list and, depending on intent extras, either
 * manages them or picks the group to move a record into. In manage mode a header row adds a group,
 * tapping a row renames it, a row button deletes it, and dragging reorders rows that right_tv then
 * saves. In move mode a tap either adds a friend or moves the record into the tapped group. Each
 * server action shows the loading indicator, calls an ApiRequests method with a LoginCallback,
 * updates the adapter on resCode 0 or passes the code to handleStatus, and dismisses loading in
 * onFinish. The fields change, oldGroupId and nowGruopName are set by these callbacks and read by
 * finish() to build the result for the caller.
 */
package com.dorvavan.market.activity.record;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;
import com.dorvavan.market.adapter.ContactsGroupAdapter;
import com.dorvavan.market.widget.dslv.DragSortListView;
import com.dorvavan.market.widget.dslv.DragSortListView.DropListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountCleaner;
import unnamed.ApiRequests;
import unnamed.ApiRequests2;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.DialogFactory;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.ResultCallback;
import unnamed.SetPriceDialog;
import unnamed.ValidateUtils;

public class ContactsGroupActivity extends DorvaVanBaseActivity {
	private DragSortListView mDragSortListView;	
	private ContactsGroupAdapter mAdapter;	
	private Dialog dialog;	
	private int friendid;//添加患者关注加传入此值，不为0是添加为好友操作
	/**
	 * Views wired to clickListener by the loop at the end of init().
	 */
	private int[] ids = {R.id.back_iv, R.id.right_tv};
	/**
	 * Set after any successful add, rename, delete or sort; finish() then reports result code 2.
	 */
	private boolean change = false;
	//移动分组
	private boolean groupMove = false;
	/**
	 * Read from the intent with default 4; modes 2 and 3 send AppConfig.selectedPosition instead
	 * of selectedIndex, mode 3 uses updateDoctorGroup, and mode 4 sends flag 0 to
	 * updateAuthorityGroup while other modes send 1.
	 */
	private int groupMode = -1;
	private int oldGroupId;//分组之前的ID
	private int userGroupId;//还未加入分组前该病例所在的分组ID
	private String nowGruopName;//保存下移入分组的名字作为返回值
	/******ClickListener*******/
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that ClickGuard rejects are dropped before any branch runs.
			if(!ClickGuard.isClickAllowed()){
				return;
			}
			switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;
			case R.id.right_tv:					
				if (LoginChecker.checkLogin(ContactsGroupActivity.this)) {					
					sortContactsGroup();
				}
				break;
			case R.id.cg_manger_iv:
				// The row position comes from the button's tag and is captured here, so the
				// confirm callback deletes the row chosen when the dialog opened; the cast fails
				// if the tag is not an Integer.
				final int position = (Integer) v.getTag();					
				DialogFactory.showOkCancelDialog(ContactsGroupActivity.this,"确认删除该分组", "确定","取消", new ResultCallback(){
					public void onResult(Object... objects) {
						if (LoginChecker.checkLogin(ContactsGroupActivity.this)) {					
							delContactsGroup(position);							
						}
					}}, null);					
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_contacts_group);
		init();
		
		//加载分组		
		loadData(true);
	}

	/**
	 * 初始化控件及设置
	 */
	private void init() {
		Intent intent = getIntent();
		groupMode = intent.getIntExtra("groupMode", 4);
		groupMove = intent.getBooleanExtra("groupMove", false);
		userGroupId = intent.getIntExtra("userGroupId", 0);
		oldGroupId = intent.getIntExtra("groupId", 0);
		friendid = intent.getIntExtra("friendid", 0);
		mDragSortListView = (DragSortListView) this.findViewById(R.id.contacts_groupt_dslv);
		mDragSortListView.setDropListener(onDrop);
		// Move mode turns off dragging and the save button and adds no header, so list positions
		// equal adapter indices; manage mode adds the header, which shifts every position by one.
		if (groupMove) {
			mDragSortListView.setDragEnabled(false);
			findViewById(R.id.right_tv).setVisibility(View.GONE);
			// The title changes only when no friend is being added.
			if (friendid<1) {
				TextView titleTv = (TextView)findViewById(R.id.title_tv);
				titleTv.setText("移至分组");
			}
		} else {
			mDragSortListView.addHeaderView(initHead(), null, false);
		}
		
		
		mAdapter = new ContactsGroupAdapter(this, this);
		mAdapter.setPatientGroupMove(groupMove);
		// The group the record is in now starts out highlighted.
		mAdapter.setGroupId(oldGroupId);//默认选中的是老分组
		mAdapter.setOnDelClickListener(clickListener);
		mDragSortListView.setAdapter(mAdapter);
		mDragSortListView.setDividerHeight(1);
		mDragSortListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				if(!ClickGuard.isClickAllowed()){
					return;
				}
				if (groupMove) {
					//分组移入操作
					JSONObject obj = mAdapter.getItem(position);
					int groupId = obj.optInt("id");
					// Any positive friendid adds a friend whatever group was tapped; otherwise
					// tapping the current group sends nothing.
					if (friendid>0) {
						//添加好友
						addFrends();
					} else if(groupId!=oldGroupId){
						//修改患者所在分组
						updatePatientGroup(groupId, position);
					}
				} else {					
					// 修改分组
					final JSONObject group = mAdapter.getItem(position-1);
					//不可修改系统自带的分组
					if (group.optInt("systemFlag") != 1){
						final String oldName = group.optString("name");
						dialog = SetPriceDialog.show(ContactsGroupActivity.this, "修改分组", oldName, new ResultCallback(){
							@Override
							public void onResult(Object... objects) {
								String s = (String) objects[0];
								// An unchanged name just closes the dialog without a request; for
								// a new name the dialog stays open until updateContactsGroup
								// succeeds.
								if (s.equals(oldName)) {
									dialog.dismiss();
								} else {
									if (LoginChecker.checkLogin(ContactsGroupActivity.this)) { 
										updateContactsGroup(group, position-1, s);
									}
								}
								
							}}); 
					}
				}				
			}						
		});

		for (int item : ids) {
			findViewById(item).setOnClickListener(clickListener);
		}
	}

	/**
	 * Builds the "add group" header row; its dialog is kept in dialog so addContactsGroup can
	 * close it once the server accepts the name.
	 */
	private RelativeLayout initHead(){
		RelativeLayout headView = new RelativeLayout(this);
		TextView tv = new TextView(this);
		int paddingX=AppUtils.getDimen(R.dimen.dp15);
		int paddingY=AppUtils.getDimen(R.dimen.dp15);
		tv.setPadding(paddingX, paddingY, paddingX, paddingY);
		tv.setText("添加分组");
		tv.setTextColor(AppUtils.getColor(R.color._a8a8a8));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_add_fenzu, 0, 0, 0);
		tv.setCompoundDrawablePadding(paddingX);
		
		headView.addView(tv);
		
		headView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {		
				dialog = SetPriceDialog.show(ContactsGroupActivity.this, "", "", new ResultCallback(){
					@Override
					public void onResult(Object... objects) {
						String s = (String) objects[0]; 	
						addContactsGroup(s);
					}});
			}
		});
		
		return headView;
	}
	
	/**
	 * Reorders only the local list, taking the item at from and inserting it at to, so dragging
	 * from 0 to 2 puts the first group third; the order reaches the server only through
	 * sortContactsGroup.
	 */
	private DropListener onDrop = new DropListener() {
		@Override
		public void drop(int from, int to) {
			JSONObject item = mAdapter.getItem(from);
			mAdapter.notifyDataSetChanged();
			mAdapter.delete(from);
			mAdapter.addItem(to, item);
		}
	};

	/**
	 * Sends friendid with AppConfig.selectedIndex; on success it marks the shared friend info as a
	 * friend, shows a toast and closes the screen.
	 */
	private synchronized void addFrends(){
		loading.showLoading(this);   
        ApiRequests2.addPatientAuthority(this,-1, AppConfig.selectedIndex, friendid, 0, -1, new LoginCallback(this){
			@Override
			public void onSuccess(Response response, JSONObject obj) {
				super.onSuccess(response, obj);
				int resCode = obj.optInt("resCode");
				if (resCode == 0) { 	
					try {
						// If this put throws, the exception is printed and the toast and finish
						// are skipped.
						AccountCleaner.friendInfo.put("friendFlag",1);
						AppUtils.showToast("添加成功");
						finish();	
					} catch (Exception e) {
						e.printStackTrace();
					}									
				} else { 
					handleStatus(resCode, obj.optString("resMsg"));
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) {
					loading.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * 
	 *Description: 医生：修改患者所在的组id
	 * @param id  需要移进来的组id
	 * @param p  选中分组在列表中的位置
	 */
	private synchronized void updatePatientGroup(final int id, final int p) {		
		// Both branches move the record from userGroupId to id and differ only in the endpoint,
		// which groupMode chooses.
		loading.showLoading(this);		
		if (groupMode==3) {
			ApiRequests.updateDoctorGroup(this, userGroupId, id, new LoginCallback(this) {
				@Override
				public void onSuccess(Response response, JSONObject obj) {
					super.onSuccess(response, obj);
					int resCode = obj.optInt("resCode");
					if (resCode == 0) {
						// On success the tapped group is highlighted and its id and name stored,
						// so finish() returns them and another tap on the same group is ignored.
						mAdapter.setGroupId(id);//定位到选中分组
						JSONObject jsonObj = mAdapter.getItem(p);
						oldGroupId = jsonObj.optInt("id");
						nowGruopName = jsonObj.optString("name");
						mAdapter.notifyDataSetChanged();
					} else {
						handleStatus(resCode, obj.optString("resMsg"));
					}
				}
	
				@Override
				public void onFinish() {
					super.onFinish();
					if (loading != null) {
						loading.dismiss();                                                                                         
					}           
				}       
			});
		} else {
			ApiRequests.updateAuthorityGroup(this, userGroupId, id, groupMode==4?0:1, new LoginCallback(this) {
				@Override
				public void onSuccess(Response response, JSONObject obj) {
					super.onSuccess(response, obj);
					int resCode = obj.optInt("resCode");
					if (resCode == 0) {
						mAdapter.setGroupId(id);//定位到选中分组
						JSONObject jsonObj = mAdapter.getItem(p);
						oldGroupId = jsonObj.optInt("id");
						nowGruopName = jsonObj.optString("name");
						mAdapter.notifyDataSetChanged();
					} else {
						handleStatus(resCode, obj.optString("resMsg"));
					}
				}
	
				@Override
				public void onFinish() {
					super.onFinish();
					if (loading != null) {
						loading.dismiss();                                                                                         
					}           
				}       
			});
		}		
	}
		
	/**
	 * 排序分组
	 */
	private synchronized void sortContactsGroup() {
		// Sends the group ids in the order currently shown, so groups A(5), B(9) dragged to B, A
		// send [9, 5]; an empty or null list sends nothing.
		ArrayList<JSONObject> list = mAdapter.getList();
				
		if (list == null || list.isEmpty()) {
			return;
		}
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			ids.add(list.get(i).optInt("id"));
		}
		
		loading.showLoading(this);
		ApiRequests.updateGroupSort(this, ids, new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject obj) {
				super.onSuccess(response, obj);
				int resCode = obj.optInt("resCode");
				if (resCode == 0) {
					// On success the screen closes and the flag makes finish() report the change.
					change = true;
					finish();					
				} else { 
					handleStatus(resCode, obj.optString("resMsg"));
				}
			}
			
			

			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) {
					loading.dismiss();                                                                                         
				}           
			}       
		});
	}
	
	/**
	 * 添加分组
	 * 
	 * @param groupName
	 */
	private synchronized void addContactsGroup(String groupName) {
		loading.showLoading(this);		
		// Modes 2 and 3 send selectedPosition; every other mode sends selectedIndex.
		int selectedIndex = AppConfig.selectedIndex;
		if (groupMode==3||groupMode==2) {
			selectedIndex = AppConfig.selectedPosition;
		}
		ApiRequests.addGroup(this, selectedIndex, groupMode,groupName, new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject obj) {
				super.onSuccess(response, obj);				
				int resCode = obj.optInt("resCode");
				if (resCode == 0) {		
					change = true;
					try {
						// The response object itself is appended as the new row.
						mAdapter.addItem(obj);
						mAdapter.notifyDataSetChanged();
						// The dialog closes only on success, so after a failure the typed name is
						// still there.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}									
				} else { 
					handleStatus(resCode, obj.optString("resMsg"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) {
					loading.dismiss();                                                                                         
				}           
			}       
		});
	}
	
	/**
	 * 修改分组
	 */
	private synchronized void updateContactsGroup(final JSONObject group,final int position,final String groupName) {
		loading.showLoading(this);
		ApiRequests.updateGroupName(this, group.optInt("id"), groupName, new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject obj) {
				super.onSuccess(response, obj);				
				int resCode = obj.optInt("resCode");
				if (resCode == 0) {
					change = true;
					try {
						// Edits the JSONObject held by the adapter in place, so the refresh
						// redraws the renamed row.
						group.put("name", groupName);
						mAdapter.notifyDataSetChanged();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}		 							
				} else { 
					handleStatus(resCode, obj.optString("resMsg"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) {
					loading.dismiss();                                                                                         
				}           
			}       
		});				
	}
	
	/**
	 * 删除分组
	 */
	public synchronized void delContactsGroup(final int position){		
		loading.showLoading(this);						
		// The group id is read when the request is sent; on success the row at the same position
		// is removed.
		JSONObject jsonObj = mAdapter.getItem(position);
		ApiRequests.deleteGroup(this, jsonObj.optInt("id"), new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject obj) {
				super.onSuccess(response, obj);				
				int resCode = obj.optInt("resCode");
				if (resCode == 0) {	
					change = true;
					mAdapter.delete(position);				
				} else { 
					handleStatus(resCode, obj.optString("resMsg"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) {
					loading.dismiss();                                                                                         
				}           
			}       
		});
	}
		
	@Override
	protected void loadData(boolean b) {
	   	// The argument is unused; each call replaces the whole list.
	   	loading.showLoading(this); 	    	
		int selectedIndex = AppConfig.selectedIndex;
		if (groupMode==3||groupMode==2) {
			selectedIndex = AppConfig.selectedPosition;
		}
        ApiRequests.findGroup(this, selectedIndex, groupMode, new LoginCallback(this){
			@Override
			public void onSuccess(Response response, JSONObject obj) {
				super.onSuccess(response, obj);
				int resCode = obj.optInt("resCode");
				if (resCode == 0) {  
					
					ArrayList<JSONObject> list = new ArrayList<JSONObject>();		    		
		    		JSONArray jsonArr = obj.optJSONArray("pgResultList");
		    		
		    		// A missing pgResultList gives an empty list rather than keeping the old rows.
		    		if (jsonArr != null) {
		    			JSONObject jsonObj = null;
		    			for (int i = 0; i < jsonArr.length(); i++) {
		    				jsonObj = jsonArr.optJSONObject(i);		    				
		    				list.add(jsonObj); 
		    			}
		    		} 
		    		mAdapter.setList(list);		  							
				} else {
					handleStatus(resCode, obj.optString("resMsg"));
				}
			}
			
			
			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) {
					loading.dismiss();                                                                                         
				}           
			}       
		}); 
	}
	
	@Override
	public void finish() {
		// A plain result code 2 means groups changed; in move mode with a stored name and a
		// positive id, the second setResult replaces it with an intent carrying groupName and
		// groupId.
		if (change) {
			setResult(2);
		}
		//上级页面移动个人病历才传搜索分组的ID
		if (groupMove&&!ValidateUtils.isEmpty(nowGruopName)&&oldGroupId>0) {			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("groupName", nowGruopName);
			resultIntent.putExtra("groupId", oldGroupId);			
			setResult(2, resultIntent);
		}	
		
		super.finish();
	}
}
