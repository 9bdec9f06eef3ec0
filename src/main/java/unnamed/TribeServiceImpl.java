/*
 * Implements the tribe service by delegating almost every call to an ITribeManager from the
 * current AccountSession. Where needed, member ids are converted to login ids first. setContext
 * must run before most operations: it stores the session, its account info and tribe manager, and
 * re-registers on the new manager every listener collected so far. Listeners are kept in a local
 * set so they carry over when the manager changes, and adding or removing one updates both the set
 * and the current manager. Several methods wrap the caller's callback in ForwardingCallback, which
 * tolerates a null callback and reports success as a single 0 instead of the manager's result.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeOperationMgr;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>功能描述：IYWTribeService实现类</p>
 */
public class TribeServiceImpl implements IYWTribeService {

	/**
	 * The session supplies the account info, the tribe manager, and the app source that toLoginId
	 * uses as a login-id prefix.
	 */
	private AccountSession context;
	private AccountInfo wxContext;
	private ITribeManager tribeManager;
	/**
	 * Listeners registered through this service, kept so that setContext can attach them to a
	 * newly supplied manager. Because this is a HashSet, adding an equal listener twice keeps only
	 * one entry.
	 */
	private Set<IYWTribeChangeListener> listeners = new HashSet<IYWTribeChangeListener>();
	
	/**
	 * Many methods below dereference tribeManager or context without a null check, so this must be
	 * called before them.
	 */
	public synchronized void setContext(AccountSession context) {
		this.context = context;
		this.wxContext = context.getWXContext();
		this.tribeManager = context.getTribeManager();
		for (IYWTribeChangeListener listener : listeners) {
			// Removing before adding stops a listener that is already attached to this manager
			// from being registered twice.
			tribeManager.removeTribeListener(listener);
			tribeManager.addTribeListener(listener);
		}
	}

	@Override
	public void getAllTribesFromServer(IWxCallback callback) {
		// Picks up the manager from the context if it was not set yet. With neither a context nor
		// a manager, the call does nothing and the callback is never invoked.
		if (tribeManager == null && context != null) {
			tribeManager = context.getTribeManager();
		}
		if (tribeManager != null) {
			tribeManager.syncTribes(callback);
		}
	}

	@Override
	public List<YWTribe> getAllTribes() {
		// Returns null, not an empty list, when no manager is available.
		List<YWTribe> tribes = null;
		if (tribeManager != null) {
			tribes = new ArrayList<YWTribe>();
			if(tribeManager != null) {
				for (ITribe t : tribeManager.getTribes()) {
					// Every ITribe from the manager must be a TribeInfo, or this cast throws
					// ClassCastException.
					TribeInfo tribe = (TribeInfo) t;
					// Only tribes whose cache type is 1 are returned; all others are skipped.
					if (tribe.getCacheType() != 1) {
						continue;
					}
					tribes.add(tribe);
				}
			}
		}
		return tribes;
	}

	@Override
	public void getTribeFromServer(IWxCallback callback, long tribeId) {
		if (tribeManager == null && context != null) {
			tribeManager = context.getTribeManager();
		}
		if(tribeManager != null) {
			tribeManager.getTribeInfo(tribeId, callback);
		}
	}

	@Override
	public void getMembersFromServer(final IWxCallback callback, long tribeId) {
		// The wrapper passes the caller only the first result element, cast to List, and ignores a
		// null caller callback for every event.
		tribeManager.getMembers(tribeId, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				if (callback != null) {
					callback.onSuccess((List)result[0]);
				}
			}
			
			@Override
			public void onProgress(int progress) {
				if (callback != null) {
					callback.onProgress(progress);
				}
			}
			
			@Override
			public void onError(int errCode, String description) {
				if (callback != null) {
					callback.onError(errCode, description);
				}
			}
		});
	}

	@Override
	public void exitFromTribe(IWxCallback callback, long tribeId) {
		tribeManager.quitTribeFromServer(tribeId, callback);
	}

	@Override
	public void createTribe(IWxCallback callback, String tribeName, String notice, List<String> memberIds) {
        // Member ids are lowercased and prefixed with the app source before the request is sent.
        tribeManager.createTribe(callback, tribeName, notice, toLoginIds(memberIds));
	}

	@Override
	public void inviteMembers(IWxCallback callback, long tribeId, List<String> memberIds) {
		// For account type 0 the member ids are passed unchanged; for any other account type they
		// are converted to login ids first.
		if (this.wxContext.getLoginParam().getAccountType() == 0) {
			TribeOperationMgr.inviteMembers(wxContext, new ForwardingCallback(callback), tribeId, memberIds);
		} else {
			TribeOperationMgr.inviteMembers(wxContext, new ForwardingCallback(callback), tribeId, toLoginIds(memberIds));
		}
	}

	@Override
	public void joinTribe(IWxCallback callback, long tribeId) {
		// Joins with no verification and an empty verify code; the overload below lets the caller
		// choose both.
		tribeManager.joinTribe(tribeId, YWTribeCheckMode.NO_VERIFICATION, "", new ForwardingCallback(callback));
	}

    @Override
    public void joinTribe(IWxCallback callback, long tribeId, YWTribeCheckMode checkMode, String verifyCode) {
        tribeManager.joinTribe(tribeId, checkMode, verifyCode, new ForwardingCallback(callback));
    }

    @Override
	public void expelMember(IWxCallback callback, long tribeId, String memberId) {
		tribeManager.expelTribeMember(wxContext, callback, tribeId, toLoginId(memberId));
	}

	@Override
	public void modifyTribeInfo(IWxCallback callback, long tribeId, String name, String notice) {
		tribeManager.modifyTribeInfo(tribeId, name, notice, callback);
	}

	@Override
	public void modifyTribeCheckMode(IWxCallback callback, long tribeId, int checkMode, String verifyCode) {
		tribeManager.modifyTribeCheckMode(tribeId, checkMode, verifyCode, callback);
	}

    @Override
    public void modifyTribeCheckMode(IWxCallback callback, long tribeId, YWTribeCheckMode checkMode, String verifyCode) {
        // Forwards the enum's numeric type to the int overload, so both overloads reach the same
        // manager call.
        this.modifyTribeCheckMode(callback,tribeId,checkMode.type,verifyCode);
    }

    @Override
	public YWTribe getTribe(long tribeId) {
		return tribeManager.getSingleTribe(tribeId);
	}
	
	/**
	 * Passes errors and progress through unchanged, but replaces any success result with a single
	 * 0, so callers learn only that the call succeeded. A null delegate turns every event into a
	 * no-op.
	 */
	static class ForwardingCallback implements IWxCallback {

		private IWxCallback delegate;
		
		public ForwardingCallback (IWxCallback delegate) {
			this.delegate = delegate;
		}
		
		@Override
		public void onError(int errCode, String description) {
			if (this.delegate != null) {
				this.delegate.onError(errCode, description);
			}
		}

		@Override
		public void onProgress(int progress) {
			if (this.delegate != null) {
				this.delegate.onProgress(progress);
			}
		}

		@Override
		public void onSuccess(Object... result) {
			if (this.delegate != null) {
				this.delegate.onSuccess(0);
			}
		}
		
		
	}
	
	/**
	 * Always returns a new list, which is empty for null or empty input. For example, ["Alice"]
	 * becomes [appSource + "alice"], where appSource comes from context.getAppSource().
	 */
	private List<String> toLoginIds(List<String> memberIds) {
		List<String> loginIds = new ArrayList<String>();
		if (memberIds != null && !memberIds.isEmpty()) {
			for (String memberId: memberIds) {
				loginIds.add(toLoginId(memberId));
			}
		}
		return loginIds;
	}
	
	/**
	 * Lowercases the id and prepends the session's app source. Null or empty ids are returned as
	 * given, and context must already be set.
	 */
	private String toLoginId (String memberId) {
        if(!TextUtils.isEmpty(memberId))
        return context.getAppSource() + memberId.toLowerCase();
        else return memberId;
	}
	
	@Override
	public void addTribeListener(IYWTribeChangeListener listener) {
		if (listener == null) {
			return;
		}
		
		// Removing first means a repeated add leaves a single entry in the set and a single
		// registration on the manager.
		removeTribeListener(listener);
		
		listeners.add(listener);
		if (tribeManager != null) {
			tribeManager.addTribeListener(listener);
		}
		Logger.d("YWTribeManagerImpl", "addTribeListener listener=" + listener + " totalSize=" + listeners.size());
	}
	
	@Override
	public void removeTribeListener(IYWTribeChangeListener listener) {
		if (listener == null) {
			return;
		}
		listeners.remove(listener);
		if (tribeManager != null) {
			tribeManager.removeTribeListener(listener);
		}
		Logger.d("YWTribeManagerImpl", "removeTribeListener listener=" + listener + " totalSize=" + listeners.size());
	}

    @Override
    public void getMembers(IWxCallback callback, long tribeId) {
        if (tribeManager != null) {
            tribeManager.getLocalMembers(tribeId, callback);
        }
    }

    @Override
    public void createTribe(IWxCallback callback, TribeCreateInfo tribe) {
        // Only CHATTING_GROUP and CHATTING_TRIBE are handled; any other type, including null, does
        // nothing and never invokes the callback. CHATTING_TRIBE is created with an empty member
        // list, and its getMemberIds value is not read.
        if (tribe.getType() == YWTribeType.CHATTING_GROUP) {
            tribeManager.createTribe(callback, tribe.getName(), tribe.getDescription(), toLoginIds(tribe.getMemberIds()));
        } else if (tribe.getType() == YWTribeType.CHATTING_TRIBE) {
            tribeManager.createNormalTribe(callback, tribe.getName(), tribe.getDescription(), toLoginIds(new ArrayList<String>()), 0);
        }
    }

    @Override
    public void setMemberRole(IWxCallback callback, long tribeId, String memberId, int role) {
        // The role is passed through as given, while setTribeManager and cancelTribeManager below
        // always send the fixed levels 2 and 3.
        tribeManager.setMemberLevel(tribeId, toLoginId(memberId), role, callback);
    }

    @Override
    public void disbandTribe(IWxCallback callback, long tribeId) {
        tribeManager.closeTribe(tribeId, callback);
    }

    @Override
    public void accept(IWxCallback callback, long tribeId, String memberId) {
        tribeManager.agreeTribeInvite(wxContext, callback, tribeId, toLoginId(memberId));
    }

    @Override
    public void setTribeManager(IWxCallback callback,long tribeId , String memberId){
        tribeManager.setMemberLevel(tribeId, toLoginId(memberId), 2, callback);
    }


    @Override
    public void cancelTribeManager(IWxCallback callback ,long tribeId ,String memberId){
        tribeManager.setMemberLevel(tribeId, toLoginId(memberId), 3, callback);
    }

    @Override
    public void getTribeSystemMessages(IWxCallback callback) {
        tribeManager.getTribeSystemMessages(callback,context);
    }

    @Override
    public void updateTribeSystemMessage(YWMessage msg) {
        tribeManager.updateTribeSystemMessage(msg);
    }

    @Override
    public void modifyTribeUserNick(long tribeId, String userId, String nick, String opPerson, IWxCallback callback){
        // Adds the app key derived from userId as a prefix unless the nick already starts with it,
        // so the prefix is never doubled. For example, with key K, "tom" becomes "Ktom" and "Ktom"
        // stays unchanged.
        String nickPrefix = AppKeyUtil.getAppKey(userId);
        String name = nickPrefix + nick;
        if (nick.startsWith(nickPrefix)) {
            name = nick;
        }
        tribeManager.modifyTribeUserNick(tribeId, name, opPerson, callback);
    }

    @Override
    public void blockAtMessage(YWTribe tribe, IWxCallback callback) {
        // The cast requires the YWTribe to also be an ITribe, as the TribeInfo objects returned by
        // getAllTribes are; any other implementation throws ClassCastException.
        tribeManager.blockAtMessage((ITribe)tribe,callback);
    }

    @Override
    public void blockTribe(YWTribe tribe, IWxCallback callback) {
        tribeManager.blockTribe((ITribe)tribe,callback);
    }

    @Override
    public void unblockAtMessage(YWTribe tribe, IWxCallback callback) {
        tribeManager.unblockAtMessage((ITribe)tribe,callback);
    }

    @Override
    public void getMySelfInfoInTribe(long tribeId, IWxCallback callback) {
        tribeManager.getMySelfInfoInTribe(tribeId, callback);
    }

    @Override
    public void unblockTribe(YWTribe tribe, IWxCallback callback) {
        tribeManager.unblockTribe((ITribe)tribe,callback);
    }

    @Override
    public void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback) {
        tribeManager.receiveNotAlertTribeMsg((ITribe)tribe,callback);
    }

    @Override
    public void getTribesMsgRecSettingsFromServer(List<Long> tribeIds,int flag,IWxCallback callback){
        // This call goes through the ContactManager singleton with the session, not through the
        // tribe manager.
        ContactManager.getInstance().fetchTribes(context,tribeIds,flag, callback);
    }

    @Override
    public void getTribeMemberNickFromServer(long tribeId, List<String> userIds, String appkey, IWxCallback callback){
        // User ids are converted to login ids before the request; the appkey argument is not
        // forwarded.
        tribeManager.getTribeMemberNickFromServer(tribeId, toLoginIds(userIds), callback);
    }

    /**
     * Returns null until setContext has run or a lazy lookup has found a manager.
     */
    public ITribeManager getTribeManager() {
        return tribeManager;
    }

    @Override
    public void clearTribeSystemMessages(long tribeId) {
        tribeManager.clearTribeSystemMessages(tribeId);
    }

    @Override
    public void clearTribeSystemMessages() {
        tribeManager.clearTribeSystemMessages();
    }
}
