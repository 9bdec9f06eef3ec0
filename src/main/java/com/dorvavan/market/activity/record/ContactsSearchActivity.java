/*
 * Searches contacts held in memory in ContactsCache.contacts, with no network call. A keyword sent
 * from the keyboard's send action is stored and passed to loadData, which keeps entries whose
 * remark, user name or nickname contains it and gives them to the adapter. Tapping a result opens
 * ContactsDetailActivity and closes this screen. onDestroy clears the cache, so it must be filled
 * again before the next search screen opens.
 */
package com.dorvavan.market.activity.record;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.adapter.ContactsSearchAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.ContactsCache;
import unnamed.ValidateUtils;

public class ContactsSearchActivity extends PullViewBaseActivity {
	private EditText keywordEt;
	private ContactsSearchAdapter mAdapter;
	
	private int[] ids = {R.id.search_keyword_clear_iv, R.id.right_tv};
	
	/**
	 * The last keyword searched; sending the same keyword again does not reload.
	 */
	private String keyword = "";
	private int groupMode = -1;
	
	/*******ClickListener*******/
	private OnClickListener viewOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
			if (ClickGuard.isClickAllowed()) {
				switch (view.getId()) {
				case R.id.search_keyword_clear_iv:
					// Clearing resets the keyword but does not reload, so the old results stay
					// until the next search.
					keywordEt.setText("");
					keyword = "";

					keywordEt.clearFocus();
					hideSoftKeyboard();
					break;
				case R.id.right_tv:
					finish();
					break;
				default:
					break;
				}
			}				
		}
	};
	
	@Override
	protected void initDone() {
		Intent inIntent = getIntent();
		groupMode = inIntent.getIntExtra("groupMode", 4);
		mPullToRefreshListView.setPullRefreshEnabled(false);
		empty = (TextView)this.findViewById(R.id.empty_tv);
		mListView.setDivider(new ColorDrawable(AppUtils.getColor(R.color._e0e0e0)));
		mListView.setDividerHeight(1);		
		// The header spacer holds position 0, which is why item clicks read position-1.
		mListView.addHeaderView(AppUtils.createSpacer(this), null, false);
		mListView.addFooterView(AppUtils.createSpacer(this), null, false);
		mAdapter = new ContactsSearchAdapter(this,this);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				JSONObject jsonObject = mAdapter.getItem(position-1);  
				
				Intent intent = new Intent(ContactsSearchActivity.this, ContactsDetailActivity.class);	
				intent.putExtra("groupId", jsonObject.optInt("patientGroupId"));	
				// A contact with no user object is sent with patientId 0.
				intent.putExtra("patientId", jsonObject.optJSONObject("user") == null ? 0 : jsonObject.optJSONObject("user").optInt("id"));
				intent.putExtra("groupName", jsonObject.optString("groupName"));
				intent.putExtra("json", jsonObject.toString());	
				intent.putExtra("groupMode", groupMode);					
				// The search screen finishes right after starting the detail screen, so the detail
				// screen takes its place.
				startActivityForResult(intent,1);
				finish();
			}							
		});
		
		keywordEt = (EditText)this.findViewById(R.id.search_keyword_et);
		keywordEt.clearFocus();
		keywordEt.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				// Only the send action runs a search, yet every editor action is consumed by
				// returning true.
				if (actionId == EditorInfo.IME_ACTION_SEND){
					String key = keywordEt.getText().toString().trim();
					// An empty keyword or the one already shown skips the search; the keyboard is
					// hidden either way.
					if (!ValidateUtils.isEmpty(key) && !key.equals(keyword)) {
						keyword = key;
						loadData(true);
					}
					
					hideSoftKeyboard();
				}
				return true;
			}});
		
		for (int item : ids) {
			findViewById(item).setOnClickListener(viewOnClickListener);			
		}
	}	
	
	@Override
	protected int getViewResource(){
		return R.layout.act_contacts_search;
	}
	
	@Override
	protected int getPullViewId(){
		return R.id.common_list_plv;
	}
	
	/**
	 * 根据关键字搜索
	 * */
	@Override
	protected void loadData(boolean initView)  {	
		// With no cache the adapter keeps whatever it shows.
		if (ContactsCache.contacts != null) {
			ArrayList<JSONObject> matches = new ArrayList<JSONObject>();
			for (int i = 0; i < ContactsCache.contacts.size(); i++) {
				JSONObject jsonObject = ContactsCache.contacts.get(i);

				JSONObject user = jsonObject.optJSONObject("user");
				// A missing user counts as empty, so only the remark can match.
				if (user == null) user = new JSONObject();
				String remark = jsonObject.optString("remark");
				String name = user.optString("name");
				String nickName = user.optString("nickName");

				boolean find = false;
				// The match is a case-sensitive substring test, so "Li" matches "Lily" but not
				// "lily"; the first non-empty field that contains the keyword adds the contact
				// once.
				if (!ValidateUtils.isEmpty(remark) && remark.contains(keyword)) {
					find = true;
				} else if (!ValidateUtils.isEmpty(name) && name.contains(keyword)) {
					find = true;
				} else if (!ValidateUtils.isEmpty(nickName) && nickName.contains(keyword)) {
					find = true;
				}

				if (find) {
					matches.add(jsonObject);
				}
			}

			mAdapter.setList(matches);
		}
	}	
	
	@Override  
	protected void onDestroy() {
		super.onDestroy();
		// Drops the cached contacts when this screen is destroyed.
		ContactsCache.contacts = null;
	}
}
