/*
 * Adapts an account session's contact manager to the YW contact API. Lookups join an app-key
 * prefix and a user id into a long id ("lid"), which the session cache and the servers use, and
 * network results are mapped back to short user ids. The listener sets are attached to the
 * session's contact manager by setAccount and detached by unregisterListeners, so setAccount must
 * come first; without a session many calls do nothing or report error 2. Profile lookups try
 * callbacks stored in the base class before the defaults from profileCache, and fetched profiles
 * are merged into the contacts cache, the database and the profile listeners.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWContactOperateNotifyListener;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.YWOnlineContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.IMProfileCacheUtil;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;
import com.alibaba.wxlib.util.SysUtil;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class YWContactManagerImpl extends ContactManagerBase{

	/**
	 * Session whose contact manager, conversation manager and context back the operations below;
	 * it stays null until setAccount is called, and most methods check it before use.
	 */
	private AccountSession account;

	/**
	 * Listeners that setAccount replays onto the session's contact manager and that
	 * unregisterListeners removes; a copy-on-write set iterates over a snapshot taken when the
	 * loop starts.
	 */
	private Set<IYWContactCacheUpdateListener> contactCacheListeners = new CopyOnWriteArraySet<IYWContactCacheUpdateListener>();
	private Set<IYWContactOperateNotifyListener> contactOperateListeners = new CopyOnWriteArraySet<IYWContactOperateNotifyListener>();
	
	/**
	 * Bound to the main looper; blacklist results, online status, the end of saveContacts and
	 * notifyProfileUpdate are posted through it, so those callbacks run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Lids of blacklisted users, replaced as a whole by each successful loadBlacklist;
	 * isInBlacklist searches only this local copy, so it returns false until a load has completed.
	 */
	private List<String> blackList = new ArrayList<String>();
	/**
	 * Listeners told about profile changes; being a set, it holds each equal listener once.
	 */
	private Set<IContactProfileUpdateListener> profileUpdateListeners = new HashSet<IContactProfileUpdateListener>();
	private IMProfileCacheUtil profileCache = IMProfileCacheUtil.a();


	/**
	 * Re-registers every stored cache and operate listener on the new session's contact manager; a
	 * null session only clears the binding. Listeners are not removed from a previous session
	 * here, so unregisterListeners should be called on the old session before switching.
	 */
	public void setAccount(AccountSession account){
		Logger.d("YWContactManagerImpl", this.toString());
		
		this.account = account;
		if (this.account != null){
			IContactManager wxcontactManager = account.getContactManager();
			//注册侦听信息
			for(IYWContactCacheUpdateListener listener : contactCacheListeners){
				wxcontactManager.addContactCacheUpdateListener(listener);
			}
			for(IYWContactOperateNotifyListener listener : contactOperateListeners){
				wxcontactManager.addContactOperateNotifyListener(listener);
			}

			this.profileCache.a(this,account.getAccountId());
		}
		
	}
	
	/**
	 * Detaches the stored listeners from the current session but keeps them in the sets, so a
	 * later setAccount attaches them again.
	 */
	public void unregisterListeners(){
		if (account != null){
			IContactManager wxcontactManager = account.getContactManager();
			//注销旧侦听信息
			for(IYWContactCacheUpdateListener listener : contactCacheListeners){
				wxcontactManager.removeContactCacheUpdateListener(listener);
			}
			for(IYWContactOperateNotifyListener listener : contactOperateListeners){
				wxcontactManager.removeContactOperateNotifyListener(listener);
			}
		}
	}

    @Override
    public void fetchContactsInfo(List<String> contactIdList, final IWxCallback callback) {
        if (account != null) {
            List<String> IMcontactList = new ArrayList<String>();
            for (String contact : contactIdList) {
                IMcontactList.add(contact);
            }
            account.getContactManager().syncContactsInfo(IMcontactList, new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    // Only a one-element result holding a List is treated as contacts; a result of
                    // any other shape still reaches the caller's onSuccess unchanged.
                    if (result != null && result.length == 1 && result[0] instanceof List) {
                        List<Contact> contactList = (List<Contact>) result[0];
                        if(contactList != null && contactList.size()>0){
                        	// Fetched once, outside the loop; getCrossContactProfileCallback
                        	// already falls back to profileCache, so a null here means neither
                        	// source supplied one and the contacts are only forwarded.
                        	IYWCrossContactProfileCallback crossContactProfileCallback = getCrossContactProfileCallback();
                            for (Contact contact : contactList) {
                            	if(crossContactProfileCallback != null){
                            		crossContactProfileCallback.updateContactInfo(contact);
                            	}
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int errCode, String description) {
                    if (callback != null) {
                        callback.onError(errCode, description);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(2, "账号未登录");
            }
        }
    }

	
	
	@Override
	public IYWContact getContact2(String uid) {
		IWxContact contact = null;
		if (account != null) {
			String lid = account.getAppSource() + uid;
			contact = account.getContactManager().getContact(lid);
		}
		return contact;
	}


	@Override
	public IYWContact getContactByAppKey(String appKey, String uid) {
		IWxContact contact = null;
		if(account != null){
			appKey = AppKeyUtil.getPrefix(appKey);
			contact = account.getContactManager().getContact(appKey + uid);
		}
		return contact;
	}

	@Override
	public void updateContactProfile(String appkey, UserProfile userInfo) {
		if(!TextUtils.isEmpty(appkey) && userInfo !=null && (!TextUtils.isEmpty(userInfo.showName) || !TextUtils.isEmpty(userInfo.avatarUrl))){
			if(TextUtils.isEmpty(userInfo.showName)){
				userInfo.showName = "";
			}
			if(TextUtils.isEmpty(userInfo.avatarUrl)){
				userInfo.avatarUrl = "";
			}
			ImContactsCache contactsCache = account.getContactManager().getContactsCache();
			String lid = new StringBuilder(AppKeyUtil.getPrefix(appkey)).append(userInfo.userId).toString();
			Contact contact = contactsCache.getContact(lid);
			if(contact == null){
				contact = new Contact(lid);
				contactsCache.addContact(contact);
			}
			// Skipping unchanged profiles avoids regenerating the spell data and rewriting the
			// database row on every fetch.
			if(!TextUtils.equals(userInfo.showName,contact.getShowName()) || !TextUtils.equals(userInfo.avatarUrl, contact.getAvatarPath())){
				contact.setIconUrl(userInfo.avatarUrl);
				contact.setUserProfileName(userInfo.showName);
				contact.generateSpell();
				Logger.d("YWContactManagerImpl","Lid = "+account.getLid());
				Logger.d("YWContactManagerImpl","appKey = "+ appkey+", userId = "+userInfo.userId);
				Logger.d("YWContactManagerImpl","prefix = "+ AppKeyUtil.getPrefix(appkey));
				// With prefix "p" and userId "u" the lid is "pu"; when that equals the session
				// lid, the profile belongs to the logged-in user and the session's show name
				// follows it.
				if (account.getLid().equals(AppKeyUtil.getPrefix(appkey) + userInfo.userId)) {
					Logger.i("YWContactManagerImpl","showName = "+userInfo.showName);
                    account.setShowName(userInfo.showName);
                }
				Context context = IMChannel.c();
				
				// Persists the changed row under the session lid, using the same
				// getContentValues(1) form that saveContacts writes.
				ContactDbHelper.insertOrReplace(context,ContactsConstract.m.a, account.getLid(), contact.getContentValues(1));
			}
		}
	}

	

	@Override
	public void loadBlacklist(IWxCallback callback) {
		//获取黑名单列表
		if (account != null) {
			BlacklistService.getInstance().getBlackList(account.getWXContext(), new BlacklistCallback(callback),1,20,20,10);
		}
	}

	@Override
	public boolean isInBlacklist(String userid, String app_key) {
		if(!BlacklistSwitch.isEnabled()){
			Logger.e("Error", "黑名单功能未开启，请先开启黑名单功能");
			return false;
		}
		String  appKey = "";
		appKey = AppKeyUtil.getPrefix(app_key) ;
		appKey = TextUtils.isEmpty(app_key) ? account.getAppSource():appKey;
		String lid = appKey + userid;
		return blackList.contains(lid);
	}
	
	/**
	 * Wraps the caller's callback for loadBlacklist. When the first result is a CntRspGetblack,
	 * the list is applied on the main thread and each lid is turned back into a contact; other
	 * results produce no callback.
	 */
	class BlacklistCallback implements IWxCallback{
		IWxCallback callback;
		BlacklistCallback(IWxCallback cb){
			this.callback = cb;
		}
        @Override
        public void onSuccess(Object... result) {
            if (result[0] instanceof CntRspGetblack) {
                final CntRspGetblack rsp = (CntRspGetblack) result[0];
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing the reference instead of mutating the list means isInBlacklist
                        // sees either the old list or the new one whole.
                        blackList = rsp.getBlackList();
                        List<IYWContact> contacts = new ArrayList<IYWContact>();
                        if (blackList != null && blackList.size() > 0) {
                            for (String lid : blackList) {
                                // Reverses the lid construction: the prefix is split off and
                                // mapped back to an app key, and the short id is the form
                                // isInBlacklist accepts.
                                String appKey = AppKeyUtil.getAppKey(StringUtil.getAppKeyPrefix(lid));
                                contacts.add(new YWAppContactImpl(ConversationIdHelper.getShortUserId(lid), appKey));
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(contacts);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(int errorCode, String description) {
            if (callback != null) {
                callback.onError(errorCode, description);
            }
        }

        @Override
        public void onProgress(int progress) {
        }
		
	}

	/**
	 * Used by fetchUserProfile for prefixes that are not profile-map prefixes. Each returned
	 * profile is passed through profileCache together with the app key and stored by
	 * updateContactProfile; then all profile listeners are told, and the caller receives the
	 * original list.
	 */
	public class ProfileCallback implements IWxCallback{

		private IWxCallback callback;
		private String appKey;
		
		public ProfileCallback(String appKey, IWxCallback callback){
			this.callback = callback;
			// An empty app key falls back to the session's account id, so the session must be set
			// when this callback is built.
			if(!TextUtils.isEmpty(appKey)){
				this.appKey = appKey;
			}else{
				this.appKey = account.getAccountId();
			}
		}
		@Override
		public void onSuccess(Object... result) {
			// An empty or missing result returns without calling the caller's callback at all.
			if(result == null || result.length <=0){
				return ;
			}
            List<UserProfile> profileList = (List<UserProfile>)result[0];
            if(profileList != null && profileList.size()>0){
	            if(profileCache != null){
	            	for(UserProfile userProfile:profileList){
						UserProfile info = profileCache.a(userProfile,appKey);
						updateContactProfile(appKey, info);
	            	}
	            }
	            //通知头像更新
				notifyAllProfileUpdate();
            }
            // The caller gets the list as the server returned it, not the profiles produced by
            // profileCache.
            if(callback != null){
            	callback.onSuccess(profileList);
            }
			
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int errCode, String description) {
			if(callback != null){
            	callback.onError(errCode, description);
            }
		} 
		
	}
    @SuppressWarnings("unchecked")
    @Override
    public void fetchUserProfile(List<String> ids, String appKey, IWxCallback callback) {
        // Logging only, when IMChannel.a_3 is set; it records the ids and the call stack and does
        // not change the request.
        if (IMChannel.a_3 && ids instanceof AbstractList) {
            AbstractList<String> temp = (AbstractList<String>) ids;
            Logger.d("YWContactManagerImpl@profile",
                    "fetchUserProfile called! (" + temp.toString() + ") " + SysUtil.getCallStack(2, "android."));
        }

        if (ids == null || ids.isEmpty()) {
            if (callback != null) {
                callback.onError(-1, "uids is empty, pls check!");
            }
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            if (callback != null) {
                callback.onError(-1, "appkey is empty, pls check!");
            }
            return;
        }
        String prefix = AppKeyUtil.getPrefix(appKey);
        if (TextUtils.isEmpty(prefix) && callback != null) {
            callback.onError(-1, "appkey is not valid.");
            return;
        }
        
        List<String> list = new ArrayList<String>();
        if (ids != null && !ids.isEmpty()) {
            for (String s : ids) {
            	if(s != null){
            		// Lower-casing with Locale.US keeps the ids independent of the device locale,
            		// as with the Turkish dotless i.
            		s = s.toLowerCase(Locale.US);
            	}
                // With prefix "p" and ids ["Bob"] the list becomes ["pbob"]; a null id is
                // concatenated as the text "null".
                s = prefix + s;
                list.add(s);
            }
        }
        if (this.account == null) {
            if (callback != null) {
                callback.onError(2, "账号未登录");
            }
            return;
        }
        // This local AccountInfo named account shadows the session field for the rest of the
        // method.
        AccountInfo account = this.account.getWXContext();
        if(ConversationIdHelper.isProfileMapPrefix(prefix)){
        	CloudHttpClient.getInstance().asyncGetContactProfileList(account,list, new ProfileMapCallback(callback));
        }else{
        	CloudHttpClient.getInstance().syncOpenIMProfile(account, list, new ProfileResultCallback(new ProfileCallback(appKey, callback)));
        }
    }
	
	/**
	 * 获取联系人在线状态
	 * @param callback  返回Map，Map中的Key为联系人id
	 */
	@Override
	public void fetchOnlineStatus(List<IYWContact> contacts, final IWxCallback callback) {
		// Without a session it returns silently and no callback is made. Each contact becomes a
		// lid, and an empty app-key prefix falls back to the session's app source. Success, error
		// and progress are all posted to the main thread.
		if (account == null) {
			return;
		}
		int size = contacts.size();
		if (contacts != null && size > 0) {
			AccountInfo account = this.account.getWXContext();
			final List<String> contactIds = new ArrayList<String>();
			for (IYWContact contact : contacts) {
				String appKey = AppKeyUtil.getPrefix(contact.getAppKey());
				if (appKey.isEmpty())
					appKey = this.account.getAppSource();
				contactIds.add(appKey + contact.getUserId());
			}

			CloudHttpClient.getInstance().asyncGetContactOnlineInfo(account, contactIds, new IWxCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(final Object... result) {
					// A result whose length is not one becomes error 11 with an empty description,
					// sent through this callback's own onError and so also delivered on the main
					// thread.
					if (result == null || result.length != 1) {
						onError(11, "");
						return;
					}
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Map<String, IOnlineContact> imContacts = (Map<String, IOnlineContact>) result[0];
							Map<String, YWOnlineContact> contacts = new HashMap<String, YWOnlineContact>();
							for (Map.Entry<String, IOnlineContact> item : imContacts.entrySet()) {
								YWOnlineContact ywOnlineContact = new YWOnlineContact();
								IOnlineContact imContact = item.getValue();
								ywOnlineContact.setOnlineStatus(imContact.getOnlineStatus());
								// Re-keyed by short user id, so contacts from different apps with
								// the same short id share one entry and the last one put is kept.
								contacts.put(ConversationIdHelper.getShortUserId(item.getKey()), ywOnlineContact);
							}
							if(contacts != null && callback != null){
								callback.onSuccess(contacts);
							}
						}
					});

				}

				@Override
				public void onError(final int code, final String info) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(callback != null)
								callback.onError(code, info);
						}
					});

				}

				@Override
				public void onProgress(final int percent) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(callback != null)
								callback.onProgress(percent);
						}
					});

				}
			});
		}
	}
	
	
	@Override
	public IYWContactProfileCallback getContactProfileCallback() {
		// Prefers the callback stored in the base class and falls back to profileCache's default
		// only when none was set.
		IYWContactProfileCallback temp = super.getContactProfileCallback();
		Logger.i("YWContactManagerImpl", "getContactProfileCallback, temp = "+temp);
		return temp != null?temp:profileCache.b();
	}
	
	@Override
	public IYWCrossContactProfileCallback getCrossContactProfileCallback() {
		// Same preference as getContactProfileCallback, for the cross-app callback.
		IYWCrossContactProfileCallback temp = super.getCrossContactProfileCallback();
		Logger.i("YWContactManagerImpl", "getCrossContactProfileCallback, temp = "+temp);
		return temp != null?temp:profileCache.c();
	}
	
	
	@Override
	public IYWContactProfileCallback getDefaultProfileCallback(){
		return super.getContactProfileCallback();
	}
	
	
	@Override
	public IYWCrossContactProfileCallback getDefaultCrossProfileCallback(){
		return super.getCrossContactProfileCallback();
	}
	
	/**
	 * Used for profile-map prefixes. It turns the server's map of IProfileContact into UserProfile
	 * objects with short user ids and hands them to the caller; unlike ProfileCallback it updates
	 * no cache and notifies no listener.
	 */
	public class ProfileMapCallback implements IWxCallback{
		private IWxCallback callback;
		
		public ProfileMapCallback(IWxCallback callback){
			this.callback = callback;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object... result) {
			// A result that is not a single Map is reported as error 11.
			if(result == null || result.length != 1 || !(result[0] instanceof Map)){
				onError(11, "");
				return;
			}
			Map<String,IProfileContact> infoMaps = (Map<String,IProfileContact>)result[0];
			if(infoMaps == null){
				onError(11, "");
				return;
			}
			List<UserProfile> userProfiles = new ArrayList<UserProfile>();
			for(Map.Entry<String, IProfileContact> item:infoMaps.entrySet()){
				IProfileContact profileUser = item.getValue();
				if(profileUser != null){
					UserProfile userProfile = new UserProfile();
					userProfile.showName = profileUser.getProfileName();
					userProfile.userId = ConversationIdHelper.getShortUserId(profileUser.getLid());
					userProfile.avatarUrl = profileUser.getAvatarUrl();
					userProfiles.add(userProfile);
				}else{
					onError(11, "");
				}
			}
			if(callback != null){
				callback.onSuccess(userProfiles);
			}
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int errCode, String description) {
			if(callback != null){
            	callback.onError(errCode, description);
            }
		} 
	}

    @Override
	public void saveContacts(final List<IYWDBContact> contacts, final IWxCallback callback) {
		if(account != null){
			WxThreadHandler.getInstance().getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					List<String> cvsIds = new ArrayList<String>();
					// The copy is taken when the task runs on the worker thread, not when
					// saveContacts is called.
					ArrayList<IYWDBContact> contactsArray = new ArrayList<IYWDBContact>(contacts);
					int size = contactsArray.size();
					IYWDBContact contact = null;
					String lid ="";
					ImContactsCache cachesCache = account.getContactManager().getContactsCache();
					// Hash codes of the contacts map and of the friend and other contact lists,
					// compared again after the sweep, decide whether onChange(1) fires.
					int cacheHashCode = cachesCache.getContactsMap().hashCode();
					int friendHashCode = cachesCache.getFriendContacts().hashCode();
					int recvMessageCode = cachesCache.getOtherContacts().hashCode();
					for(int i = 0; i < size; i++){
						contact = contactsArray.get(i);
						// Uses the same prefix+userId lid as the other lookups, so an app key with
						// prefix "p" and user "u" gives "pu".
						lid = AppKeyUtil.getPrefix(contact.getAppKey()) + contact.getUserId() ;
						if(contact != null && lid != null){
							Contact temp = cachesCache.getOrCreateContactWithAppKey(lid, contact.getShowName(), contact.getAppKey());
							if(temp != null){
								// Spell data is generated only for contacts that lack it, which
								// keeps existing cached contacts from being regenerated on every
								// save.
								if(temp.getShortPinyins() == null){
									temp.generateSpell();
								}
								// Type 1 marks contacts delivered by saveContacts; the sweep below
								// treats type 1 as membership in the saved set.
								cachesCache.setContactType(temp,1);
							}
							cvsIds.add(lid);
						}
					}
					if(cvsIds != null){
						IConversationManager conversationManager = account.getConversationManager();
						Context context = IMChannel.c();
						
						List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
						Map<String, Contact> contactsMap = cachesCache.getContactsMap();
						for(Map.Entry<String, Contact> item:contactsMap.entrySet()){
							if(item != null){
								Contact contactItem = item.getValue();
								String contactLid = item.getKey();
								if(contactItem != null && contactItem.getType() == 1 && contactLid != null){
									
									//本次未同步到的联系人，删除其会话
									if(!cvsIds.contains(contactLid)){
										conversationManager.removeConversation(contactLid);
										Logger.d("YWContactManagerImpl", "removeConversation, cvsId = "+contactLid);
										cachesCache.setContactType(contactItem,0);
									}

									// Added after the possible reset to type 0, so the row is
									// built from the updated contact.
									contentValuesList.add(contactItem.getContentValues(1));
								}
							}
						}
						boolean notifyAllContactsChanged = false;
						int cacheHashCode2 = cachesCache.getContactsMap().hashCode();
						int friendHashCode2 = cachesCache.getFriendContacts().hashCode();;
						int recvMessageCode2 = cachesCache.getOtherContacts().hashCode();
						if(cacheHashCode!=cacheHashCode2 || friendHashCode != friendHashCode2 || recvMessageCode != recvMessageCode2){
							notifyAllContactsChanged = true;
						}
						
						ContentValues[] contentValues = new ContentValues[contentValuesList.size()];
				    	// Writes every collected row in one call, keyed by the session's encoded
				    	// id.
				    	ContactDbHelper.replaceValues(context,ContactsConstract.m.a, account.getWXContext().getEncodedId(), contentValuesList.toArray(contentValues));
				    
				    	final boolean _notifyAllContactsChanged = notifyAllContactsChanged;
				    	// On the main thread the caller's onSuccess runs first, and then the
				    	// contact manager broadcasts onChange(1) if the hashes differed.
				    	handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(callback != null){
									callback.onSuccess();
								}
								if(_notifyAllContactsChanged){
					                account.getContactManager().onChange(1);
								}
							}
						});
					}
				}
			});
			
		}
	}

	@Override
	public List<IYWDBContact> getAllContacts() {
		// Returns an empty list without a session; otherwise it returns the contact manager's
		// contacts for 4096, the value syncAllContacts also passes, cast through a raw List.
		Logger.d("YWContactManagerImpl", this.toString());
		List<IYWDBContact> contactList = new ArrayList<IYWDBContact>();
		
		if (account != null) {
			contactList = (List<IYWDBContact>)(List)account.getContactManager().getContacts(4096);
		}
		return contactList;
	}
	
	/**
	 * 注册联系人列表侦听
	 */
	@Override
	public void addContactListListener(IContactListListener listener){
		// Without a session the listener is dropped, not kept for a later setAccount as the cache
		// and operate listeners are.
		if(account != null){
			account.getContactManager().registerContactsListener(listener);
		}
	}
	
	/**
	 * 注销联系人列表侦听
	 */
	@Override
	public void removeContactListListener(IContactListListener listener){
		// Without a session the call does nothing.
		if(account != null){
			account.getContactManager().unRegisterContactsListener(listener);
		}
	}

    public void notifyAllProfileUpdate() {
		// Runs on the caller's thread, which for ProfileCallback is the thread that delivered the
		// network result; notifyProfileUpdate instead posts to the main handler.
		for(IContactProfileUpdateListener listener : profileUpdateListeners){
			Logger.v("YWContactManagerImpl","notifyContactProfileUpdate = "+listener);
			listener.onProfileUpdate();
		}
    }
	@Override
	public void notifyProfileUpdate(final String userid,final String appkey) {
		// Posts to the main thread so listeners for one user's profile run on the UI thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				for(IContactProfileUpdateListener listener : profileUpdateListeners){
					Logger.v("YWContactManagerImpl","notifyContactProfileUpdate = "+listener + " userid="+userid +" appkey ="+appkey);
					listener.onProfileUpdate(userid,appkey);
				}
			}
		});
	}

	public void addProfileUpdateListener(IContactProfileUpdateListener listener) {
		if(listener != null){
			Logger.v("YWContactManagerImpl","addProfileUpdateListener = "+listener);
			// Removing before adding makes the stored instance the one just passed, since
			// HashSet.add keeps an existing equal element.
			profileUpdateListeners.remove(listener);
			profileUpdateListeners.add(listener);
		}
	}

	public void removeProfileUpdateListener(
			IContactProfileUpdateListener listener) {
		if(listener != null){
			Logger.d("YWContactManagerImpl", "removeProfileUpdateListener = "+listener);
			profileUpdateListeners.remove(listener);
		}
	}
	


	@Override
	public IYWContact getContactProfileInfo(String userId, String appKey) {
		Logger.v("YWContactManagerImpl", "getContactProfileInfo userId="+userId+" appkey="+appKey);
		IYWContactProfileCallback defaultCallbak = profileCache.b();
		IYWCrossContactProfileCallback defaultCrossCallback = profileCache.c();
		IYWContactProfileCallback userCallbak = super.getContactProfileCallback();
		IYWCrossContactProfileCallback userCrossCallback = super.getCrossContactProfileCallback();
		
		IYWContact contact = null;
		do {
			if(userCallbak != null){
				Logger.d("YWContactManagerImpl", "userCallback called");
				contact = userCallbak.onFetchContactInfo(userId);
				if(contact != null){
					break;
				}
			}
			if(userCrossCallback != null){
				contact = userCrossCallback.onFetchContactInfo(userId, appKey);
				if(contact != null){
					break;
				}
			}
			// Without a session the local key is "", so the cross-app default handles every app
			// key.
			String localAppKey = account!=null?account.getAccountId():"";
			if(defaultCallbak!=null && appKey.equals(localAppKey)){
				Logger.d("YWContactManagerImpl", "defaultCallbak called");
				contact = defaultCallbak.onFetchContactInfo(userId);
				if(contact != null){
					break;
				}
			}else if(defaultCrossCallback!=null){
				
				Logger.d("YWContactManagerImpl", "userCallback called");
				contact = defaultCrossCallback.onFetchContactInfo(userId, appKey);
				if(contact != null){
					break;
				}
			}

		} while (false);
		
		if(contact != null){
			Logger.v("YWContactManagerImpl", "result nick="+contact.getShowName()+" headUrl="+contact.getAvatarPath()+" appkey="+contact.getAppKey());
		}else{
			Logger.d("YWContactManagerImpl", "result is null");
		}
		return contact;

	}

	@Override
	public List<IYWContact> getContactProfileInfos(final List<String> userIds,
			final String appKey) {
		List<IYWContact> contactList = new ArrayList<IYWContact>();
		if(userIds instanceof AbstractList && IMChannel.a_3){
			AbstractList<String> temp = (AbstractList<String>) userIds;
			Logger.d("YWContactManagerImpl@profile", "getContactProfileInfos userIds="+temp + " appkey="+appKey);
		}
		List<String> noProfilePrefetch = new ArrayList<String>();
		// Both callbacks are read again from the base class for each id.
		for(String userId:userIds){
			IYWContactProfileCallback userCallbak = super.getContactProfileCallback();
			IYWCrossContactProfileCallback userCrossCallback = super.getCrossContactProfileCallback();
			
			IYWContact contact = null;
			do {
				if(userCallbak != null){
					Logger.d("YWContactManagerImpl@profile", "userCallback called("+userId+")");
					contact = userCallbak.onFetchContactInfo(userId);
					if(contact != null){
						contactList.add(contact);
						break;
					}
				}
				if(userCrossCallback != null){
					Logger.d("YWContactManagerImpl@profile", "userCrossCallback called("+userId+")");
					contact = userCrossCallback.onFetchContactInfo(userId, appKey);
					if(contact != null){
						contactList.add(contact);
					}else{
						noProfilePrefetch.add(userId);
					}
				}else{
					noProfilePrefetch.add(userId);
				}
				
			} while (false);
			
			if(contact != null){
				Logger.d("YWContactManagerImpl@profile", "result ["+ userId +"] nick="+contact.getShowName()+" headUrl="+contact.getAvatarPath()+" appkey="+contact.getAppKey());
			}else{
				Logger.d("YWContactManagerImpl@profile", "result [" + userId +"]  is sdkNeedHandleProfile");
			}
		
		}
		// Unresolved ids are appended after all callback hits, so the result keeps callback hits
		// in input order first and does not line up with userIds.
		contactList.addAll(profileCache.a(noProfilePrefetch, appKey));
		return contactList;
	}

	@Override
	public void syncAllContacts(IWxCallback callback) {
		if(account != null){
			account.getContactManager().syncContacts(4096, callback);
		}
	}
}
