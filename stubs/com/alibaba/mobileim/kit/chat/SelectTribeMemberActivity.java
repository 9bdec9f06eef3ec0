// Stands in for the IM library's SelectTribeMemberActivity (outside code that can't be had).
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a member of a tribe (the "tribeId" extra) to @-mention: those this device keeps, else the
 * server's list. The result carries the member's "userId" and "nick".
 */
public class SelectTribeMemberActivity extends Activity {

	private final List<YWTribeMember> members = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YWTribeMember member = members.get(position);
				Intent data = new Intent();
				data.putExtra("userId", member.getUid());
				data.putExtra("nick", member.getTribeNick());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(list);

		final ITribeManager tribeManager = WXAPI.getInstance().getWXTribeManger();
		final long tribeId = getIntent().getLongExtra("tribeId", 0);
		if (tribeManager != null) {
			tribeManager.getLocalMembers(tribeId, new IWxCallback() {
				private boolean fetched;

				@Override
				public void onSuccess(Object... result) {
					if (result != null && result.length > 0 && result[0] instanceof List) {
						final List<?> loaded = (List<?>) result[0];
						if (loaded.isEmpty() && !fetched) {
							fetched = true;
							tribeManager.getMembers(tribeId, this);
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								show(loaded);
							}
						});
					}
				}

				@Override
				public void onError(int code, String info) {
				}

				@Override
				public void onProgress(int progress) {
				}
			});
		}
	}

	private void show(List<?> loaded) {
		members.clear();
		adapter.clear();
		for (Object item : loaded) {
			if (item instanceof YWTribeMember) {
				YWTribeMember member = (YWTribeMember) item;
				members.add(member);
				adapter.add(member.getTribeNick() == null || member.getTribeNick().isEmpty() ? member.getUid()
						: member.getTribeNick());
			}
		}
	}
}
