/*
 * Receives the contact-group list and applies it later in two steps. onSuccess only checks the
 * reply, stores it and records STATE_SUCCESS or STATE_FAILED before calling
 * completeCallback.onFinish. The owner then reads getState and, on success, calls updateGroups.
 * updateGroups compares the reply's timestamp with account.getFailCode and, when they differ,
 * replaces the caller's group list and the group table with the server's groups.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetWwGroup;
import com.alibaba.mobileim.channel.itf.mimsc.UserGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.contact.callback.CONTACTS_STATE;
import com.alibaba.mobileim.lib.presenter.contact.callback.CompleteCallBack;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsCallback implements IWxCallback {

    private CompleteCallBack completeCallback;

    private  ImRspGetWwGroup response;

    private static final String TAG=GetGroupsCallback.class.getSimpleName();

    /**
     * This stays STATE_INIT after onError, since that path calls onFinish without setting a state.
     */
    private CONTACTS_STATE state = CONTACTS_STATE.STATE_INIT;

    public GetGroupsCallback(CompleteCallBack completeCallback) {
        this.completeCallback = completeCallback;
    }

    public CONTACTS_STATE getState() {
        return state;
    }

    @Override
    public void onSuccess(Object... result) {
            if (result == null || result.length != 1) {
                state = CONTACTS_STATE.STATE_FAILED;
                completeCallback.onFinish();
                if (IMChannel.a_3)
                    Logger.d(TAG, "failed");
                return;
            }
            ImRspGetWwGroup response = (ImRspGetWwGroup) result[0];
        if(response==null||response.getRetcode()!=0){
            state = CONTACTS_STATE.STATE_FAILED;
            completeCallback.onFinish();
            String msg = "getGroups failed ";
            if(response!=null){
                msg+=" retCode ="+response.getRetcode();
            }
            if(IMChannel.a_3){
                Logger.d(TAG, msg);
            }
        }else{
            this.response = response;
            // state and response are set before onFinish so the listener sees the final values.
            state = CONTACTS_STATE.STATE_SUCCESS;
            completeCallback.onFinish();
            return;
        }

    }

    @Override
    public void onError(int errCode, String info) {
        completeCallback.onFinish();
        if (IMChannel.a_3)
            Logger.d(TAG, "onError code=" + errCode + " info=" + info);
    }

    @Override
    public void onProgress(int i) {}

    /**
     * Must only run after a successful onSuccess, because it reads response directly. A timestamp
     * equal to the stored one returns false and changes nothing. Otherwise the stored timestamp is
     * updated and true is returned, even when the reply has no group list; in that case groups and
     * the table are left as they were.
     */
    public boolean updateGroups(List<IGroup> groups,AccountSession account){
        Context context=IMChannel.c();
        boolean result=false;
        int timestamp=response.getTimestamp();
        if( timestamp== account.getFailCode()){
            result=false;
        }else{
            //更新数据更新本地
            ArrayList<UserGroup> groupList=response.getGroupList();
            if(groupList!=null){
                groups.clear();
                for(UserGroup group:groupList){
                    if(group!=null){
                        ContactGroup cg = new ContactGroup();
                        cg.setGroupId(group.getGroupId());
                        cg.setGroupName(group.getGroupName());
                        cg.setParentId(group.getParentId());
                        groups.add(cg);
                    }
                }
                //清空联系人组表
                ContactDbHelper.delete(context, ContactsConstract.g.a, account.getWXContext().getEncodedId(), null, null);
                //没有分组时添加一个未分组联系人组
                if(groups.size()==0) {
                    // With no groups from the server, a single group with id 0 and parent 0 is
                    // added, so the table is not left empty after a refresh.
                    ContactGroup cg = new ContactGroup();
                    cg.setGroupId(0L);
                    cg.setGroupName("未分组联系人");
                    cg.setParentId(0L);
                    groups.add(cg);
                }
                ContentValues[] values = new ContentValues[groups.size()];
                for (int i = 0, size = groups.size(); i < size; i++) {
                    // The cast holds because groups was cleared and refilled only with
                    // ContactGroup objects above.
                    ContactGroup group = (ContactGroup) groups.get(i);
                    values[i] = group.toContentValues();
                }
                ContactDbHelper.bulkInsert(context, ContactsConstract.g.a, account.getWXContext().getEncodedId(), values);
            }
            account.setFailCode(timestamp);
            result= true;
        }
        return  result;
    }

}
