/*
 * Loads a tribe chat's @-messages (those carrying an at flag) by mixing local reads from the
 * parent loader with one-week cloud queries, and stores what the cloud returns. Each
 * getCloudAtMessages call posts its work to the work handler, bumps the shared request sequence
 * and usually arms a 10-second timeout on the main handler. Then, by cloud config and mode, it
 * reads local edge messages, queries the cloud through queryMessages, or does both. QueryCallback
 * saves cloud results through saveMessages and collectAtMessages, then checkMsgsRead asks the
 * server for read state, and ReadStatusCallback writes it to the database and hands the list to
 * the caller on the main thread. Responses whose captured sequence no longer matches the static
 * requestSeq are dropped. The static checkMsgsRead does nothing until some instance has been
 * constructed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.cloud.AutoCloudChatNotify;
import com.alibaba.mobileim.lib.presenter.cloud.CloudRequestAction;
import com.alibaba.mobileim.lib.presenter.cloud.callback.ICloudAtMessageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.taobao.statistic.TBS;

/**
 * Keeps paging state (cursorTime, pendingMessages, hasPendingFetch, pendingCallback) that both the
 * work-handler thread and the main thread read and write.
 */
public class CloudAtMessageManager extends ConversationMessageLoader implements ICloudAtMessageManager {

	public final static String TAG4 = CloudAtMessageManager.class.getSimpleName()+"@tribe";
	/**
	 * Shared by all instances. Every new request or timeout increments it, and each async result
	 * compares the value it captured, so only the newest request's result reaches a caller.
	 */
	private static int requestSeq = 0;
	/**
	 * Paging anchor in seconds: server time divided by 1000, a message time, or the last local
	 * send time.
	 */
	private long cursorTime;
	/**
	 * Cloud queries run only while this is false, together with cloudEnabled being true; otherwise
	 * every entry point falls back to a local read.
	 */
	private boolean isLoading = false;
	private boolean cloudEnabled = true;
	/**
	 * Runs request logic and result handling off the main thread; mainHandler owns the timeout and
	 * caller callbacks.
	 */
	private Handler workHandler = WxThreadHandler.getInstance().getHandler();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single reusable timeout; scheduleTimeout removes any earlier posting before arming it
	 * again, so at most one is pending.
	 */
	private TimeoutRunnable timeoutRunnable = new TimeoutRunnable();

	/**
	 * Session key sent with each cloud query; QueryCallback replaces it only when a response
	 * brings messages.
	 */
	private String cloudSessionId = null;

	/**
	 * Local results held while a cloud query fills the rest of the page; QueryCallback puts them
	 * in front of the cloud results and then clears this field.
	 */
	private List<Message> pendingMessages;

	/**
	 * Set when a cloud query is a top-up, so QueryCallback takes the merge branch even when the
	 * local read returned null.
	 */
	private boolean hasPendingFetch = false;

	private List<YWMessage> pendingYwMessages = new ArrayList<YWMessage>();

	/**
	 * Callback the timeout fallback (LoadMessagesTask) delivers to; only the two overloads that
	 * take a mode set it.
	 */
	private IWxCallback pendingCallback;

	private int pageSize;

	private ImageMessageFactory converter;

	private long earliestTime = 0;//最早的漫游记录时间

	/**
	 * Base for the elapsed-time value reported by QueryCallback's statistics events.
	 */
	private long requestStartTime = 0;

	/**
	 * These static copies are overwritten by each new instance; the static read-status code
	 * (checkMsgsRead, ReadStatusCallback) depends on them.
	 */
	private static long tribeId;
	private static AccountInfo account;
	private static Context appContext;
	private static String currentLid;

	public CloudAtMessageManager(Context context, AccountSession wxContext, 
			String conversationId, YWConversationType conversatinoType, long mTribeId,int pageSize) {
		super(context, wxContext, conversationId, conversatinoType, mTribeId);

		// For tribe conversations the inherited time field carries the tribe id, and the static
		// tribeId below copies it.
		if(conversationType==YWConversationType.Tribe || conversationType == YWConversationType.HJTribe ){
			this.time = mTribeId;
		}
		this.converter = new ImageMessageFactory(context, wxContext.getLid());
		this.pageSize = pageSize;
		resetStartTime();
		this.tribeId = this.time;
		this.account = this.wxContext;
		this.appContext = context;
		this.currentLid = wxContext.getLid();
	}

	@Override
	public List<Message> loadMessages(int pageSize) {
		return super.loadRecentMessages(pageSize);
	}

	@Override
	protected String resolveAuthorName(String authorId, String defaultVal) {
		return super.resolveAuthorName(authorId, defaultVal);
	}

	/**
	 * Always returns null, so this loader gives no page of messages older than a given time.
	 */
	@Override
	protected List<Message> loadMessagesBefore(long time, List<Message> mLoadedMsgList, int pageSize) {
		return null;
	}

	@Override
	protected List<Message> loadEdgeMessages(IWxCallback wxCallback, List<YWMessage> list, int pageSize) {
		List<Message> messages = super.loadEdgeMessages(wxCallback, list, pageSize);
		// Local results are in, so the pending timeout is cancelled before it can start
		// LoadMessagesTask and deliver a second time.
		mainHandler.removeCallbacks(timeoutRunnable);
		return messages;
	}

	@Override
	protected List<Message> loadEdgeMessagesInRange(IWxCallback wxCallback, List<YWMessage> list, int direction, int pageSize) {
		List<Message> messages = super.loadEdgeMessagesInRange(wxCallback, list, direction, pageSize);
		mainHandler.removeCallbacks(timeoutRunnable);
		return messages;
	}

	@Override
	protected void updateMessageRecord(Message message) {
		super.updateMessageRecord(message);
	}

	@Override
	public void clearCache() {
		super.clearCache();
	}

	/**
	 * Timeout fallback: after 10 seconds with no cloud answer, this re-reads local edge messages
	 * for pendingCallback on a background thread.
	 */
	class LoadMessagesTask extends AsyncTask<Void, Void, List<Message>> {

		private int seq = 0;
		private long startTime = 0;

		public LoadMessagesTask(int seq, long startTime){
			this.seq = seq;
			this.startTime = startTime;
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			// A nonzero start time replaces the cursor; the first local message's time then
			// overrides it when the read returns anything.
			if(startTime!=0){
				cursorTime = startTime;
			}
			List<Message> locals = null;
			if (pendingCallback != null) {				
				locals = loadEdgeMessages(pendingCallback, pendingYwMessages, pageSize);
				if(locals != null && !locals.isEmpty()){
					cursorTime  =  locals.get(0).getTime();
				}
			}

			return locals;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			deliverResult(result);
		}

		/**
		 * Example: a request bumps the sequence to 4 and arms TimeoutAction(4). After 10 silent
		 * seconds doAction bumps it to 5 and starts this task with 5. The task delivers and bumps
		 * to 6, so a late QueryCallback holding 4 is ignored.
		 */
		protected void deliverResult(List<Message> ret) {
			if(seq == getRequestSeq()){
				if(ret!=null){
					if (pendingCallback != null) {
						pendingCallback.onSuccess(ret);
					}
					bumpRequestSeq();
				}
			}
			super.onPostExecute(ret);
		}
	}

	/**
	 * This method and the two that follow do nothing in this class.
	 */
	@Override
	public void setCloudState(boolean enable, IWxCallback callback) {
	}

	@Override
	public void setCloudPassword(String password, IWxCallback callback) {
	}

	@Override
	public void getCloudMessages(IWxCallback callback,
			AutoCloudChatNotify notify, List<YWMessage> messages,
			boolean hasSuccessBatch, String nextKey,
			boolean isImportNewUser, boolean isOpeningChat, boolean hasFirstPull,
			boolean isLocalNextPull) {  
	}

	/**
	 * When paramBoolean1 is false the request always goes to the cloud from current server time
	 * and arms no timeout. Otherwise the cloud config, cloudEnabled, isLoading, pageSize and
	 * saveForLoadMore choose between a local read and a cloud query.
	 */
	@Override
	public void getCloudAtMessages(final IWxCallback messageCallback, AutoCloudChatNotify notify, 
			final List<YWMessage> messages, boolean hasSuccessBatch, 
			String sessionId, final int pageSize,
			final boolean paramBoolean1, final boolean saveForLoadMore, 
			final boolean isLocalNextPull) {
		cloudSessionId = sessionId;
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				cursorTime = 0L;
				if (paramBoolean1) {
					bumpRequestSeq();
					// The timeout is armed with the sequence just bumped, so it fires its fallback
					// only if no newer request starts within 10 seconds.
					scheduleTimeout(false, new TimeoutAction(getRequestSeq(),0));
				
					if(AppContext.getInstance().getCloudConfig().isCloudDisabled()){
						if(!saveForLoadMore) {
							cursorTime = 0;
						}
						loadEdgeMessages(messageCallback, messages, CloudAtMessageManager.this.pageSize);
					} else if (cloudEnabled && !isLoading) {
						// The pageSize argument only picks the branch; every read and query below
						// uses the instance's pageSize field.
						if(pageSize==0){
							if(!saveForLoadMore) {
								cursorTime = 0;
							}
							loadEdgeMessages(messageCallback, messages, CloudAtMessageManager.this.pageSize);
							
						} else {
							if(saveForLoadMore) {
								cursorTime = getLastSendTime();
								// Queries from the cursor back one week (604800 seconds): a cursor
								// of 1,000,000 gives the window 1,000,000 down to 395,200.
								queryMessages(cursorTime, cursorTime - 7*24*60*60, messageCallback, CloudAtMessageManager.this.pageSize);
							} else {
								if(isLocalNextPull) { 
									getLastSendTime();
									// Server time is in milliseconds; dividing by 1000 gives the
									// seconds that the cloud window uses.
									cursorTime = session.getServerTime() / 1000;
									queryMessages(cursorTime, cursorTime - 7*24*60*60, messageCallback, CloudAtMessageManager.this.pageSize);

								} else {
									cursorTime = session.getServerTime() / 1000;
									loadEdgeMessages(messageCallback, messages, CloudAtMessageManager.this.pageSize);
								}
							}
						}

					} else {
						if(!saveForLoadMore) {
							cursorTime = 0;
						}
						loadEdgeMessages(messageCallback, messages, CloudAtMessageManager.this.pageSize);
					}
				} else {
					getLastSendTime();
					cursorTime = session.getServerTime() / 1000;
					// No timeout is armed on this path; the bump still makes any older outstanding
					// response stale.
					bumpRequestSeq();
					queryMessages(cursorTime, cursorTime - 7*24*60*60, messageCallback, CloudAtMessageManager.this.pageSize);
				}
			}
		});
	}

	/**
	 * Mode 0 reads locally only. With paramBoolean1 set, paging continues in the cloud from the
	 * last given message. Otherwise a local read runs first and the cloud fills whatever the page
	 * still lacks.
	 */
	@Override
	public void getCloudAtMessages(final IWxCallback callback,
			final List<YWMessage> messages, String sessionId, final int mode,
			final boolean paramBoolean1, final int pageSize) {

		cloudSessionId = sessionId;	
		pendingCallback = callback;

		workHandler.post(new Runnable() {
			@Override
			public void run() {				
				cursorTime = 0L;
				bumpRequestSeq();
				scheduleTimeout(false, new TimeoutAction(getRequestSeq(),0));
			
				if(AppContext.getInstance().getCloudConfig().isCloudDisabled()){
					loadEdgeMessages(callback, messages, pageSize);
				}else if (cloudEnabled && !isLoading) {
					if(mode == 0){
						loadEdgeMessages(callback, messages, pageSize);

					}else{
						if(paramBoolean1) {
							getLastSendTime();
							// Cloud paging starts at the last element of messages, so messages
							// must be non-empty here.
							cursorTime = messages.get(messages.size()-1).getTime();
							queryMessages(cursorTime, cursorTime-7*24*60*60, callback, pageSize);
						} else {								
							pendingMessages = loadEdgeMessages(callback, messages, pageSize);

							// Example: pageSize 20 with 12 local results asks the cloud for 8
							// more; a null local result asks for all 20.
							if(pendingMessages == null || pendingMessages.size() < pageSize){
								int left = 0;
								// With messages present, the cloud window starts at the last given
								// message's time; otherwise it starts at current server time.
								if(!messages.isEmpty() && messages.get(messages.size()-1) != null){
									cursorTime = messages.get(messages.size()-1).getTime();
								}else{
									cursorTime = session.getServerTime() / 1000;
								}
							
								if(pendingMessages == null){
									left = pageSize;
								}else{
									left = pageSize - pendingMessages.size();
								}
								hasPendingFetch = true;
								queryMessages(cursorTime, cursorTime-7*24*60*60, callback, left);

							}

						}
					}
				} else {
					loadEdgeMessages(callback, messages, pageSize);

				}
			}
		});		
	}

	/**
	 * Same flow as the overload above, but local reads go through loadEdgeMessagesInRange, filtered
	 * by direction.
	 */
	@Override
	public void getCloudAtMessages(final IWxCallback callback,
			final List<YWMessage> messages, String sessionId, final int mode,
			final boolean paramBoolean1, final int pageSize, final int direction) {

		// Stores the same shared state as the overload above before posting, so the timeout
		// fallback can use pendingCallback.
		cloudSessionId = sessionId;		
		pendingCallback = callback;

		workHandler.post(new Runnable() {		
			@Override
			public void run() {
				cursorTime = 0;
				bumpRequestSeq();
				scheduleTimeout(false, new TimeoutAction(getRequestSeq(),0));
			
				if(AppContext.getInstance().getCloudConfig().isCloudDisabled()) {
					loadEdgeMessagesInRange(callback, messages, direction, pageSize);

				} else if(cloudEnabled && !isLoading) {
					if(mode == 0) {
						loadEdgeMessagesInRange(callback, messages, direction, pageSize);
					} else { 
						if(paramBoolean1) {
							getLastSendTime();
							// Same precondition as the overload above: messages must be non-empty
							// on this path.
							cursorTime = messages.get(messages.size()-1).getTime();
							queryMessages(cursorTime, cursorTime - 7*24*60*60, callback, pageSize);
						} else {
							pendingMessages = loadEdgeMessagesInRange(callback, messages, direction, pageSize);

							if(pendingMessages == null || pendingMessages.size() < pageSize){
								int left = 0;
								if(!messages.isEmpty() && messages.get(messages.size()-1) != null){
									cursorTime = messages.get(messages.size()-1).getTime();
								}else{
									cursorTime = session.getServerTime() / 1000;
								}
								
								if(pendingMessages == null){
									left = pageSize;
								}else{
									left = pageSize - pendingMessages.size();
								}
								hasPendingFetch = true;
								queryMessages(cursorTime, cursorTime-7*24*60*60, callback, left);
							}
							
						}
					}
				} else {
					loadEdgeMessagesInRange(callback, messages, direction, pageSize);
				}
			}
		});
	}

	/**
	 * 查询云端@消息，结果交给QueryCallback处理
	 */
	private void queryMessages(final long startTime, final long endTime,
			final IWxCallback callback, final int pageSize) {
		// Captures the sequence at call time. The start time is the newer bound and the end time
		// the older one.
		CloudHttpClient.getInstance().syncTribeAtMessages(wxContext, this.time, 
				startTime, endTime, pageSize, cloudSessionId, false, 
				new QueryCallback(callback, getRequestSeq(), startTime, endTime));
	}		

	/**
	 * Does nothing in this class.
	 */
	@Override
	public void cancelLoadMessage(String param, Object obj,
			AutoCloudChatNotify notify, IWxCallback callback) {
		

	}

	/**
	 * Runs on the main thread through TimeoutRunnable when a request has had no response within 10
	 * seconds.
	 */
	class TimeoutAction implements CloudRequestAction {

		private int seq = 0;
		private long startTime = 0;

		public TimeoutAction(int seq,long starTime) {
			this.seq = seq;

			this.startTime = starTime;
		}

		@Override
		public void doAction() {			
			// Acts only if no newer request has begun; the bump then makes the slow cloud response
			// stale.
			if (seq == getRequestSeq()) {
				bumpRequestSeq();
				if(IMChannel.a_3){
					Logger.d(TAG4, "TimeOutAction");
				}
				final LoadMessagesTask getTask = new LoadMessagesTask(getRequestSeq(), startTime);
				getTask.execute();
			}
		}
	}

	/**
	 * Holds at most one action and clears it after running, so a run with no new setAction does
	 * nothing.
	 */
	class TimeoutRunnable implements Runnable{

		private TimeoutAction action;

		private TimeoutRunnable() {
		}

		@Override
		public void run() {
			if(action != null){
				action.doAction();
			}
			action = null;
		}

		public void setAction(TimeoutAction action){
			this.action = action;
		}

	}

	/**
	 * Only logs; no state is released.
	 */
	@Override
	public void recycleManager() {
		Logger.d(TAG4, "recycleManager, mPNotify = null");
	}

	/**
	 * Builds the request from the session key, current server seconds and a token made from the
	 * account's cloud token. If token generation throws, the error is logged and the request is
	 * still sent.
	 */
	@Override
	public void getCloudState(final IWxCallback callback) {
		PasswordParams params = new PasswordParams();
		String uidorcid = getSessionKey();
		long now = wxContext.getServerTime() / 1000;
		params.setActor(uidorcid);
		params.setNow(now);
		try {
			params.generateToken(wxContext.getEgoAccount().getCloudToken(),now,uidorcid);
			params.setKey(wxContext.getEgoAccount().getCloudUniqKey());
		} catch (Exception e) {
			Logger.e("WxException", e.getMessage(), e);
		}

		CloudRequestSender.sendRequest(wxContext, new IWxCallback(){
			@Override
			public void onSuccess(Object... result) {

				// The first result is expected to be a JSON string; only code 0 leads to the
				// caller's onSuccess, with the stat string from its result object.
				String resultsJSON = (String) result[0];
				try {
					JSONObject jo = new JSONObject(resultsJSON);
					if (jo != null ) {
						int code = jo.getInt("code");
						// Only code 0 reaches onSuccess. Other codes and unparsable JSON reach
						// onError.
						if(code == 0){
							JSONObject statJsonObject = jo.getJSONObject("result");
							String stat = statJsonObject.getString("stat");
							callback.onSuccess(stat);
						} else {
							callback.onError(code, resultsJSON);
						}
					}
				} catch (JSONException e) {
					callback.onError(0, e.getMessage());
				}

			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
				callback.onError(code, info);
			}

		}, 0x2002, params.toJsonString());

	}

	/**
	 * Stores cloud items twice over: at-flagged ones into the @-message table through
	 * collectAtMessages, and all items through CloudMessageManager.syncMessages.
	 */
	public void saveMessages(List<IMsg> messageItems, String userId) {
		//从云端拉取消息之后保存到本地
		List<Message> msgList = new ArrayList<Message>();
		if (messageItems != null && messageItems.size() > 0) {
			for (IMsg msgItem : messageItems) {
				Message msg = converter.convertMsg(msgItem, null);
				if (msg != null) {
					msgList.add(msg);
				}
			}
		}

		// Passing true skips the read-status check inside collectAtMessages, because QueryCallback
		// runs its own check with the caller's callback.
		collectAtMessages(messageItems, context, userId, lid, true);

		CloudMessageManager.syncMessages(messageItems, context, userId, lid, false);
	}

	/**
	 * 保存@消息
	 */
	public static List<Message> collectAtMessages(List<IMsg> messageItems, Context context,String userId,String lid,boolean saveForUpdateInNeed) {

		// convertMessages drops null and unconvertible items and keeps one message per msgId plus
		// conversation id.
		List<Message> msgList = convertMessages(messageItems,context,lid,userId);

		if (msgList != null && msgList.size()>0) {
			// Builds one group per message, msgId AND conversationId AND senderId, joined by OR.
			// SQL gives AND precedence over OR, so each group matches as a unit without
			// parentheses.
			StringBuilder selection = new StringBuilder();
			for (int i = 0; i < msgList.size(); i++) {
				long msgId = msgList.get(i).getMsgId();
				String senderId = msgList.get(i).getAuthorId();
				msgList.get(i).setConversationId(userId);
				msgList.get(i).setHasSend(YWMessageType.SendState.received);
				String conversationId = msgList.get(i).getConversationId();
				// Messages with no sender, no conversation id or msgId 0 stay out of the query, so
				// they are never found as existing and remain queued for insertion.
				if (!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(conversationId) && msgId != 0) {
					if (selection.length() == 0) {
						selection.append("msgId").append("=")
						.append(msgId).append(" and ").append("conversationId").append("=")
						.append(DatabaseUtils.sqlEscapeString(conversationId)).append(" and ").append("senderId").append("=")
						.append(DatabaseUtils.sqlEscapeString(senderId));
					} else {
						selection.append(" or ").append("msgId").append("=")
						.append(msgId).append(" and ").append("conversationId").append("=")
						.append(DatabaseUtils.sqlEscapeString(conversationId)).append(" and ").append("senderId").append("=")
						.append(DatabaseUtils.sqlEscapeString(senderId));
					}
				}
			}

			// Keys are msgId, author id and conversation id joined as text, for example 12 + "u1"
			// + "c" gives "12u1c". The cursor loop builds the same key from stored rows.
			Map<String, Message> inputAtMsgMap = new LinkedHashMap<String, Message>(messageItems.size());
			Iterator<IMsg> it = messageItems.iterator();
			ImageMessageFactory converter = new ImageMessageFactory(context, lid);
			while(it.hasNext()){
				IMsg msgItem = it.next();
				if(msgItem != null) {
					Message msg = converter.convertMsg(msgItem, msgItem.getAuthorName());
					if (msg != null) {
						msg.setConversationId(userId);
						msg.setHasSend(YWMessageType.SendState.received);
						long msgId = msg.getMsgId();
						String conversationId = msg.getConversationId();
						inputAtMsgMap.put(msgId + msg.getAuthorId()+conversationId, msg);
					}
				}
			}
			Cursor cursor = null;
			try{
				cursor = ContactDbHelper.query(context,Constract.a.a,lid,null,selection.toString(),null, null);

				if(cursor != null && cursor.getCount() >0){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						//查询数据库中已存在的@消息的msgId等参数
						long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
						String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
						String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));

						//已经存在的直接从待入库队列中丢弃
						if (inputAtMsgMap.get(msgId+senderId +conversationId)!= null) {
							inputAtMsgMap.remove(msgId+senderId+conversationId);
						}

						cursor.moveToNext();
					}
				}
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			// Only messages with an at flag above zero are saved and returned.
			msgList = new ArrayList<Message>();
			for (Map.Entry<String, Message> entry : inputAtMsgMap.entrySet()) {				
				if(entry.getValue() != null){
					if (entry.getValue().getAtFlag() > 0) {
						msgList.add(entry.getValue());
					}
				}
				
			}
			saveAtMessages(context, msgList,saveForUpdateInNeed,lid);

			//消息入库之后去查询阅读位
			if(!saveForUpdateInNeed){
				List<IMsg> checkList = new ArrayList<IMsg>();
				if(msgList.size()>0) {
					checkList = new ArrayList<IMsg>(msgList);
				}
				checkMsgsRead(checkList, new ReadStatusCallback(checkList, 0, null));
			}
		}
		return msgList;
	}


	/**
	 * 数据库中保存@消息
	 * @param lid account
	 */
	private static void saveAtMessages(Context context,List<Message> atMsgs,boolean saveForUpdateInNeed,String lid){
		//数据库插入数据
		int size = atMsgs.size();
		if(size > 0 ){
			// The array matches the list size; slots for null messages or ones without an at flag
			// stay null.
			ContentValues[] atMsgValues = new ContentValues[size];
			for(int i = 0; i < size ; i++){
				Message msg = atMsgs.get(i);
				if(msg!=null && msg.getAtFlag()>0){
					msg.setCloud(true);
					atMsgValues[i] = msg.getAtMsgContentValues();
					atMsgValues[i].put("_sqlReplace", true);
				}
			}
			Logger.d(TAG4, "values length:"+atMsgValues.length);
			ContactDbHelper.bulkInsert(context, Constract.a.a, lid,atMsgValues);
		}
	}
	/**
	 * Updates rows by msgId alone. readState is 1 or 0, and read and unread counts come from
	 * whichever of the two message types the item is.
	 */
	private static void updateReadStatus(Context context,String lid,List<IMsg> msg){
		if (msg == null || msg.size() == 0) {
			return;
		}
		ContentValues values;
		for (IMsg imsg:msg){
			String[] where = {String.valueOf(imsg.getMsgId())};
			values = new ContentValues();
			values.put("readState", imsg.isAtMsgHasRead()?1:0);
			if(imsg instanceof MessageItem){
				values.put("readCount",((MessageItem) imsg).b());
				values.put("unReadCount",((MessageItem) imsg).c());
			}else if(imsg instanceof Message){
				values.put("readCount",((Message) imsg).getReadCount());
				values.put("unReadCount",((Message) imsg).getUnreadCount());
			}
			ContactDbHelper.update(context, Constract.a.a, lid,"msgId=?", where, values);
		}
	}

	/**
	 * Returns null for null input. A later duplicate key replaces the stored message but keeps the
	 * first one's position, because LinkedHashMap keeps insertion order on re-put.
	 */
	private static List<Message> convertMessages(List<IMsg> messageItems,
			Context context, String lid, String userId) {
		List<Message> msgList = null;
		if (messageItems != null) {
			ImageMessageFactory converter = new ImageMessageFactory(context, lid);
			Map<String, Message> inputAtMsgMap = new LinkedHashMap<String, Message>(messageItems.size());
			msgList = new ArrayList<Message>();
			for(IMsg msgItem: messageItems){
				if(msgItem != null) {
					Message msg = converter.convertMsg(msgItem, msgItem.getAuthorName());
					if (msg != null) {
						msg.setConversationId(userId);
						inputAtMsgMap.put(msg.getMsgId() + msg.getConversationId(), msg);
					}
				}
			}

			for (Map.Entry<String, Message> entry : inputAtMsgMap.entrySet()) {
				msgList.add(entry.getValue());

			}

		}
		return msgList;
	}

	/**
	 * Captures the sequence and time window of one cloud query; its work runs on the work handler,
	 * and its caller-facing results go to the main thread.
	 */
	class QueryCallback implements IWxCallback{

		private final IWxCallback callback;
		private int seq;		
		private long startTime;
		private long endTime;

		private QueryCallback(IWxCallback callback, int seq, long startTime, long endTime){
			this.callback = callback;
			this.seq = seq;	
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public void onSuccess(final Object... datas){
			TBS.Ext.commitEvent("Page_TribeChatAtMsgs",
					65122, false, null, "1",
					String.valueOf((SystemClock.elapsedRealtime() - requestStartTime)), null);

			// Any success cancels the timeout, even a stale one, before the sequence check below.
			mainHandler.removeCallbacks(timeoutRunnable);

			workHandler.post(new Runnable() {
				@Override
				public void run() {
					if(seq == getRequestSeq()){
						// A valid response holds two parts: the message list and the next session
						// id.
						if(datas != null && datas.length == 2){
							List<IMsg> messageItems = (List<IMsg>)datas[0];
							final String sessionId = (String)datas[1];

							if(messageItems != null && messageItems.size() > 0){
								cloudSessionId = sessionId;
								saveMessages(messageItems, conversationId);

								// Local messages go in front of the cloud ones: 12 pending plus 8
								// fetched give 20, with the local ones at indexes 0 to 11.
								if (pendingMessages != null || hasPendingFetch) {
									hasPendingFetch = false;
									List<IMsg> msgList = toMessageList(messageItems);
									if (pendingMessages != null) {
										msgList.addAll(0, pendingMessages);
									}
									pendingMessages = null;
									//回调回去并设置已读标志位
									if(msgList.size() == 0 && callback != null){
										callback.onSuccess(msgList);
									}
									checkMsgsRead(msgList, new ReadStatusCallback(msgList, seq, callback));
								} else {
									//回调回去并设置已读标志位
									checkMsgsRead(messageItems, new ReadStatusCallback(messageItems, seq, callback));
								}

							}else{
								// An empty list still leads to an empty success on the main
								// thread; a null list leads to no callback at all.
								if(messageItems != null){
									//加载到空的，仍然执行回调
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onSuccess(new ArrayList<Message>());
											}

										}
									});
								}

							}
						}else{
							// Any other data shape reports failure to the caller and logs it.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onError(0,"漫游消息失败");
									}
								}
							});

							onFetchFailed(0, startTime, endTime);
						}
					}
				}
			});

		}

		@Override
		public void onError(final int code, final String info){
			long now = SystemClock.elapsedRealtime();
			TBS.Ext.commitEvent("Page_TribeChat",
					65122, true, null, "0",
					String.valueOf((now- requestStartTime)), null);

			mainHandler.removeCallbacks(timeoutRunnable);
			if(callback!=null){
				callback.onError(0, "漫游消息失败");
			}
			workHandler.post(new Runnable() {

				@Override
				public void run() {	
					onFetchFailed(code, startTime, endTime);
				}
			});
		}

		@Override
		public void onProgress(int progress){

		}
	}

	private static synchronized int getRequestSeq(){
		return requestSeq;
	}

	private synchronized void bumpRequestSeq(){
		requestSeq++;
	}

	/**
	 * Only logs; every code falls to the empty default case.
	 */
	private synchronized void onFetchFailed(int code, long startTime, long endTime){
		if(IMChannel.a_3){
			Logger.d(TAG4, "漫游消息失败" +
					", retCode = " +code+
					", startTime = " +startTime+
					", endTime = " +endTime);
		}
		switch (code) {
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread so that cancelling, optionally bumping the sequence and re-arming
	 * the 10-second (10000 ms) timeout stay in order with TimeoutRunnable.
	 */
	private void scheduleTimeout(final boolean resetCounter,final TimeoutAction action){
		mainHandler.post(new Runnable() {
			@Override
			public void run() {	
				mainHandler.removeCallbacks(timeoutRunnable);
				if(resetCounter){
					bumpRequestSeq();
				}
				timeoutRunnable.setAction(action);
				mainHandler.postDelayed(timeoutRunnable,10000);
			}
		});
	}

	/**
	 * 消息列表已读状态回调
	 */
	static class ReadStatusCallback implements IWxCallback{
		private List<IMsg> messages;
		private IWxCallback callback;
		private int seq;
		public ReadStatusCallback(List<IMsg> list, int seq, IWxCallback callback) {
			messages = list;
			this.seq = seq;
			this.callback = callback;
		}
		@Override
		public void onSuccess(Object... result) {
			JSONArray resultArr = null;
			try {
				JSONObject json;
				json = new JSONObject(result[0].toString());
				Logger.d(TAG4, "result[0].toString():" + result[0].toString());
				Long msgid = 0l;
				boolean isHasRead = false;
				if (json.has("result")) {
					JSONObject resultObj = json.getJSONObject("result");
					if (resultObj.has("msgs")) {
						resultArr = resultObj.getJSONArray("msgs");
						for (int index = 0; index < resultArr.length(); index++) {
							JSONObject obj = resultArr.getJSONObject(index);
							for(IMsg message:messages){
								// Every message is checked against every response entry, so the
								// work is the number of messages times the number of entries.
								if(message.getDirection()==1){
									msgid = message.getMsgId();
									if (msgid == obj.getLong("uuid")) {
										if (obj.getInt("read") == 1) {
											isHasRead = true;
											message.setAtMsgHasRead(isHasRead);
										} else {
											isHasRead = false;
											message.setAtMsgHasRead(isHasRead);
										}
									}
								}else if(message.getDirection()==0){
									msgid = message.getMsgId();
									if(msgid == obj.getLong("uuid")){
										if(message instanceof MessageItem){
											((MessageItem)message).g(obj.getInt("read"));
											((MessageItem)message).h(obj.getInt("unread"));
										}
										if(message instanceof Message){
											((Message)message).setReadCount(obj.getInt("read"));
											((Message)message).setUnreadCount(obj.getInt("unread"));
										}
									}
								}
							}
						}
					}
				}
				//仅仅当从云端拉了漫游才更新阅读状态
				if(resultArr != null && resultArr.length()>0){
					updateReadStatus(appContext, currentLid, messages);
				}

				if(seq == getRequestSeq()){
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						@Override
						public void run() {
							if(callback!=null){
								callback.onSuccess(messages);
							}
						}
					});
					Logger.d(TAG4, "漫游消息成功回调执行:resultCallback.onSuccess(msgList)：");
				}
			} catch (JSONException e) {
				// A JSON parse failure delivers nothing to the callback.
				e.printStackTrace();
			}

		}

		@Override
		public void onProgress(int arg0) {

		}

		@Override
		public void onError(int arg0, String arg1) {
			// On a read-status error the caller still gets onSuccess with the messages unchanged.
			new Handler(Looper.getMainLooper())
			.post(new Runnable() {
				@Override
				public void run() {
					if(callback!=null){
						callback.onSuccess(messages);
					}
				}
			});
		}
	}
	//查询@消息的阅读状态
	public static void checkMsgsRead(final List<IMsg> messages,final IWxCallback resultCallback) {
		// Returns without calling resultCallback if no instance has set the account or tribe id.
		if(account == null || tribeId == 0){
			return;
		}

		List<List<Object>> checkList = new ArrayList<List<Object>>();
		for(IMsg msg: messages){
			List<Object> msgTemp = new ArrayList<Object>();
			// Each entry is a pair of normalized author id and msgId.
			msgTemp.add(normalizeAuthorId(msg));
			msgTemp.add(msg.getMsgId());
			checkList.add(msgTemp);
		}
		Logger.d(TAG4, "checkAtMsgIsReallyRead()---list:"+checkList.toString());
		CloudHttpClient.getInstance().syncTribeAtMsgUnReadCount(account, resultCallback, tribeId, checkList);
	}

	/**
	 * Converts the account's encoded id with ConversationIdHelper; getCloudState uses it as the
	 * request actor.
	 */
	protected String getSessionKey(){
		return ConversationIdHelper.convertPrefixedId(wxContext.getEncodedId());
	}

	/**
	 * 判断account是否规范，不是规范的加前缀
	 * 
	 * @param message
	 * @return
	 */
	private static String normalizeAuthorId(IMsg message) {
		String account = message.getAuthorId();
		//指定前缀的返回
		if (!(account.startsWith("iwangxin") || account.startsWith("u") || message.getAuthorId().startsWith("cntaobao"))) {
			if (message.getAuthorId().startsWith(ConversationIdHelper.getPrefix())) {
				account = ConversationIdHelper.convertPrefixedId(message.getAuthorId());
			} else {
				account = ConversationIdHelper.addPrefix(message.getAuthorId());
			}
		}
		return account;
	}

	/**
	 * Reads the sendTime of the row with the largest msgId, or uses one week ago if the table is
	 * empty. With a server time of 1,700,000,000,000 ms the floor is 1,699,395,200 s, so a stored
	 * 1,699,000,000 becomes the floor.
	 */
	private long getLastSendTime(){
		long weekAgo = session.getServerTime()/1000 - 7*24*60*60;
		long currentTime = weekAgo;
		Cursor cursor = null;
		try{
			cursor = ContactDbHelper.query(context, Constract.a.a, lid,new String[] {"sendTime"},
					null, null, "msgId"+" desc limit 1");
			if  (cursor != null && cursor.moveToFirst())  {    
				currentTime= cursor.getLong(cursor.getColumnIndex("sendTime"));
			}
		}finally{
			if (cursor != null ) {
				cursor.close();
			}
		}
		//最后一条消息早于一周前时取一周前
		if(currentTime <= weekAgo){
			currentTime = weekAgo;
		}
		return currentTime;
	}

	/**
	 * Uses the instance converter and this conversation's id; null items and failed conversions
	 * are left out.
	 */
	private List<IMsg> toMessageList(List<IMsg> messageItems){
		List<IMsg> msgList = new ArrayList<IMsg>();
		if (messageItems != null && messageItems.size() > 0) {
			for (IMsg msgItem : messageItems) {
				if(msgItem != null) {
					Message msg = converter.convertMsg(msgItem, null);
					if (msg != null) {
						msg.setConversationId(conversationId);
						msgList.add(msg);
					}
				}
			}
		}
		return msgList;
	}

	/**
	 * Sets earliestTime to the account's stored cloud begin time when it is positive and above the
	 * compared bound, and otherwise to one week before current server time in seconds.
	 */
	private void resetStartTime(){
		long qstatBTime = wxContext.getEgoAccount().getCloudQStatBTime();
		if(qstatBTime <= 0){
			earliestTime = session.getServerTime() / 1000 - 7*24*60*60;
		}else if(qstatBTime > session.getServerTime() - 7*24*60*60){
			earliestTime = qstatBTime;
		}else{
			earliestTime = session.getServerTime() / 1000 - 7*24*60*60;
		}
	}
}
