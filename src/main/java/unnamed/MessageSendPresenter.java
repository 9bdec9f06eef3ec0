/*
 * Sends outgoing chat messages through the channel's chunk send handler and reports the results
 * back on the main thread. Each send wraps the caller's callback in a SendCallback, which records
 * the start time, updates the message's send state, treats a tribe response with retcode 21 as an
 * error, logs a timing analytics event per subtype and chat kind, and throttles upload progress
 * for image messages. The peer and tribe sends share one ChunkPosition store, created lazily from
 * the first account passed in. sendAutoReplyRsp does not send the message: it parses the message's
 * content as JSON and asks the blacklist service for an auto reply.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.IImageMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.message.IMessagePresenter;

import org.json.JSONException;
import org.json.JSONObject;
import com.taobao.statistic.TBS;

public class MessageSendPresenter implements IMessagePresenter {
    private static final String TAG = MessageSendPresenter.class.getSimpleName();
    /**
     * Every call to the caller's callback is posted through this handler, so the caller always
     * sees results on the main thread, whatever thread the channel reports from.
     */
    private Handler mainHandler;
    /**
     * Created on the first send and reused afterwards, even if a later call passes a different
     * account.
     */
    private ChunkPosition chunkPosition;
    public MessageSendPresenter(){
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Wraps the caller's callback. It updates the message state and analytics on the reporting
     * thread, then forwards the outcome through mainHandler.
     */
    class SendCallback implements IWxCallback{

        /**
         * Starts at -100 so the first progress report always passes the throttle in onProgress.
         */
        protected int lastProgress = -100;
        public SendCallback(YWMessage msg, int sendType, IWxCallback originCallback) {
            this.message = msg;
            this.callback = originCallback;
            this.sendType = sendType;
            // elapsedRealtime is monotonic, so the reported send duration is not skewed by
            // wall-clock changes.
            startTime = SystemClock.elapsedRealtime();
        }
        private long startTime;
        private IWxCallback callback;
        private YWMessage message;
        /**
         * 1 for peer sends and 2 for tribe sends, as passed by the send methods. It selects the
         * analytics page and event id.
         */
        private long sendType;
        @Override
        public void onSuccess(Object... result) {
            // A tribe response with retcode 21 is routed to onError with code 21. The message is
            // then reset to init and logs a failure event instead of a success.
            if (result != null && result.length > 0 && result[0] instanceof ImRspTribe) {
                ImRspTribe imRspTribe = (ImRspTribe) result[0];
                if (imRspTribe.getRetcode() == 21) {
                    onError(imRspTribe.getRetcode(),
                            "msg denied by server");
                    return;
                }
            }
            // Only Message instances are handled; for any other YWMessage a success report
            // forwards nothing.
            if (message instanceof Message) {
                Message msg = (Message) message;
                Logger.d("tribe","recieve atFlag = "+msg.getAtFlag() + "getDirection = "
                        +msg.getDirection());
                // Exactly one result counts as success. Any other count, including null, resets
                // the state to init and reports error code 0 with empty info, with no analytics
                // event.
                if (result != null && result.length == 1) {
                    msg.setHasSend(YWMessageType.SendState.sended);
                    if (result[0] instanceof ImRspSendimmessage) {
                        ImRspSendimmessage resp = (ImRspSendimmessage) result[0];
                        // The server's send time replaces the local time only when it is nonzero.
                        if(resp.getSendTime()!=0){
                            ((Message) message).setTime(resp.getSendTime());
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // The callback receives the message itself, not the server
                                // response.
                                callback.onSuccess(message);
                            }
                        }
                    });
                    // Success events pass false and "1", and failure events pass true and "0",
                    // together with the subtype as a string and the elapsed milliseconds. Example:
                    // a peer send of subtype 0 taking 230 ms logs ("Page_P2PChat", 65106, false,
                    // "0", "1", "230"). Subtypes other than 8, 0, 1, 2 and 4 log nothing.
                    long elapsed = SystemClock.elapsedRealtime() - startTime;
                    if(msg.getSubType() == 8){
                        if(sendType == 1){
                            TBS.Ext.commitEvent("Page_P2PChat",65106,false,"8","1",String.valueOf(elapsed),null);
                        }else if(sendType == 2){
                            TBS.Ext.commitEvent("Page_TribeChat",65107,false,"8","1",String.valueOf(elapsed),null);
                        }
                    }else if(msg.getSubType() == 0){
                        if(sendType == 1){
                            TBS.Ext.commitEvent("Page_P2PChat",65106,false,"0","1",String.valueOf(elapsed),null);
                        }else if(sendType == 2){
                            TBS.Ext.commitEvent("Page_TribeChat",65107,false,"0","1",String.valueOf(elapsed),null);
                        }
                    }else if(msg.getSubType() == 1){
                        if(sendType == 1){
                            TBS.Ext.commitEvent("Page_P2PChat",65106,false,"1","1",String.valueOf(elapsed),null);
                        }else if(sendType == 2){
                            TBS.Ext.commitEvent("Page_TribeChat",65107,false,"1","1",String.valueOf(elapsed),null);
                        }
                    }else if(msg.getSubType() == 2) {
                        if (sendType == 1) {
                            TBS.Ext.commitEvent("Page_P2PChat", 65106, false, "2", "1", String.valueOf(elapsed), null);
                        } else if (sendType == 2) {
                            TBS.Ext.commitEvent("Page_TribeChat", 65107, false, "2", "1", String.valueOf(elapsed), null);
                        }
                    }else if(msg.getSubType() == 4) {
                        if (sendType == 1) {
                            TBS.Ext.commitEvent("Page_P2PChat", 65106, false, "4", "1", String.valueOf(elapsed), null);
                        } else if (sendType == 2) {
                            TBS.Ext.commitEvent("Page_TribeChat", 65107, false, "4", "1", String.valueOf(elapsed), null);
                        }
                    }
                } else {
                    msg.setHasSend(YWMessageType.SendState.init);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(0,"");
                            }
                        }
                    });
                }
            }

        }

        @Override
        public void onError(final int code, final String info) {
            // The state reset and the analytics apply only to Message instances, but the error is
            // forwarded to the callback in every case.
            if (message instanceof Message) {
                Message msg = (Message) message;
                msg.setHasSend(YWMessageType.SendState.init);
                long elapsed = SystemClock.elapsedRealtime() - startTime;
                if (msg.getSubType() == 8) {
                    if (sendType == 1) {
                        TBS.Ext.commitEvent("Page_P2PChat", 65106, true, "8", "0", String.valueOf(elapsed), null);
                    } else if (sendType == 2) {
                        TBS.Ext.commitEvent("Page_TribeChat", 65107, true, "8", "0", String.valueOf(elapsed), null);
                    }
                }else if(msg.getSubType() == 0){
                    if(sendType == 1){
                        TBS.Ext.commitEvent("Page_P2PChat",65106,true,"0","0",String.valueOf(elapsed),null);
                    }else if(sendType == 2){
                        TBS.Ext.commitEvent("Page_TribeChat",65107,true,"0","0",String.valueOf(elapsed),null);
                    }
                }else if(msg.getSubType() == 1){
                    if(sendType == 1){
                        TBS.Ext.commitEvent("Page_P2PChat",65106,true,"1","0",String.valueOf(elapsed),null);
                    }else if(sendType == 2){
                        TBS.Ext.commitEvent("Page_TribeChat",65107,true,"1","0",String.valueOf(elapsed),null);
                    }
                }else if(msg.getSubType() == 2){
                    if(sendType == 1){
                        TBS.Ext.commitEvent("Page_P2PChat",65106,true,"2","0",String.valueOf(elapsed),null);
                    }else if(sendType == 2){
                        TBS.Ext.commitEvent("Page_TribeChat",65107,true,"2","0",String.valueOf(elapsed),null);
                    }
                }else if(msg.getSubType() == 4){//动态表情
                    if(sendType == 1){
                        TBS.Ext.commitEvent("Page_P2PChat",65106,true,"4","0",String.valueOf(elapsed),null);
                    }else if(sendType == 2){
                        TBS.Ext.commitEvent("Page_TribeChat",65107,true,"4","0",String.valueOf(elapsed),null);
                    }
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(code,info);
                    }
                }
            });

        }

        @Override
        public void onProgress(final int progress) {
            Logger.d(TAG, "progress" + progress);
            // Progress is forwarded only for image messages; reports for other types are just
            // logged.
            if(message instanceof IImageMessage){
                // Forwards only when progress has grown by at least 5 since the last forwarded
                // value. Example: 0 passes (0 - -100 = 100), 3 is dropped, and 5 passes.
                if (progress - lastProgress > 4) {
                    lastProgress = progress;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(progress);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Lazily creates the shared chunk-position store from the channel context and this account's
     * name.
     */
    private void ensureChunkPosition(AccountInfo account) {
        if(chunkPosition == null){
            chunkPosition = new UploadPositionStore(IMChannel.c(),account.getAccountName());
        }
    }


    @Override
    public void sendTribeChunkMessage(AccountInfo account,long tribeId, YWMessage msg, IWxCallback originCallback) {
        // msg must be a Message, or the cast throws ClassCastException.
        Message message = (Message) msg;
        IWxCallback callback = new SendCallback(message,2,originCallback);
        ensureChunkPosition(account);
        // Tribe sends always use chunk type 10, while peer sends pass the caller's chunkType.
        WXMsgSendHandler.a(account,chunkPosition,callback,message,tribeId,10);
    }

    @Override
    public void sendP2PChunkMessage(AccountInfo account,String toId, YWMessage msg, long chunkType, IWxCallback originCallback) {
        Message message = (Message) msg;
        // Marked as sending before it is handed off; SendCallback later sets it to sent or init.
        message.setHasSend(YWMessageType.SendState.sending);
        IWxCallback callback = new SendCallback(message,1,originCallback);
        ensureChunkPosition(account);
        WXMsgSendHandler.a(account,chunkPosition,callback,message,toId,(int)chunkType);
    }

    @Override
    public void sendAutoReplyRsp(AccountInfo account,YWMessage msg, long chunkType, IWxCallback callback) {
        Message message = (Message) msg;
        try {
            // The content must be a JSON object carrying serviceType, data, fromId and toId. A
            // parse failure is caught and printed, and no request is made.
            JSONObject jsonObject = new JSONObject(message.getContent());
            // The outcome of the auto-reply request is only logged.
            BlacklistService.getInstance().autoReply(account, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    Logger.d(TAG, "reqAutoReply success");
                }

                @Override
                public void onError(int errCode, String errInfo) {
                    Logger.w(TAG, "reqAutoReply error" + errCode + "  info:" + errInfo);
                }

                @Override
                public void onProgress(int progress) {

                }
            }, jsonObject.optString("serviceType"), jsonObject.optJSONObject("data"), jsonObject.optString("fromId"), jsonObject.optString("toId"), (int) chunkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
