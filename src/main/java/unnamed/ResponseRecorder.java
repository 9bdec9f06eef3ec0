/*
 * Routes push packets from the IM channel to the connector's channel listener. dispatchAction
 * switches on the command id, unpacks the matching protocol object, and turns its payload into
 * MessageItem, ReadTimeItem, NotifyPlugin or Bundle values for the listener; for many message
 * kinds it then sends an acknowledgement back through InetIO. Offline pages go through
 * handleOfflineMsg and handleOfflineJson, which group decoded entries by sender and kind, call the
 * listener once per group, and then request the next page with "ackGet". Tribe pushes go through
 * handleTribeNotify and unpackTribeMessages. The single shared instance keeps wxContext, set by
 * setWxContext and read when tribe image messages are unpacked, and lastMessage, the last tribe
 * message seen.
 */
package unnamed;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendList;
import com.alibaba.mobileim.channel.itf.mimsc.ImDeviceMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfCommon;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfEsSysMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfForcedisconnect;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfImmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfMessageRead;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfOperationtip;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpChgSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpGetSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.Inputstatus;
import com.alibaba.mobileim.channel.itf.mimsc.LogonSessionInfo;
import com.alibaba.mobileim.channel.itf.mimsc.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MsgAck;
import com.alibaba.mobileim.channel.itf.mimsc.MsgItem;
import com.alibaba.mobileim.channel.itf.mimsc.MsgStatus;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyContactOperate;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyGroupOperate;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyMessage;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPluginAck;
import com.alibaba.mobileim.channel.itf.mimsc.ReadTimes;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsNtfCreateroom;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsNtfMessage;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsNtfUsersts;
import com.alibaba.mobileim.channel.itf.mpcsc.RoomInfo;
import com.alibaba.mobileim.channel.itf.mpcsc.RoomUserInfo;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.channel.message.card.CardMessageItem;
import com.alibaba.mobileim.channel.message.card.ICardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.ProfileMessageItem;
import com.alibaba.mobileim.channel.message.pub.PublicPlatMsg;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.service.IChannelListener;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.SysUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 含有Push回来的Message， 离线消息的中转的assemble
 */
public class ResponseRecorder {
    /**
     * Eager singleton, so lastMessage and wxContext are shared by every caller of getInstance; no
     * code in this class synchronizes access to them.
     */
    private static final ResponseRecorder instance = new ResponseRecorder();

    public static ResponseRecorder getInstance(){
        return instance;
    }

    /**
     * Set by handleTribeNotify to the final item of each tribeMsg batch that produced at least one
     * normal message. It is passed on to unpackTribeMessages and buildTribeReadMessage.
     */
    private MessageItem lastMessage;
    /**
     * Must be set through setWxContext before any tribe image message is unpacked, because
     * unpackTribeMessages calls wxContext.getId() for that message type instead of using the
     * connector argument.
     */
    private WXContextDefault wxContext;

    public void setWxContext(WXContextDefault context) {
        this.wxContext = context;
    }

    /**
     * Unpacks the forced-disconnect notice and hands its type, ip and remark to logonKickedOff. A
     * nonzero unpack result means the packet could not be decoded, so the method returns without
     * telling the listener. Any exception from the listener, remote failures included, is caught
     * and logged so it never reaches the caller.
     */
    public void handleForceDisconnect(WXContextDefault connector, byte[] data) {
        Logger.d("InetPush", "force disconnect");
        ImNtfForcedisconnect imNtfForcedisconnect = new ImNtfForcedisconnect();
        int result = imNtfForcedisconnect.unpackData(data);
        if (result != 0) {
            Logger.w("InetPush", "unpack offline fail", new RuntimeException());
            return;
        }
        try {
            if (connector.mChannelListener != null)
                connector.mChannelListener.logonKickedOff(imNtfForcedisconnect.getType() ,imNtfForcedisconnect.getIp(), imNtfForcedisconnect.getRemark());
        } catch (Exception e) {
            Logger.w("InetPush", " is not notifyed forceDisconnect.",e);
        }
    }

    /**
     * Entry point for one pushed packet. cmdId picks the branch; bizId and isPriorityDataFlow are
     * forwarded to listener callbacks; uuid only feeds dataFlowID. It returns early when the
     * connector has no listener, so service is non-null in every branch. A RemoteException from
     * any listener call ends the whole dispatch in the outer catch. Other exceptions reach the
     * caller unless a branch catches them itself.
     */
    public void dispatchAction(final WXContextDefault connector, int bizId, int cmdId, byte[] data,
                               long uuid, boolean isPriorityDataFlow) {
        // dataFlowID为只能消息类型+消息菜的uuid组成
        final String dataFlowID = "" + cmdId + uuid;
        // Verbose log, written only when IMChannel.a_3 is true. It prints the command id in both
        // decimal and hex.
        if(IMChannel.a_3){
            Logger.d("InetPush@contact", "InetPush:doAction, cmdid" + cmdId + "(0x" + SysUtil.long2HexCatchException(cmdId) + ")"
                    + " bizId:" + bizId + "dingdong:" + isPriorityDataFlow + " uuid" + dataFlowID);
        }
        IChannelListener service = connector.mChannelListener;

        // Checked here and not in every branch, so the switch below can call service directly. The
        // log names the account so that a missing listener can be traced to a connection.
        if (connector.mChannelListener == null) {
            Logger.w("InetPush", "doAction, but ChannelListenre is null, account:" + connector.getAccount());
            return;
        }
        if (data != null) {
            // Reports the command and payload size before any decoding, so packets that later fail
            // to unpack are still passed to StatReporter.
            StatReporter.report(cmdId, data.length);
        }
        try {
            switch (cmdId) {

                // Offline message response. handleOfflineMsg returns true only when some listener
                // call accepted the page. Otherwise empty private and public maps are still pushed
                // under the same dataFlowID. onFinishPushOfflineMsg runs in both cases whenever
                // data is non-null.
                case 16777245: {
                    Logger.i("InetPush", "ImReqOfflinemsg coming");
                    if (data != null) {
                        if (!handleOfflineMsg(connector, data, connector.mAppId, bizId, dataFlowID, isPriorityDataFlow)
                                && service != null) {
                            try {
                                // Reads the whole packet a second time as a NotifyPlugin, only to
                                // get its extra flag and plugin id. If the bytes do not fit that
                                // layout, the Throwable is caught and isPriorityDataFlow keeps its
                                // incoming value.
                                NotifyPlugin offlinePlugin = new NotifyPlugin();
                                offlinePlugin.unpackData(data);
                                int extraFlag = offlinePlugin.getExtraFlag();
                                Logger.d("InetPush", "ImReqOfflinemsg flag:" + extraFlag + ",dingdong:" + isPriorityDataFlow);
                                // Extra flag 2 together with plugin id 1 clears the priority flag
                                // for the two empty pushes below. The same rule is applied in the
                                // type-4 and type-21 message branches and in the operation-tip
                                // plugin branch.
                                if (extraFlag == 2 && offlinePlugin.getPluginid() == 1) {
                                    isPriorityDataFlow = false;
                                }
                            } catch (Throwable e) {
                                Logger.i("InetPush", "NotifyPlugin unpackData err=" + e.getMessage() + " 确认so有这个协议？？");
                            }
                            service.onPushMessages(new HashMap<>(), bizId, dataFlowID, isPriorityDataFlow);
                            service.onPushPublicMessages(new HashMap<>(), dataFlowID, isPriorityDataFlow);
                        }
                        service.onFinishPushOfflineMsg();
                    }
                    break;
                }

                // Instant message notification. The packet is unpacked as ImNtfImmessage and then
                // dispatched on its inner message type. If the packet cannot be decoded or the
                // sender id is empty, it is dropped and no acknowledgement is sent.
                case android.R.id.summary:// msg coming
                    Logger.i("InetPush", "msg coming!");
                    ImNtfImmessage imNtfImmessage = new ImNtfImmessage();
                    int result = imNtfImmessage.unpackData(data);
                    if (0 != result) {
                        Logger.w("InetPush", "unpack msg fail", new RuntimeException());
                        break;
                    }
                    Logger.i("InetPush", "msg coming! msg type" + imNtfImmessage.getMsgType());

                    String sendid = imNtfImmessage.getSendId();
                    if (TextUtils.isEmpty(sendid)) {
                        // 空的sendid不处理
                        break;

                    }
                    // Type 21 keeps the raw sender id because its branch extracts a sub id from
                    // it. All other types get the normalized id on the message object. The local
                    // sendid still holds the raw value, and the acks and public-id checks below
                    // use that raw value.
                    if (imNtfImmessage.getMsgType() != 21) {
                        // 处理sendid
                        String outerSendId = ConversationIdHelper.normalizeId(sendid);
                        imNtfImmessage.setSendId(outerSendId);
                    }
                    Logger.i("InetPush", "imNtfImmessage.getMsgType() = " + imNtfImmessage.getMsgType());

                    switch (imNtfImmessage.getMsgType()) {

                        case 0:// chat message
                        case 16:// buffer message
                            // Chat and buffer messages. unpackImMessages turns the body into
                            // MessageItem objects; for type 16 the author is the decoded local
                            // account id instead of the sender. Only the first item receives the
                            // ext info, and only its message id is acknowledged, however many
                            // items the body produced.
                            List<MessageItem> messages = unpackImMessages(
                                    connector, imNtfImmessage);
                            if (messages != null && messages.size() > 0) { // 取第一个信息做消息回执
                                MessageItem activeMessage = messages.get(0);
                                activeMessage.a(imNtfImmessage.getExtInfo());
                                boolean isReceived = false;
                                // The public-account test uses the raw sendid, while both
                                // callbacks receive the normalized sender id stored on
                                // imNtfImmessage.
                                if (ConversationIdHelper.isPublicId(sendid)) {
                                    if (service != null) {
                                        isReceived = service.onPushPublicMessage(
                                                imNtfImmessage.getSendId(), messages, dataFlowID, isPriorityDataFlow);
                                    }
                                } else {
                                    if (service != null) {
                                        isReceived = service.onPushMessage(
                                                imNtfImmessage.getSendId(), messages,
                                                bizId, dataFlowID, isPriorityDataFlow);
                                    }
                                }
                                // Ack result 0 means the listener accepted the messages and 1
                                // means it did not. Every acknowledgement in this method follows
                                // the same 0/1 rule. The ack goes to the raw sender id with bizId
                                // as its connection type.
                                byte flag = 0;
                                if (!isReceived) {
                                    flag = 1;
                                }
                                reqConfirmMessage(connector, activeMessage.getMsgId(), sendid, bizId,
                                        flag);
                            }
                            break;
                        // 输入状态
                        case 1: {
                            // Input status: the body holds one status byte, which is forwarded
                            // together with the normalized sender. No acknowledgement is sent for
                            // this type.
                            byte[] msgBody1 = imNtfImmessage.getMessage();
                            Inputstatus msg = new Inputstatus();
                            msg.unpackData(msgBody1);
                            Logger.d("InetPush", "doaction inputStatus" + msg.getInputStatus());
                            byte action = msg.getInputStatus();

                            service.onInputStatus(action, imNtfImmessage.getSendId());
                            break;
                        }
                        // Type 3 is recognized but has no handling and is not acknowledged.
                        case 3:
                            break;

                        case 4:// plugin message
                            // Plugin message. After the priority adjustment below, the listener's
                            // boolean decides the ack result. The ack carries the plugin and item
                            // ids read from the body, plus the local account id as uid.
                            byte[] msgBody2 = imNtfImmessage.getMessage();
                            NotifyPlugin notifyPlugin = new NotifyPlugin();
                            notifyPlugin.unpackData(msgBody2);
                            int flag1 = notifyPlugin.getExtraFlag();
                            Logger.d("InetPush", "ImNtfImmessage flag:" + flag1 + ",dingdong:" + isPriorityDataFlow + " eFlag="+flag1);
                            if(flag1 == 2 && notifyPlugin.getPluginid() == 1){
                                isPriorityDataFlow = false;
                            }
                            boolean pluginRspState = false;
                            pluginRspState = service.onPushPlugin(notifyPlugin,
                                    WXType.WXPluginMsgType.plugin_msg.getValue(), dataFlowID, isPriorityDataFlow);

                            byte ackResult = 0;
                            if (!pluginRspState) {
                                ackResult = 1;
                            }
                            ackPluginMessage(connector, WXType.WXPluginMsgType.plugin_msg,
                                    imNtfImmessage.getMsgId(), notifyPlugin.getPluginid(), notifyPlugin.getItemid(),
                                    sendid, connector.getId(), bizId,ackResult);
                            break;
                        case 5://process message
                            // Types 5 and 8 run the same code: they are delivered and acknowledged
                            // as operation messages, and unlike type 4 they skip the priority
                            // adjustment.
                            byte[] msgBody3 = imNtfImmessage.getMessage();
                            NotifyPlugin notifyOperation = new NotifyPlugin();
                            notifyOperation.unpackData(msgBody3);
                            pluginRspState = service.onPushPlugin(notifyOperation,
                                    WXType.WXPluginMsgType.operation_msg.getValue(), dataFlowID, isPriorityDataFlow);
                            ackResult = 0;
                            if (!pluginRspState) {
                                ackResult = 1;
                            }
                            ackPluginMessage(connector, WXType.WXPluginMsgType.operation_msg,
                                    imNtfImmessage.getMsgId(), notifyOperation.getPluginid(),
                                    notifyOperation.getItemid(), sendid, connector.getId(), bizId,ackResult);
                            break;
                        case 6: {//notify message
                            // Notify message. Only notices of type 1 are handled: their text is
                            // JSON holding a message_content object with order_id, seller_nick and
                            // order_status. The nick goes through decodeNick before the callback.
                            // A missing key throws JSONException, which is logged and skips the
                            // callback. No acknowledgement is sent for this type.
                            NotifyMessage notifyMessage = new NotifyMessage();
                            result = notifyMessage.unpackData(imNtfImmessage
                                    .getMessage());
                            if (0 == result) {
                                String messageText = notifyMessage.getMessage();
                                if (notifyMessage.getType() == 1) {
                                    try {
                                        JSONObject messageJson = new JSONObject(messageText);
                                        JSONObject jsonObject = messageJson.getJSONObject("message_content");
                                        long orderId = jsonObject.getLong("order_id");
                                        String sellerNick = jsonObject.getString("seller_nick");
                                        sellerNick = ConversationIdHelper.decodeNick(sellerNick);
                                        int orderStatus = jsonObject.getInt("order_status");
                                        service.onOrderStatusChange(orderId, sellerNick, orderStatus);

                                    } catch (JSONException e) {
                                        Logger.e("WxException", e.getMessage(), e);
                                    }
                                }
                            }
                        }
                        break;
                        case 8:// process message
                            byte[] msgBody4 = imNtfImmessage.getMessage();
                            NotifyPlugin notifyProcess = new NotifyPlugin();
                            notifyProcess.unpackData(msgBody4);
                            pluginRspState = service.onPushPlugin(notifyProcess,
                                    WXType.WXPluginMsgType.operation_msg.getValue(), dataFlowID, isPriorityDataFlow);
                            ackResult = 0;
                            if (!pluginRspState) {
                                ackResult = 1;
                            }
                            ackPluginMessage(connector, WXType.WXPluginMsgType.operation_msg,
                                    imNtfImmessage.getMsgId(), notifyProcess.getPluginid(),
                                    notifyProcess.getItemid(), sendid, connector.getId(), bizId, ackResult);
                            break;
                        case 17:
                            // Contact sync marker. Only a MessageItem with the message id and send
                            // time is built, with no body decoding. The last argument is false
                            // here, while the offline path passes true to the same callback.
                            String targetId = imNtfImmessage.getSendId();
                            if (targetId != null) {
                                long msgId = imNtfImmessage.getMsgId();
                                MessageItem item = new MessageItem(msgId);
                                long time = imNtfImmessage.getSendTime();
                                item.setTime(time);
                                service.onPushSyncContactMsg(targetId, item, false);
                            }
                            break;
                        case 21: {
                            // Type 21: the body is text parsed by PushNotifyParser, and the plugin
                            // id comes from the numeric sub id in the raw sender id. A non-numeric
                            // sub id ends the branch before any callback or acknowledgement.
                            byte[] subMsgBody = imNtfImmessage.getMessage();
                            NotifyPlugin subNotify = PushNotifyParser.parseNotifyPlugin(new String(subMsgBody));
                            String subId = ConversationIdHelper.extractSubId(imNtfImmessage.getSendId());
                            int subValue;
                            try {
                                subValue = Integer.parseInt(subId);
                            } catch (NumberFormatException e) {
                                Logger.e("InetPush", "received a bad format submsg.");
                                break;
                            }
                            int subPluginType = WXType.WXPluginMsgType.plugin_msg.getValue();
                            // Sub id 0 maps to an operation message with plugin id 0. Any other
                            // value goes through withFlagBase and is delivered as a plugin
                            // message. The ack is always sent with plugin_msg type, whichever type
                            // was used for delivery.
                            if (subValue == 0) {
                                subPluginType = WXType.WXPluginMsgType.operation_msg.getValue();
                                subNotify.setPluginid(subValue);
                            } else {
                                subNotify.setPluginid(PushNotifyParser.withFlagBase(subValue));
                            }
                            subNotify.setNotifyTime(imNtfImmessage.getSendTime());
                            int subFlag = subNotify.getExtraFlag();
                            Logger.d("InetPush", "ImNtfImmessage flag:" + subFlag + ",dingdong:" + isPriorityDataFlow + " eFlag=" + subFlag);
                            // A local copy is used so that this branch never changes
                            // isPriorityDataFlow itself, unlike the type-4 branch.
                            boolean subDingdong = isPriorityDataFlow;
                            if (subFlag == 2 && subNotify.getPluginid() == 1) {
                                subDingdong = false;
                            }
                            boolean subHandled = false;
                            if (service != null) {
                                subHandled = service.onPushPlugin(subNotify, subPluginType, dataFlowID, subDingdong);
                            }
                            byte subAck = 0;
                            if (!subHandled) {
                                subAck = 1;
                            }
                            ackPluginMessage(connector, WXType.WXPluginMsgType.plugin_msg,
                                    imNtfImmessage.getMsgId(), subNotify.getPluginid(), subNotify.getItemid(),
                                    sendid, connector.getId(), bizId, subAck);
                            break;
                        }
                        case 32:
                            // Device message. buildMessageFromDevice returns null unless the body
                            // unpacks and its service type is 10001; in that case nothing is
                            // delivered and nothing is acknowledged. This callback always gets
                            // false as its priority flag.
                            MessageItem message = buildMessageFromDevice(imNtfImmessage.getMessage(),
                                    imNtfImmessage.getMsgId(), imNtfImmessage.getSendId(),
                                    imNtfImmessage.getNickName(), imNtfImmessage.getSendTime());
                            if (message != null) {
                                List<MessageItem> deviceMessages = new ArrayList<MessageItem>();
                                deviceMessages.add(message);
                                boolean isHandled = service.onPushMessage(imNtfImmessage.getSendId(), deviceMessages, bizId, dataFlowID, false);
                                byte flag = 0;
                                if (!isHandled) {
                                    flag = 1;
                                }
                                reqConfirmMessage(connector, imNtfImmessage.getMsgId(), sendid, bizId, flag);
                            }
                            break;
                        //消息已读
                        case 33:
                            // Read receipt. The body is JSON shaped like
                            // {"msgs":[{"uuid":..,"time":..}],"toid":..}. Each entry becomes a
                            // bare MessageItem with only id and time, and the list is reported for
                            // toid. A missing key in any entry drops the whole list and the
                            // callback.
                            String content = new String( imNtfImmessage.getMessage());
                            Logger.i("InetPush", "imNtfImmessage msgReallyReaded ServerMsgReadedFlag content = " + content);
                            try {
                                JSONObject json = new JSONObject(content);
                                JSONArray array = json.getJSONArray("msgs");
                                List<IMsg> msglist = new ArrayList<IMsg>();
                                for (int i = 0; i < array.length(); i++) {
                                    MessageItem msg = new MessageItem();
                                    msg.setMsgId(array.getJSONObject(i).getLong("uuid"));
                                    msg.setTime(array.getJSONObject(i).getInt("time"));
                                    msglist.add(msg);
                                }
                                service.onMsgReallyReaded(msglist, json.getString("toid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 24: //业务通知类
                            byte[] msgBody5 = imNtfImmessage.getMessage();
                            // Business notice. It is delivered as a system message only when
                            // BizNotifyParser returns a notice and the sender's source tag equals
                            // "wxdese"; otherwise there is neither a callback nor an ack. The ack
                            // uses plugin id -1 and item id "0" instead of values from the notice.
                            String msgBody5Data = new String(msgBody5);
                            Logger.d("InetPush", msgBody5Data);
                            NotifyPlugin notifyPulgin = BizNotifyParser.parseNotifyPlugin(msgBody5Data);

                            if (notifyPulgin != null && ConversationIdHelper.getSourceTag(imNtfImmessage.getSendId()).equals("wxdese")) {
                                boolean msgUnsended = service.onPushPlugin(notifyPulgin,
                                        WXType.WXPluginMsgType.system_msg.getValue(), dataFlowID, isPriorityDataFlow);
                                if (!msgUnsended) {
                                    ResponseRecorder.this.ackPluginMessage(connector, WXType.WXPluginMsgType.system_msg, imNtfImmessage.getMsgId(), -1, "0", sendid, connector.getId(), bizId, (byte) 1);
                                } else {
                                    ResponseRecorder.this.ackPluginMessage(connector, WXType.WXPluginMsgType.system_msg, imNtfImmessage.getMsgId(), -1, "0", sendid, connector.getId(), bizId,(byte)0);
                                }
                            }
                            break;
                        case 25: {
                            // Template message. listenerStatus first records whether the message
                            // is wanted, and later whether the listener accepted it. It becomes
                            // false when msgSubType is present and not 65, when TemplatePacker
                            // returns null, or when the plugin type is not 3, 4 or 6. For example,
                            // plugin type 5 gets no callback and ack result 1.
                            byte[] templateBody = imNtfImmessage.getMessage();
                            String templateJson = new String(templateBody);
                            boolean listenerStatus = true;
                            if (templateJson != null) {
                                try {
                                    JSONObject subBody = new JSONObject(templateJson);
                                    if (subBody.has("msgSubType") && subBody.getInt("msgSubType") != 65) {
                                        listenerStatus = false;
                                        Logger.e("InetPush", "msgSubType!=65的消息已被丢掉");
                                    }
                                } catch (JSONException e) {
                                    Logger.e("WxException", e.getMessage(), e);
                                }
                            }
                            NotifyPlugin bizNotify = TemplatePacker.parseNotifyPlugin(templateJson, imNtfImmessage.getMsgId());
                            if (bizNotify == null) {
                                listenerStatus = false;
                            }
                            int biztype = 0;
                            if (bizNotify != null)
                                biztype = bizNotify.getPluginType();
                            if (listenerStatus && biztype != 3 && biztype != 4 && biztype != 6) {
                                listenerStatus = false;
                                Logger.e("InetPush", "biztype=" + biztype + "的消息已被丢掉");
                            }
                            if (listenerStatus) {
                                String templateSendId = imNtfImmessage.getSendId();
                                // The plugin id is parsed from the raw sender id. A non-numeric
                                // value ends the branch with no ack, even for a wanted message.
                                String oId = ConversationIdHelper.extractPluginId(templateSendId);
                                if (biztype == 6) {
                                    bizNotify.setSendId(templateSendId);
                                }
                                int pluginId;
                                try {
                                    pluginId = Integer.parseInt(oId);
                                } catch (NumberFormatException e) {
                                    Logger.e("InetPush", "received a bad format submsg.");
                                    break;
                                }
                                bizNotify.setPluginid(pluginId);
                                int templatePluginType = WXType.WXPluginMsgType.plugin_msg.getValue();
                                // Type 4 is delivered as a plugin message with a flagged id. Type
                                // 3 is delivered as an operation message. Type 6 is delivered as
                                // an operation_special message and has the sender id set on the
                                // notice above.
                                if (biztype == 4) {
                                    bizNotify.setPluginid(PushNotifyParser.withFlagBase(pluginId));
                                } else if (biztype == 3) {
                                    templatePluginType = WXType.WXPluginMsgType.operation_msg.getValue();
                                    bizNotify.setPluginid(pluginId);
                                } else if (biztype == 6) {
                                    templatePluginType = WXType.WXPluginMsgType.operation_special_msg.getValue();
                                    bizNotify.setPluginid(pluginId);
                                }
                                bizNotify.setNotifyTime(imNtfImmessage.getSendTime());
                                listenerStatus = service.onPushPlugin(bizNotify, templatePluginType, dataFlowID, isPriorityDataFlow);
                            }
                            byte templateAck = 0;
                            if (!listenerStatus) {
                                templateAck = 1;
                            }
                            // An ack is sent whenever a notice was parsed, including notices
                            // rejected for their type, and it always uses plugin_msg type. When
                            // TemplatePacker returned null, nothing is acknowledged.
                            if (bizNotify != null)
                            ackPluginMessage(connector, WXType.WXPluginMsgType.plugin_msg,
                                    imNtfImmessage.getMsgId(), bizNotify.getPluginid(), bizNotify.getItemid(),
                                    sendid, connector.getId(), bizId, templateAck);
                            break;
                        }
                        default:
                            Logger.w(
                                    "InetPush",
                                    "ImNtfImmessage type unknown"
                                            + imNtfImmessage.getMsgType(),
                                    new RuntimeException());
                            break;

                    }

                    break;

                // 好友（群）通知消息
                case android.R.id.custom:
                    // Contact and group operation tips. Subtype 0 is ignored. Subtype 1 reports a
                    // contact change. Subtype 2 forwards a plugin notice with no acknowledgement.
                    // Subtype 3 reports friend recommendations. Subtype 4 decodes a group
                    // operation through a PackCodec and logs any PackException.
                    Logger.i("InetPush", "ImNtfOperationtip msg coming!");
                    ImNtfOperationtip imNtfOperationtip = new ImNtfOperationtip();
                    result = imNtfOperationtip.unpackData(data);
                    if (result != 0) {
                        Logger.w("InetPush", "ImNtfOperationtip unpack fail", new RuntimeException());
                        break;

                    }

                    byte msgType = imNtfOperationtip.getMsgType();
                    byte[] message = imNtfOperationtip.getMessage();
                    Logger.i("InetPush", "ImNtfOperationtip msg type" + msgType);
                    switch (msgType) {
                        case 0:
                            break;

                        case 1: {
                            NotifyContactOperate notifyContactOperate = new NotifyContactOperate();
                            notifyContactOperate.unpackData(message);
                            service.onContactNotify(notifyContactOperate.getOptype(),
                                    notifyContactOperate.getPeerId(),
                                    notifyContactOperate.getPeerName(),
                                    notifyContactOperate.getMessage(), dataFlowID, isPriorityDataFlow);
                            break;
                        }
                        case 2: {
                            NotifyPlugin notifyOperation = new NotifyPlugin();
                            notifyOperation.unpackData(message);
                            int flag = notifyOperation.getExtraFlag();
                            Logger.d("InetPush", "ImNtfOperationtip flag:" + flag + ",dingdong:" + isPriorityDataFlow + " eFlag="+flag);
                            if(flag == 2 && notifyOperation.getPluginid() == 1){
                                isPriorityDataFlow = false;
                            }
                            service.onPushPlugin(notifyOperation,
                                    WXType.WXPluginMsgType.plugin_msg.getValue(), dataFlowID, isPriorityDataFlow);
                            break;
                        }
                        case 3: {
                            FriendRecommendList friendRecommendList = new FriendRecommendList();
                            friendRecommendList.unpackData(message);
                            service.onRecommendFriend(friendRecommendList.getItems(),
                                    dataFlowID, isPriorityDataFlow);
                            break;
                        }
                        case 4: {
                            NotifyGroupOperate operate = new NotifyGroupOperate();
                            // NotifyGroupOperate is decoded from a codec instead of a byte array,
                            // so the raw message must be loaded into the codec's input buffer with
                            // resetInBuff before unpacking.
                            PackCodec codec = new PackCodec();

                            codec.resetInBuff(message);
                            try {
                                operate.unpackData(codec);
                                if (service != null) {
                                    service.onNtfGroupOperate(operate.getOptype(), operate.getGroupInfo(), operate.getTimestamp());
                                }
                            } catch (PackException e) {
                                Logger.e("InetPush", "", e);
                            }
                            break;

                        }
                        default:
                            Logger.w(
                                    "InetPush",
                                    "ImNtfOperationtip type unknown"
                                            + msgType, new RuntimeException());
                            break;
                    }

                    break;
                case 16908818:
                    // Read-time notice for one conversation. A ReadTimeItem built from the same
                    // ReadTimes is sent first, then a separate per-kind callback keyed by the
                    // conversation id.
                    Logger.i("InetPush", "ImNtfMessageRead coming!");
                    ImNtfMessageRead imNtfMessageRead = new ImNtfMessageRead();
                    result = imNtfMessageRead.unpackData(data);
                    if (result == 0) {
                        ReadTimeItem readTimeItem = buildReadTimeItem(connector,
                                imNtfMessageRead.getReadTimes(), connector.mAppId);
                        if (readTimeItem != null) {
                            service.onMessageReadTimeNotify(readTimeItem);
                        }
                        ReadTimes readTimes = imNtfMessageRead.getReadTimes();

                        if (readTimes != null) {
                            String contactId = readTimes.getContact();
                            int lastTimeRead = readTimes.getTimestamp();
                            if (!TextUtils.isEmpty(contactId)) {
                                // Tribe ids carry the "chntribe" prefix. It is stripped, and the
                                // rest is parsed as a long only when it is all digits; for
                                // example, "chntribe12345" gives tribe 12345.
                                if (contactId.startsWith("chntribe")) {
                                    contactId = contactId.replaceFirst("chntribe", "");
                                    if (TextUtils.isDigitsOnly(contactId)) {
                                        service.onTribeMessageReadTime(Long.valueOf(contactId), lastTimeRead);
                                    }
                                } else if (ConversationIdHelper.isPublicId(contactId)) {
                                    service.onPubMessageReadTime(contactId, lastTimeRead);
                                } else {
                                    // Ids that needsNormalize accepts are normalized before the
                                    // callback; other ids are passed on unchanged.
                                    service.onMessageReadTime((ConversationIdHelper.needsNormalize(contactId))
                                            ? ConversationIdHelper.normalizeId(contactId) : contactId, lastTimeRead);
                                }
                            } else {
                                // An empty or null contact still reaches onMessageReadTime with
                                // that same value.
                                service.onMessageReadTime(contactId, lastTimeRead);
                            }
                        }
                    }
                    break;
                case 16908545:
                    // Tribe notification: the operation name and data string are handed to
                    // handleTribeNotify, and this branch ignores its boolean result.
                    Logger.i("InetPush", "ImNtfTribe coming!");
                    ImNtfTribe imNtfTribe = new ImNtfTribe();
                    result = imNtfTribe.unpackData(data);
                    if (result != 0) {
                        Logger.w("InetPush", "ImNtfTribe unpack fail", new RuntimeException());
                        break;
                    }
                    String operation = imNtfTribe.getOperation();
                    String opdata = imNtfTribe.getData();
                    handleTribeNotify(connector, operation, opdata, connector.mAppId,
                            bizId, dataFlowID, isPriorityDataFlow);
                    break;
                case 16777745:
                    // Read-times response covering many conversations. Entries are sorted into
                    // tribe, public and peer-to-peer lists. Every non-null entry must have a
                    // non-null contact, because startsWith is called on it directly.
                    Logger.i("InetPush", "ImReqReadTimes coming!");
                    if (data != null) {
                        ImRspReadTimes imRspReadTimes = new ImRspReadTimes();
                        result = imRspReadTimes.unpackData(data);
                        if (0 == result) {

                            List<ReadTimes> readTimesList = imRspReadTimes.getReadTimesList();

                            if (null != readTimesList) {
                                List<ReadTimeItem> ritListG = new ArrayList<ReadTimeItem>();
                                List<ReadTimeItem> ritListP2P = new ArrayList<ReadTimeItem>();
                                List<ReadTimeItem> ritListP = new ArrayList<ReadTimeItem>();
                                for (ReadTimes times : readTimesList) {
                                    if (times != null) {
                                        String contactId = times.getContact();
                                        if (contactId.startsWith("chntribe")) {
                                            ReadTimeItem tribeItem = buildReadTimeItem(connector, times, connector.mAppId);
                                            if (tribeItem != null) {
                                                ritListG.add(tribeItem);
                                                if (tribeItem.a() != null) {
                                                    // This writes the decoded message id back into the
                                                    // ReadTimes object. buildReadTimeItems below runs
                                                    // over those same objects, so the second pass sees
                                                    // the updated id.
                                                    times.setMsgId(tribeItem.a().getMsgId());
                                                }
                                            }
                                        } else if (ConversationIdHelper.isPublicId(contactId)) {
                                            ReadTimeItem pubItem = buildReadTimeItem(connector, times, connector.mAppId);
                                            if (pubItem != null) {
                                                ritListP.add(pubItem);
                                            }
                                        } else {
                                            ReadTimeItem p2pItem = buildReadTimeItem(connector, times, connector.mAppId);
                                            if (p2pItem != null) {
                                                ritListP2P.add(p2pItem);
                                            }
                                        }
                                    }
                                }

                                // Every entry is built again here for the combined callback, so
                                // each ReadTimes is decoded twice. The combined call gets the raw
                                // retcode, while the three split calls get a boolean that is true
                                // only for retcode 0.
                                List<ReadTimeItem> ritList = buildReadTimeItems(connector, imRspReadTimes.getReadTimesList(), connector.mAppId);

                                service.onMessageReadTimeRsp(ritList, imRspReadTimes.getRetcode());

                                service.onMessageReadTimes(ritListP2P, imRspReadTimes.getRetcode() == 0);
                                service.onTribeMessageReadTimes(ritListG, imRspReadTimes.getRetcode() == 0);
                                service.onPubMessageReadTimes(ritListP, imRspReadTimes.getRetcode() == 0);

                            }
                        }
                    }
                    break;
                // connect Mpcs
                case 218234885:
                    // Room message notice. Only message type 0 is reported, and only with the room
                    // id; other types are ignored after decoding.
                    Logger.i("InetPush", "MpcsNtfMessage coming!");
                    MpcsNtfMessage mpcsNtfMessage = new MpcsNtfMessage();
                    result = mpcsNtfMessage.unpackData(data);
                    if (result != 0) {
                        // unpack msg fail
                        Logger.w("InetPush", "MpcsNtfMessage unpack fail", new RuntimeException());
                        break;
                    }
                    if (mpcsNtfMessage.getMsgType() == 0) {
                        service.onRoomMessageNotify(mpcsNtfMessage.getRoomId(), dataFlowID, isPriorityDataFlow);
                    }
                    break;
                case 218235137:
                    Logger.i("InetPush", "MpcsNtfUsersts coming!");
                    MpcsNtfUsersts mpcsNtfUsersts = new MpcsNtfUsersts();
                    result = mpcsNtfUsersts.unpackData(data);
                    if (result != 0) {
                        // unpack msg fail
                        Logger.w("InetPush", "MpcsNtfUsersts unpack fail", new RuntimeException());
                        break;
                    }
                    // Member change: nick, sender, inviter, change type and member counter are
                    // forwarded unchanged.
                    service.onRoomMemberChange(mpcsNtfUsersts.getRoomId(), mpcsNtfUsersts.getNickName(),
                            mpcsNtfUsersts.getFromId(), mpcsNtfUsersts.getInviter(),
                            mpcsNtfUsersts.getType(), mpcsNtfUsersts.getMemberTimes(), dataFlowID, isPriorityDataFlow);
                    break;
                case 218234881:
                    // Room creation. Counters and the member list come from the RoomInfo, so
                    // getInfo() must be non-null for a decoded packet.
                    Logger.i("InetPush", "MpcsNtfCreateroom msg coming!");
                    MpcsNtfCreateroom mpcsNtfCreateroom = new MpcsNtfCreateroom();
                    result = mpcsNtfCreateroom.unpackData(data);
                    if (result != 0) {
                        // unpack msg fail
                        Logger.w("InetPush", "MpcsNtfCreateroom unpack fail", new RuntimeException());
                        break;
                    }
                    RoomInfo roomInfo = mpcsNtfCreateroom.getInfo();
                    service.onCreateRoom(mpcsNtfCreateroom.getRoomId(), mpcsNtfCreateroom.getCreater(),
                            roomInfo.getMemberTimes(), roomInfo.getMsgTimes(), roomInfo.getMemberList());
                    break;
                case 67108865:
                    // Logon info response: each session entry is reported through
                    // notifyLogonSessionInfo, and an empty or missing list is only logged.
                    Logger.i("InetPush", "ImReqGetLogonInfo coming!");
                    if (data != null) {
                        ImRspGetLogonInfo getLogonInfo = new ImRspGetLogonInfo();
                        result = getLogonInfo.unpackData(data);
                        if (0 == result) {
                            List<LogonSessionInfo> infoList = getLogonInfo.getSessionList();
                            if (infoList != null && infoList.size() > 0) {
                                for (LogonSessionInfo info : infoList) {
                                    notifyLogonSessionInfo(service, info);
                                }
                            } else {
                                Logger.w("InetPush", "ImReqGetLogonInfo infoList error infoList=" + infoList);
                            }
                        } else {
                            Logger.e("InetPush", "unpackData ImRspGetLogonInfo error");
                        }
                    }
                    break;
                case android.R.id.textAssist:
                    // Common notification, dispatched on its operation name. message_filter and
                    // message_security need JSON data containing msgid. A filter with tips becomes
                    // a security notice with level 1; a filter without tips becomes a filter
                    // notice; message_security always becomes a level 2 notice.
                    Logger.i("InetPush", "ImNtfCommon coming!");
                    if (data != null) {
                        try {
                            ImNtfCommon imNtfCommon = new ImNtfCommon();
                            result = imNtfCommon.unpackData(data);
                            if (0 == result && (imNtfCommon.getOperation().equalsIgnoreCase("message_filter")
                                    || imNtfCommon.getOperation().equalsIgnoreCase("message_security"))) {
                                JSONObject json = new JSONObject(imNtfCommon.getData());
                                if (json != null) {
                                    if (json.has("msgid")) {
                                        long msgId = json.optLong("msgid");
                                        List<String> tips1 = parseTips(json);
                                        if (imNtfCommon.getOperation().equalsIgnoreCase("message_filter")) {
                                            if (tips1.size() > 0) {
                                                service.onMsgSecurity(msgId, connector.getId(), tips1, 1);
                                            } else {
                                                service.onMsgFilter(msgId, connector.getId());
                                            }
                                        } else {
                                            service.onMsgSecurity(msgId, connector.getId(), tips1, 2);
                                        }
                                    }
                                }
                            }
                            // need_auth_check requires sessionid, msgid and toid; the session id
                            // is passed as the account. The break here skips the error log that
                            // follows.
                            if (imNtfCommon.getOperation().equalsIgnoreCase("need_auth_check")) {
                                JSONObject json = new JSONObject(imNtfCommon.getData());
                                if (json != null && json.has("sessionid")
                                        && json.has("msgid")
                                        && json.has("toid")) {
                                    String session = json.optString("sessionid");
                                    long msgId = json.optLong("msgid");
                                    String toId = ConversationIdHelper.normalizeId(json.optString("toid"));
                                    String account = session;
                                    if (toId != null && account != null) {
                                        service.onNeedAuthCheck(msgId, toId, account);
                                    }
                                }
                                break;
                            }
                            Logger.e("InetPush", "unpackData ImNtfCommon error");
                        } catch (JSONException e) {
                            Logger.w("InetPush", e);
                        } catch (Exception e) {
                            Logger.e("InetPush", e.toString());
                        }
                    }
                    break;
                case android.R.id.autofill:
                    // System notice: every key/value pair of the info map is copied into a Bundle
                    // of strings and passed with the notice type. An empty map or a decode failure
                    // is only logged.
                    ImNtfEsSysMsg imNtfEsSysMsg = new ImNtfEsSysMsg();
                    result = imNtfEsSysMsg.unpackData(data);
                    if (0 == result) {
                        Map<String, String> info = imNtfEsSysMsg.getInfo();
                        if (info != null && !info.isEmpty()) {
                            Set<Map.Entry<String, String>> set = info.entrySet();
                            Iterator<Map.Entry<String, String>> iterator = set.iterator();
                            Bundle bundle = new Bundle();
                            while (iterator.hasNext()) {
                                Map.Entry entry = iterator.next();
                                String key = (String) entry.getKey();
                                String value = (String) entry.getValue();
                                bundle.putString(key, value);
                            }
                            service.onNtfEsSysMsg(imNtfEsSysMsg.getType(), bundle);
                        } else {
                            Logger.e("InetPush", "ImNtfEsSysMsg getInfo is err");
                        }
                    } else {
                        Logger.e("InetPush", "ImNtfEsSysMsg unpackData err");
                    }
                    break;
                // Responses to get-mode and change-mode requests. Both report timestamp and
                // on-server state as strings under "timestamp" and "onService", with notice type
                // 0. For a get, a nonzero retcode or a decode failure sends nothing.
                case 16777345:
                case 16777332:
                    long timestamp = 0;
                    long onServer = 0;
                    if (cmdId == 16777345) {
                        ImRspEhelpGetSrvMode imRspEhelpGetSrvMode = new ImRspEhelpGetSrvMode();
                        result = imRspEhelpGetSrvMode.unpackData(data);
                        if (0 == result) {
                            int retcode = imRspEhelpGetSrvMode.getRetcode();
                            if (retcode == 0) {
                                timestamp = imRspEhelpGetSrvMode.getTimestamp();
                                onServer = imRspEhelpGetSrvMode.getOnServer();
                            } else {
                                Logger.e("InetPush", "ImRspEhelpGetSrvMode retcode err=" + retcode);
                                break;
                            }
                        } else {
                            Logger.e("InetPush", "ImRspEhelpGetSrvMode unpackData err");
                            break;
                        }
                    } else if (cmdId == 16777332) {
                        ImRspEhelpChgSrvMode imRspEhelpChgSrvMode = new ImRspEhelpChgSrvMode();
                        result = imRspEhelpChgSrvMode.unpackData(data);
                        if (0 == result) {
                            int retcode = imRspEhelpChgSrvMode.getRetcode();
                            if (retcode == 0) {
                                timestamp = imRspEhelpChgSrvMode.getTimestamp();
                                onServer = imRspEhelpChgSrvMode.getOnServer();
                            } else {
                                Logger.e("InetPush", "ImRspEhelpChgSrvMode retcode err=" + retcode);
                                // A failed change still notifies: the timestamp stays 0 and
                                // onServer becomes STATUS_UNKNOWN.
                                onServer = TcmsConstants.NetStatusCode.STATUS_UNKNOWN;
                            }
                        } else {
                            Logger.e("InetPush", "ImRspEhelpChgSrvMode unpackData err");
                            break;
                        }
                    }
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("timestamp", timestamp + "");
                        bundle.putString("onService", onServer + "");
                        service.onNtfEsSysMsg(0, bundle);
                    }
                    break;
                default:
                    Logger.w("InetPush", "doAction cmd unknown" + cmdId);
                    break;
            }
        } catch (DeadObjectException e) {
            Logger.w("InetPush", e);
        } catch (RemoteException e) {
            Logger.w("InetPush", e);
        }
    }

    /**
     * Gathers the non-empty "ntf_msg" strings from the objects in the "tips" array, skipping
     * entries that are not objects. Without a "tips" key the result is an empty list, never null.
     * Example: {"tips":[{"ntf_msg":"a"},{"x":1},{"ntf_msg":""}]} gives ["a"].
     */
    private List<String> parseTips(JSONObject json) {
        List<String> tips = new ArrayList<String>();
        if (json.has("tips")) {
            JSONArray jsonArray = json.optJSONArray("tips");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                if (jsonItem != null) {
                    if (jsonItem.has("ntf_msg")) {
                        String ntf_msg = jsonItem.optString("ntf_msg");
                        if (!TextUtils.isEmpty(ntf_msg)) {
                            tips.add(ntf_msg);
                        }
                    }
                }
            }
        }
        return tips;
    }

    /**
     * 设备消息
     */
    private MessageItem buildMessageFromDevice(byte[] body, long msgId,
                                               String sendid, String nick, long sendTime) {
        // Returns null when the body does not unpack or its service type is not 10001. Otherwise
        // it returns a MessageItem carrying the device data as content, plus the given id, sender,
        // nick, time and service type. Callers must handle the null case.
        ImDeviceMsg deviceMsg = new ImDeviceMsg();
        MessageItem item = null;
        if (deviceMsg.unpackData(body) != 0) {
            Logger.e("InetPush", "deviceMessage unpackData fails:" + msgId);
        } else {
            int serviceType = deviceMsg.getServiceType();
            if (serviceType == 10001){
                int subType = deviceMsg.getSubType();
                item = new MessageItem(msgId);
                item.setSubType(subType);
                item.setContent(deviceMsg.getData());
                item.a(sendid);
                item.c(nick);
                item.setTime(sendTime);
                item.b(serviceType);
            }
        }
        return item;

    }

    /**
     * Returns true only when the notice was accepted: an invite the listener took and that was
     * then acked, a tribe message batch that either callback accepted, a PC status of "0" or "1",
     * or any other enum operation once it is passed on. The operation name must exactly match a
     * WXTribeOperation constant; unknown or null names return false with no ack.
     */
    private boolean handleTribeNotify(WXContextDefault connector, String operation, String opdata, int connType, int bizId, String dataflowId, boolean isPriorityDataFlow) throws RemoteException {
        IChannelListener service = connector.mChannelListener;
        if (service == null) {
            Logger.w("InetPush", "notifyTribeMsg, but channel listener is null.");
            return false;
        } else {
            WXType.WXTribeOperation wxTribeOperation = null;
            try {
                wxTribeOperation = Enum.valueOf(WXType.WXTribeOperation.class, operation);
            } catch (IllegalArgumentException e) {
                return false;
            } catch (NullPointerException npe) {
                return false;
            }

            if (IMChannel.a_3) {
                Logger.d("InetPush", "notifyTribeMsg:" + opdata + " operation=" + operation);
                // A second, tagged log line, written only when the raw text contains an atflag of
                // 0, 1 or 2. The match is plain text, not parsed JSON.
                if (opdata.contains("\"atflag\":0") || opdata.contains("\"atflag\":1") || opdata.contains("\"atflag\":2")) {
                    Logger.d("@tribe", "notifyTribeMsg:" + opdata + " operation=" + operation);
                }
            }
            // When IMChannel.f() returns 100, every operation except PCOnlineStatusNotify is
            // dropped without an ack, and false is returned.
            if (IMChannel.f() == 100 && !WXType.WXTribeOperation.PCOnlineStatusNotify.equals(wxTribeOperation)) {
                //阻塞模式tribesys消息不触发
                Logger.i("InetPush", "notifyTribeMsg return false");
                return false;
            } else {
                boolean result = false;
                if (WXType.WXTribeOperation.inviteTribe.equals(wxTribeOperation)) {
                    // Invite: the manager and recommender ids are decoded with
                    // fetchDecodeLongUserId. The invite is acked with its ack id only when the
                    // listener returns true; otherwise the method falls through and returns false.
                    TribeCreateResponse tribeCreateResponse = new TribeCreateResponse();
                    tribeCreateResponse.unpackData(opdata);
                    result = service.onTribeInvite(tribeCreateResponse.getTid(), tribeCreateResponse.getName(),
                            tribeCreateResponse.getTribeType(), Base64Util.fetchDecodeLongUserId(tribeCreateResponse.getManager()), Base64Util.fetchDecodeLongUserId(tribeCreateResponse.getRecommender()),
                            tribeCreateResponse.getValidateCode(), dataflowId, isPriorityDataFlow);
                    if (!result) {
                        Logger.w("InetPush", "listener is null");
                    } else { // ack invite
                        ackTribeMsg(connector, WXType.WXTribeOperation.inviteTribe,
                                tribeCreateResponse.getAckId(), connType, bizId);
                        return true;
                    }
                } else if (WXType.WXTribeOperation.tribeMsg.equals(wxTribeOperation)) {
                    // tribeMsg: opdata is parsed here for the tid and ack id, and again inside
                    // unpackTribeMessages for the message array. Both callbacks always run, even
                    // with empty lists, and one accepting callback is enough to ack the whole
                    // push.
                    MessageFetchResponse tribeMessageResponse = new MessageFetchResponse();
                    tribeMessageResponse.unpackData(opdata);
                    long tid = tribeMessageResponse.getTid();
                    String ackId = tribeMessageResponse.getAckId();

                    List<MessageItem> items = new ArrayList<MessageItem>();
                    ArrayList<MessageItem> sysItems = new ArrayList<MessageItem>();
                    unpackTribeMessages(connector, wxTribeOperation, opdata, items, sysItems, connType, lastMessage);
                    if (items.size() > 0) {
                        // Moved forward only when the batch produced normal messages. A batch
                        // holding only system messages keeps the previous value.
                        lastMessage = items.get(items.size() - 1);
                    }

                    boolean result1 = service.onTribeMessage(tid, items, dataflowId, isPriorityDataFlow);
                    boolean result2 = service.onTribeSysMessage(tid, sysItems, dataflowId, isPriorityDataFlow);
                    result = result1 || result2;

                    if (result) { // ack push
                        ackTribeMsg(connector, WXType.WXTribeOperation.tribeMsg, ackId, connType, bizId);
                        return true;
                    }
                } else if (WXType.WXTribeOperation.PCOnlineStatusNotify.equals(wxTribeOperation)) {
                    // PC online status: opdata "1" means online, "0" means offline, and any other
                    // value returns false. The state is reported as a logon session with device
                    // type 0 and app id 6.
                    byte devicetType = 0;
                    byte appId = 6;
                    byte state = WXType.WXOnlineState.online.getValue();
                    if ("0".equals(opdata)) {
                        state = WXType.WXOnlineState.offline.getValue();
                    } else if (!"1".equals(opdata)) {
                        return false;
                    }
                    LogonSessionInfo syncchatNotifyLogonState = new LogonSessionInfo();
                    syncchatNotifyLogonState.setDevtype(devicetType);
                    syncchatNotifyLogonState.setAppId(appId);
                    syncchatNotifyLogonState.setStatus(state);
                    notifyLogonSessionInfo(service, syncchatNotifyLogonState);
                    return true;
                } else {
                    // Any other operation: when the JSON data has an "ackId", it is acked before
                    // delivery, whatever the listener returns. Data that is not JSON skips the ack
                    // silently but is still passed to onOtherTribeMsg.
                    try {
                        JSONObject jsonObject = new JSONObject(opdata);
                        if (jsonObject.has("ackId")) {
                            ackTribeMsg(connector, wxTribeOperation, jsonObject.getString("ackId"), connType, bizId);
                        }
                    } catch (Exception e) {
                    }
                    if (service != null) {
                        service.onOtherTribeMsg(operation, opdata, connType, bizId, dataflowId, isPriorityDataFlow);
                        result = true;
                    }
                }
                return result;
            }
        }
    }

    /**
     * Decodes each element of the tribe message array by msgType and appends the results to
     * messages, or to sysMessages for system types. Either list may be null, and then matching
     * items are dropped. Only the tribeMsg operation is accepted. A JSONException on one element
     * is logged and the loop moves on to the next element.
     */
    private void unpackTribeMessages(WXContextDefault connector, WXType.WXTribeOperation operation, String tribeData, List<MessageItem> messages, List<MessageItem> sysMessages, int from, MessageItem lastMessage) {
        if (!TextUtils.isEmpty(tribeData) && operation != null) {
            if (!WXType.WXTribeOperation.tribeMsg.equals(operation)) {
                Logger.e("InetPush", "unpackTribeMessages illegal operations");
                return;
            }
            MessageFetchResponse tribeMessageRsp = new MessageFetchResponse();
            tribeMessageRsp.unpackData(tribeData);
            long tribeId = tribeMessageRsp.getTid();
            JSONArray array = tribeMessageRsp.getMessages();
            if (IMChannel.a_3) {
                Logger.d("InetPush", "unpackTribeMessages->array:" + array);
            }
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    try {
                        // msgType is required in every element; extData is optional and becomes an
                        // empty string when absent.
                        JSONObject item = array.getJSONObject(i);
                        int msgType = item.getInt("msgType");
                        String extData = item.optString("extData");
                        if (msgType == WXType.WXTribeMsgType.image.getValue()) {
                            // Image message: the unpacker gets the encoded local account id from
                            // wxContext and the tribe id. Each resulting item gets the offline
                            // flag, at flag and ext data, like the other message kinds.
                            ImageMessageUnpacker packer = new ImageMessageUnpacker(null,
                                    Base64Util.fetchEcodeLongUserId(wxContext.getId()), tribeId);
                            packer.unpackData(item.toString());
                            MessageItem message = packer.getMessage();
                            message.a(tribeMessageRsp.isOffline());
                            applyAtFlag(message, item);
                            applyExtData(message, extData);

                            if (null != messages) {
                                messages.add(message);
                            }
                        } else if (msgType == WXType.WXTribeMsgType.sysAdd2Tribe.getValue()
                                || msgType == WXType.WXTribeMsgType.sysCloseTribe.getValue()
                                || msgType == WXType.WXTribeMsgType.sysDelMember.getValue()
                                || msgType == WXType.WXTribeMsgType.sysQuitTribe.getValue()
                                || msgType == WXType.WXTribeMsgType.sysManagerChanged.getValue()
                                || msgType == WXType.WXTribeMsgType.sysDelManager.getValue()
                                || msgType == WXType.WXTribeMsgType.sysTribeInfoChanged.getValue()
                                || msgType == WXType.WXTribeMsgType.updateMemberNick.getValue()
                                || msgType == WXType.WXTribeMsgType.sysAskJoinTribe.getValue()
                                || msgType == WXType.WXTribeMsgType.sysRefuseJoin.getValue()
                                || msgType == WXType.WXTribeMsgType.sysRefuseJoinSpam.getValue()
                                || msgType == WXType.WXTribeMsgType.sysRefuseAsk.getValue()) {
                            // 系统消息
                            TribeSysMsg sysMsg = new TribeSysMsg(msgType);
                            // System messages only get the offline flag; no at flag or ext data is
                            // applied, unlike the normal message kinds.
                            sysMsg.unpackData(item.toString());
                            MessageItem message = sysMsg.getMessage();
                            message.a(tribeMessageRsp.isOffline());
                            if (null != sysMessages) {
                                sysMessages.add(message);
                            }
                        } else if (msgType == WXType.WXTribeMsgType.shareTransparent.getValue()) {
                            Logger.d("InetPush", "tribe shareTransparent");

                            // Card and audio elements may produce several items. Each one gets the
                            // same offline flag, at flag and ext data before the whole list is
                            // appended.
                            CardMessageUnpacker cardMsg = new CardMessageUnpacker();
                            cardMsg.unpackData(item.toString());
                            List<MessageItem> list = cardMsg.getMessages();
                            for (MessageItem message : list) {
                                message.a(tribeMessageRsp.isOffline());
                                applyAtFlag(message, item);
                                applyExtData(message, extData);
                            }
                            if (null != messages) {
                                messages.addAll(list);
                            }
                        } else if (msgType == WXType.WXTribeMsgType.audio.getValue()) {
                            Logger.d("InetPush", "tribe audio msg");
                            AudioMessageUnpacker cardMsg = new AudioMessageUnpacker();
                            cardMsg.unpackData(item.toString());
                            List<MessageItem> list = cardMsg.getMessages();
                            for (MessageItem message : list) {
                                message.a(tribeMessageRsp.isOffline());
                                applyAtFlag(message, item);
                                applyExtData(message, extData);
                            }
                            if (null != messages) {
                                messages.addAll(list);
                            }
                        } else if (msgType == WXType.WXTribeMsgType.custom.getValue()) {
                            Logger.d("InetPush", "tribe custom msg");
                            TextSystemMessageUnpacker customMsg = new TextSystemMessageUnpacker();
                            customMsg.unpackData(item.toString());
                            List<MessageItem> list = customMsg.getMessages();
                            for (MessageItem message : list) {
                                message.a(tribeMessageRsp.isOffline());
                                applyAtFlag(message, item);
                                applyExtData(message, extData);
                            }
                            if (null != messages) {
                                messages.addAll(list);
                            }
                        } else if (msgType == WXType.WXTribeMsgType.normal.getValue()) {
                            // 普通消息处理
                            GroupMessageUnpacker packer = new GroupMessageUnpacker();
                            // Normal messages: each item is tagged the same way as the other
                            // kinds, and then security tips from other members are expanded into
                            // extra items.
                            packer.unpackData(item.toString());
                            List<MessageItem> normalList = packer.getMessages();
                            List<MessageItem> tipList = new ArrayList<MessageItem>();
                            // For text (sub type 0) from anyone other than the local account, each
                            // security tip becomes an item with sub type -3 and id msgId + j + 1.
                            // For example, message 100 with two tips yields tip ids 101 and 102.
                            // All tips are appended after all the normal items of the element.
                            for (MessageItem msg : normalList) {
                                msg.a(tribeMessageRsp.isOffline());
                                applyAtFlag(msg, item);
                                applyExtData(msg, extData);
                                if (!msg.getAuthorId().equals(connector.getId())) { //只对非自己发的消息做处理
                                    if (msg.getSubType() == 0 && msg.getSecurityTips() != null) {
                                        if (msg.getSecurityTips().size() > 0) {
                                            List<String> tips = msg.getSecurityTips();
                                            for (int j = 0; j < tips.size(); j++) {
                                                MessageItem item1 = new MessageItem(msg.getMsgId() + j + 1);
                                                item1.setTime(msg.getTime());
                                                item1.a(msg.getAuthorId());
                                                item1.c(msg.getAuthorName());
                                                int subType = -3;
                                                item1.setSubType(subType);
                                                item1.setContent(tips.get(j));
                                                tipList.add(item1);
                                            }
                                        }
                                    }
                                }
                            }
                            if (tipList != null && tipList.size() > 0) {
                                normalList.addAll(tipList);
                            }
                            if (null != messages) {
                                messages.addAll(normalList);
                            }
                        } else if (msgType == WXType.WXTribeMsgType.atMsgAck.getValue()) {
                            // @消息回执
                            GroupMessageUnpacker packer = new GroupMessageUnpacker();
                            // @ acks are appended exactly as decoded, with no offline flag, at
                            // flag or ext data applied.
                            packer.unpackData(item.toString());
                            List<MessageItem> atAckList = packer.getMessages();
                            if (null != messages) {
                                messages.addAll(atAckList);
                            }

                        } else {
                            Logger.e("InetPush", "unpackTribeMessages unknow msgType=" + msgType);
                        }

                    } catch (JSONException e) {
                        Logger.e("WxException", e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Parses the client ext data JSON. A "from" value is stored on the message, then
     * OriginalImageRelatedBasicProcesser decides whether this is a reworked original-picture
     * message. Returns that decision, or false for empty or invalid JSON; callers in this class
     * ignore the result.
     */
    private boolean applyExtData(MessageItem message, String extData) {
        boolean isOriginal = false;
        if (!TextUtils.isEmpty(extData)) {
            try {
                JSONObject jsonObject = new JSONObject(extData);
                if (jsonObject.has("from")) {
                    String from = jsonObject.optString("from");
                    message.i(from);
                }
                isOriginal = OriginalImageRelatedBasicProcesser.isReworkedOriginalPicMessageByExtData(message, false, jsonObject);
            } catch (JSONException e) {
                Logger.e("WxException", e.getMessage(), e);
            }
        }
        return isOriginal;
    }

    /**
     * 目前是普通消息公有的数据
     */
    private void applySrvExtData(MessageItem message, String serviceExtDataString) {
        // Server ext data supplies an optional "security" level and the tips list. Tips are always
        // set once the JSON parses, possibly as an empty list. unpackMsgItems calls this only for
        // sub type 0.
        if (!TextUtils.isEmpty(serviceExtDataString)) {
            try {
                JSONObject serviceExtData = new JSONObject(serviceExtDataString);
                if (serviceExtData != null) {
                    if (serviceExtData.has("security")) {
                        int level = serviceExtData.optInt("security");
                        message.c(level);
                    }
                    List<String> tips = parseTips(serviceExtData);
                    message.a(tips);
                }
            } catch (JSONException e) {
                Logger.e("WxException", e.getMessage(), e);
            }
        }
    }

    /**
     * Forwards the app id, device type and status. Null info is ignored, and any exception, remote
     * failures included, is logged instead of thrown.
     */
    private void notifyLogonSessionInfo(IChannelListener service, LogonSessionInfo logonSessionInfo) {
        try {
            if (logonSessionInfo != null) {
                if (service != null) {
                    service.onOtherPlatformLoginStateChange(logonSessionInfo.getAppId(), logonSessionInfo.getDevtype(), logonSessionInfo.getStatus());
                } else {
                    Logger.e("InetPush", "handleLogonSessionInfo service is null");
                }

            }
        } catch (Exception e) {
            Logger.e("WxException", e.getMessage(), e);
        }

    }

    /**
     * Turns the MsgItem entries of one message body into MessageItem objects. Ids are derived from
     * the base msgId: the first delivered entry gets msgId, and each later entry or tip item takes
     * the next id. Only entries with data and receiver flag bit 0 set are used. A null list gives
     * an empty list.
     */
    private List<MessageItem> unpackMsgItems(WXContextDefault connector,
                                             long msgId, long sendTime, String sendid, String nick, List<MsgItem> list,
                                             boolean isOffline) {
        List<MessageItem> items = new ArrayList<MessageItem>();
        if (list == null) {
            return items;
        }
        // ordinary becomes true when any entry has a non-zero sub type, and then blank text
        // entries are skipped. For example, a blank text plus an image drops the blank text, while
        // a body made only of blank text keeps it. Skipped entries do not use up an id.
        boolean ordinary = false;
        for (MsgItem msgItem : list) {
            if (msgItem != null && msgItem.getSubType() != 0) {
                ordinary = true;
                break;
            }
        }
        for (MsgItem msgItem : list) {
            if (msgItem != null) {
                if (msgItem.getData()!= null && (msgItem.getReceiverFlag() & 0x1) == 1) {
                    String content = new String(msgItem.getData());
                    if (ordinary && isBlankText(content)) {
                        // 去除空串
                        Logger.d("InetPush", "content trim");
                        continue;

                    }
                    MessageItem item = null;
                    // Pre-incrementing means the item takes the old value (msgId - 1) while msgId
                    // already holds the next free id. For example, base 500 gives the first item
                    // 500 and leaves msgId at 501.
                    ++msgId;
                    // 构造不同消息的实例
                    byte subType = msgItem.getSubType();
                    // The concrete class depends on the sub type because the packer cases below
                    // cast the item to their packer interfaces: 20 card, 13 public platform, 65
                    // template, 52 profile card, 55 share.
                    if (subType == 20) {
                        item = new CardMessageItem(msgId - 1);
                    } else if (subType == 13) {
                        item = new PublicPlatMsg(msgId - 1);
                    } else if (subType == 65) {
                        item = new TemplateMsg(msgId - 1);
                    } else if (subType == 52) {
                        item = new ProfileMessageItem(msgId - 1);
                    } else if (subType == 55) {
                        item = new ShareMsg(msgId - 1);
                    } else {
                        item = new MessageItem(msgId - 1);
                    }

                    item.setTime(sendTime);
                    item.a(sendid);
                    item.c(nick);
                    item.setSubType(msgItem.getSubType());
                    item.setPreviewUrl(msgItem.getUrl());
                    item.setPlayTime(msgItem.getPlayTime());
                    item.setFileSize(msgItem.getFileSize());
                    item.setContent(content);
                    // The raw bytes are kept as the blob; the packer cases below clear it only
                    // after a successful decode.
                    item.setBlob(msgItem.getData());
                    applyExtData(item, msgItem.getCliExtData());
                    if (subType == 0) {
                        applySrvExtData(item, msgItem.getSrvExtData());
                    }
                    switch (subType) {
                        case 1:
                            item.setContent(content);
                            OriginalImageRelatedBasicProcesser.reworkImageMessageItem(item, content, false);
                            break;
                        case 4:
                            OriginalImageRelatedBasicProcesser.reworkImageMessageItem(item, content, false);
                            break;
                        case 6:
                            String thumnailUrl = msgItem.getUrl();
                            if (!TextUtils.isEmpty(thumnailUrl) && thumnailUrl.startsWith("http")) {
                            }
                            break;
                        // Sub type 7: the content is JSON with md5 and origfile, and the
                        // URL-decoded file name replaces the content. A JSON error skips this
                        // entry before it is added, but its id has already been used.
                        case 7:
                            JSONObject imageJson = null;
                            try {
                                imageJson = new JSONObject(content);
                                String pictureMD5Locate = imageJson.getString("md5");
                                String imageFilePath = imageJson.getString("origfile");
                                imageFilePath = URLDecoder.decode(imageFilePath);
                                imageFilePath = FileUtil
                                        .getFileName(imageFilePath);
                                if (pictureMD5Locate != null && imageFilePath != null) {
                                    item.setContent(imageFilePath);
                                    OriginalImageRelatedBasicProcesser.reworkImageMessageItem(item, imageFilePath
                                            , false);
                                    item.b(pictureMD5Locate);
                                }
                            } catch (JSONException e) {
                                Logger.w("InetPush", "ww image json", e);
                                Logger.e("WxException", e.getMessage(), e);
                                continue;
                            }
                            break;
                        case 8:
                            FileUtil.applyFileInfo(content, item);
                            break;
                        // A packer result of 0 means the structured fields were filled, so the raw
                        // blob is no longer needed and is cleared.
                        case 20:
                            byte[] blob = msgItem.getData();
                            CardMessagePacker packer = new CardMessagePacker((ICardPackerMessage) item);
                            int cardStat = packer.unpackData(blob);
                            if (cardStat == 0) {
                                item.setBlob(null);
                            }
                            break;
                        case 52://名片消息
                            ProfileCardPacker profilePacker = new ProfileCardPacker((IProfileCardPackerMessage) item);
                            int profileState = profilePacker.unpackData(content);
                            if (profileState == 0) {
                                item.setBlob(null);
                            }
                            break;
                        case 55:
                            SharePacker sharePacker = new SharePacker((ISharePackerMsg) item);
                            int status = sharePacker.unpackData(content);
                            if (status == 0) {
                                item.setBlob(null);
                            }
                            break;
                        // A template that fails to decode sets item to null, so it is not added.
                        // Its sub type is not 0, so the tip step below never dereferences it.
                        case 65:
                            ITemplatePackerMsg packerMsg = (ITemplatePackerMsg) item;
                            TemplatePacker templatePacker = new TemplatePacker(packerMsg);
                            int stat = templatePacker.unpackData(content);
                            if (stat == 0) {
                                item.setBlob(null);
                            } else {
                                item = null;
                            }
                            break;
                        default:
                            break;
                    }
                    if (item != null) items.add(item);

                    // Security tips: for text from anyone other than the local account, each tip
                    // becomes an extra sub type -3 item using the next ids. For example, base 500
                    // with two tips gives message 500, tips 501 and 502, and the next entry gets
                    // 503. Exceptions here, such as a null sendid, are logged and skipped.
                    try {
                        if (!sendid.equals(connector.getId())) {
                            if (msgItem.getSubType() == 0 && item.getSecurityTips() != null) {
                                if (item.getSecurityTips().size() > 0) {
                                    List<String> tips = item.getSecurityTips();
                                    for (int j = 0; j < tips.size(); j++) {
                                        MessageItem item1 = new MessageItem(msgId++);
                                        item1.setTime(sendTime);
                                        item1.a(sendid);
                                        item1.c(nick);
                                        item1.setSubType(-3);
                                        item1.setContent(tips.get(j));
                                        items.add(item1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("WxException", e.getMessage(), e);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Returns null when the notice has no body; otherwise it decodes the MessageBody. For type 16
     * the author passed on is the decoded local account id; for other types it is the notice's
     * sender id.
     */
    private List<MessageItem> unpackImMessages(WXContextDefault connector, ImNtfImmessage data) {
        // 处理每个消息体
        byte[] bodyByte = data.getMessage();
        if (bodyByte == null) {
            return null;

        }

        MessageBody messageBody = new MessageBody();
        messageBody.unpackData(bodyByte);
        return (data.getMsgType() == 16) ? unpackMsgItems(connector, data.getMsgId(),
                data.getSendTime(), Base64Util.fetchDecodeLongUserId(connector.getId()), data.getNickName(), messageBody.getMessageList(), false) : unpackMsgItems(connector, data.getMsgId(),
                data.getSendTime(), data.getSendId(), data.getNickName(), messageBody.getMessageList(), false);
    }

    /**
     * Processes one page of offline messages. It needs retcode 0, and a page without rsp_data
     * counts as handled with no callbacks. Entries are grouped by kind and each group is delivered
     * once. When something was accepted and no entry carried a non peer-to-peer bizId, the next
     * page is requested with "ackGet" from lastTime. Returns whether any listener call accepted.
     */
    private boolean handleOfflineJson(WXContextDefault connector, JSONObject jsonObject,
                                      long lastTime, int connType, int bizId, String dataflowId, boolean realDataFlow) {

        if (IMChannel.a_3) {
            Logger.d("InetPush", "unpackOfflineMsg" + jsonObject);
        }
        IChannelListener service = connector.mChannelListener;
        boolean isPluginApply = false;
        boolean isTribeApply = false;
        if (null == service) {
            Logger.w("InetPush", "unpackOfflineMSg, but channel listener is null.");
            return false;
        }
        try {
            int retcode = jsonObject.getInt("retcode"); // 状态码判断
            if (0 != retcode) {
                Logger.w("InetPush", "offline json ret=" + retcode);
                return false;
            }
            if (!jsonObject.has("rsp_data")) {
                if (IMChannel.a_3) {
                    Logger.d("InetPush@contact", "!rspData.has(\"rsp_data\")");
                }
                return true;
            }
            JSONArray rspArray = jsonObject.getJSONArray("rsp_data");
            if (rspArray != null) {
                // LinkedHashMap keeps senders in the order they are first met in the walk below,
                // so the listener sees conversations in processing order.
                Map<String, List<MessageItem>> aggConv = new LinkedHashMap<String, List<MessageItem>>();
                Map<String, List<MessageItem>> aggPublicConv = new LinkedHashMap<String, List<MessageItem>>();
                Map<String, List<MessageItem>> aggContactConv = new LinkedHashMap<String, List<MessageItem>>();
                int len = rspArray.length();
                boolean isSdkSupport = true;
                List<NotifyPlugin> pluginList = new ArrayList<NotifyPlugin>();
                List<NotifyPlugin> operationList = new ArrayList<NotifyPlugin>();
                List<NotifyPlugin> bizList = new ArrayList<NotifyPlugin>();
                Set<String> rooms = new HashSet<String>();
                List<Object> tips = new ArrayList<Object>();
                Map<String, NotifyContactOperate> contacts = new HashMap<String, NotifyContactOperate>();
                // 按时间顺序从小至大处理离线消息
                for (int i = len - 1; i >= 0; i--) {
                    JSONObject rspItem = rspArray.optJSONObject(i);
                    if (rspItem == null) {
                        continue;
                    }
                    // data, loginId, gmtSend, msgType and msgId are required. If one is missing, a
                    // JSONException ends the whole page with false, after any callbacks already
                    // made for earlier tribe or room entries.
                    String dataTemp = rspItem.getString("data");
                    String nickname = null;
                    if (rspItem.has("nickname")) {
                        nickname = rspItem.getString("nickname");
                        if (nickname != null) {
                            // Nickname and login id are Base64 with the default flags (0). The
                            // login id is then passed through fetchDecodeLongUserId.
                            byte[] rgByte = android.util.Base64.decode(nickname, 0);
                            nickname = new String(rgByte);
                        }
                    }
                    // Each entry that has a bizId overwrites the parameter, so the last such entry
                    // decides the value used for callbacks and for the next-page request. Any
                    // value other than Biz_PAMSG_P2P sets isPluginApply, which stops the ackGet
                    // request at the end.
                    if (rspItem.has("bizId")) {
                        bizId = rspItem.getInt("bizId");
                        if (bizId != WXType.MsgCollectionType.Biz_PAMSG_P2P.getValue()) {
                            isPluginApply = true;
                        }
                    }
                    String logonIdentity = rspItem.getString("loginId");
                    if (null != logonIdentity) {
                        byte[] data = android.util.Base64.decode(logonIdentity, 0);
                        logonIdentity = Base64Util.fetchDecodeLongUserId(new String(data));
                    }
                    long gmtSend = rspItem.getLong("gmtSend");
                    int msgType = rspItem.getInt("msgType");
                    long msgId = rspItem.getLong("msgId");

                    // The ext map keeps only non-empty keys whose string values are also
                    // non-empty.
                    JSONObject extInfoObj = rspItem.optJSONObject("ext");
                    Map<String, String> extInfo = new HashMap<String, String>();
                    if (extInfoObj != null) {
                        Iterator<String> iterator = extInfoObj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (!TextUtils.isEmpty(key)) {
                                String valueObj = extInfoObj.optString(key);
                                if (!TextUtils.isEmpty(valueObj)) {
                                    extInfo.put(key, valueObj);
                                }
                            }
                        }
                    }

                    // Contact sync entries keep only id and time. gmtSend is in milliseconds, so
                    // integer division turns 5999 into 5 seconds. The payload is not decoded, and
                    // the entry skips the Base64 step below.
                    if (msgType == 17) {
                        String sendId = ConversationIdHelper.normalizeId(logonIdentity);
                        List<MessageItem> msgList = aggContactConv.get(sendId);
                        List<MessageItem> items = new ArrayList<MessageItem>();
                        MessageItem item = new MessageItem(msgId);
                        item.setTime(gmtSend / 1000);
                        items.add(item);
                        if (msgList != null) {
                            msgList.addAll(items);
                        } else {
                            aggContactConv.put(sendId, items);
                        }
                        continue;
                    }
                    byte[] msg = null;
                    try {
                        if (IMChannel.a_3) {
                            Logger.d("InetPush@contact", "in rsp_data, data = " + dataTemp);
                        }
                        // Invalid Base64 skips only this entry; the rest of the page is still
                        // processed.
                        msg = android.util.Base64.decode(dataTemp, 0);
                        if (IMChannel.a_3) {
                            Logger.d("InetPush@contact", "in rsp_data, afterBase64DecodeData = " + msg);
                        }
                    } catch (IllegalArgumentException e) {
                        Logger.e("WxException", e.getMessage(), e);
                        continue;
                    }
                    Logger.d("InetPush", "msgType" + msgType);
                    // Each chat item is marked as offline and gets the ext map attached. Any sub
                    // type that MsgTypes does not support clears isSdkSupport for the whole page.
                    if (msgType == 0 || msgType == 16) { // 检查是否支持此种消息
                        String sendId = ConversationIdHelper.normalizeId(logonIdentity);
                        MessageBody messageBody = new MessageBody();
                        messageBody.unpackData(msg);
                        List<MessageItem> items = unpackMsgItems(connector, msgId,
                                gmtSend / 1000, sendId, nickname, messageBody.getMessageList(), true);
                        for (MessageItem item : items) {
                            item.a(true);
                            item.a(extInfo);
                            if (isSdkSupport
                                    && !MsgTypes.isSupportedSubtype(item.getSubType())) {
                                isSdkSupport = false;
                            }
                        }

                        if (ConversationIdHelper.isPublicId(sendId)) {
                            List<MessageItem> msgList = aggPublicConv.get(sendId);
                            if (msgList != null) {
                                msgList.addAll(items);
                            } else {
                                aggPublicConv.put(sendId, items);
                            }
                        } else {
                            List<MessageItem> msgList = aggConv.get(sendId);
                            if (msgList != null) {
                                msgList.addAll(items);
                            } else {
                                aggConv.put(sendId, items);
                            }
                        }
                    } else if (msgType == 4) {
                        // Most non-chat kinds clear isSdkSupport. That later replaces realDataFlow
                        // with connType == 2 for every group callback of the page.
                        isSdkSupport = false;
                        NotifyPlugin notifyOperation = new NotifyPlugin();
                        notifyOperation.unpackData(msg);
                        if (pluginList != null) {
                            pluginList.add(notifyOperation);
                        }
                    } else if (msgType == 8) {
                        isSdkSupport = false;
                        NotifyPlugin notifyPlugin = new NotifyPlugin();
                        notifyPlugin.unpackData(msg);
                        if (operationList != null) {
                            operationList.add(notifyPlugin);
                        }
                    } else if (msgType == 2) {
                        // Room entries: every room id is collected for one notify call. Type 1
                        // also calls onCreateRoom right away, with the message counter 0, and
                        // acceptance sets isTribeApply.
                        JSONObject mpcsData = new JSONObject(new String(msg));
                        int type = mpcsData.getInt("type");
                        rooms.add(logonIdentity);
                        if (type == 1) {
                            String creater = mpcsData.getString("creater");
                            int memberTimes = mpcsData.getInt("memberTimes");
                            JSONArray users = mpcsData.getJSONArray("memberList");
                            ArrayList<RoomUserInfo> infos = new ArrayList<RoomUserInfo>();
                            if (users != null) {
                                int userLen = users.length();
                                for (int j = 0; j < userLen; j++) {
                                    JSONObject userObj = users.optJSONObject(j);
                                    if (userObj != null) {
                                        String userId = userObj.getString("userid");
                                        String nickName = userObj.getString("nickname");
                                        RoomUserInfo info = new RoomUserInfo();
                                        info.setUserId(userId);
                                        info.setNickName(nickName);
                                        infos.add(info);
                                    }
                                }
                            }
                            boolean isListnerHandled = service.onCreateRoom(logonIdentity, creater, memberTimes, 0, infos);
                            if (isListnerHandled) {
                                isTribeApply = true;
                            }
                        }
                        isSdkSupport = false;

                    } else if (msgType == 5) {
                        isSdkSupport = false;
                        FriendRecommendList recommendList = new FriendRecommendList();
                        recommendList.unpackData(msg);
                        tips.addAll(recommendList.getItems());
                    } else if (msgType == 1) {
                        if (IMChannel.a_3) {
                            Logger.d("InetPush@contact", "OFFMSG_CONTACT");
                        }
                        isSdkSupport = false;
                        NotifyContactOperate notifyContactOperate = new NotifyContactOperate();
                        notifyContactOperate.unpackData(msg);
                        if (IMChannel.a_3) {
                            Logger.d("InetPush@contact", "in rsp_data, notifyContactOperate = " + notifyContactOperate.toString());
                        }
                        contacts.put(logonIdentity, notifyContactOperate);
                    } else if (msgType == 6) {
                        JSONObject tribeJson = new JSONObject(new String(msg));
                        String operation = tribeJson.getString("operation");
                        String opData = tribeJson.getString("opData");
                        // Tribe entries are handled immediately, with priority flag connType == 2.
                        // Each one overwrites isTribeApply with its own result, so a later
                        // rejected tribe entry clears an earlier acceptance.
                        isTribeApply = handleTribeNotify(connector, operation, opData, connType, bizId, dataflowId, connType == 2);
                        isSdkSupport = false;
                    } else if (msgType == 24) {
                        // Type 24 notices are kept only for the "wxdese" source tag, and their
                        // time is truncated to int seconds.
                        NotifyPlugin bizNotify = BizNotifyParser.parseNotifyPlugin(new String(msg));
                        if (bizNotify == null) {
                            continue;
                        }
                        bizNotify.setNotifyTime((int) (gmtSend / 1000));
                        String oId = ConversationIdHelper.getSourceTag(logonIdentity);
                        if (oId.equals("wxdese") && null != bizList) {
                            bizList.add(bizNotify);
                        }
                    } else if (msgType == 25) {
                        // Same filters as the pushed template branch, except that only plugin
                        // types 3 and 4 pass here; type 6 is dropped. Type 4 goes to pluginList
                        // with a flagged id and type 3 goes to operationList. A non-numeric plugin
                        // id skips the entry.
                        boolean listenerStatus = true;
                        String subMsg = new String(msg);
                        if (subMsg != null) {
                            try {
                                JSONObject subBody = new JSONObject(subMsg);
                                if (subBody.has("msgSubType") && subBody.getInt("msgSubType") != 65) {
                                    listenerStatus = false;
                                    Logger.e("InetPush", "msgSubType!=65的消息已被丢掉");
                                }
                            } catch (JSONException e) {
                                Logger.e("WxException", e.getMessage(), e);
                            }
                        }
                        NotifyPlugin bizNotify = TemplatePacker.parseNotifyPlugin(subMsg, msgId);
                        if (bizNotify == null) {
                            listenerStatus = false;
                        }
                        int biztype = 0;
                        if (bizNotify != null)
                            biztype = bizNotify.getPluginType();

                        if (listenerStatus && (biztype < 3 || biztype > 4)) {
                            listenerStatus = false;
                            Logger.e("InetPush", "biztype=" + biztype + "的消息已被丢掉");
                        }

                        if (listenerStatus) {
                            String oId = ConversationIdHelper.extractPluginId(logonIdentity);
                            int pluginId = 0;
                            try {
                                pluginId = Integer.parseInt(oId);
                            } catch (NumberFormatException e) {
                                Logger.e("InetPush",
                                        "received a bad format submsg.");
                                continue;
                            }
                            bizNotify.setPluginid(pluginId);
                            bizNotify.setNotifyTime((int) (gmtSend / 1000));
                            if (biztype == 4) {
                                bizNotify.setPluginid(PushNotifyParser.withFlagBase(pluginId));
                                if (pluginList != null) {
                                    pluginList.add(bizNotify);
                                }
                            } else if (biztype == 3) {
                                bizNotify.setPluginid(pluginId);
                                if (operationList != null) {
                                    operationList.add(bizNotify);
                                }
                            }
                        }
                    } else if (msgType == 21) {
                        // Type 21: sub id 0 goes to operationList with plugin id 0, and any other
                        // sub id goes to pluginList with a flagged id. A non-numeric sub id skips
                        // the entry.
                        NotifyPlugin bizNotify = PushNotifyParser.parseNotifyPlugin(new String(msg));
                        String targetId = logonIdentity;
                        String subId = ConversationIdHelper.extractSubId(targetId);
                        int subValue = 0;
                        try {
                            subValue = Integer.parseInt(subId);
                        } catch (NumberFormatException e) {
                            Logger.e("InetPush",
                                    "received a bad format submsg.");
                            continue;
                        }
                        bizNotify.setNotifyTime((int) (gmtSend / 1000));
                        if (subValue == 0) {
                            bizNotify.setPluginid(subValue);
                            if (operationList != null) {
                                operationList.add(bizNotify);
                            }
                        } else {
                            bizNotify.setPluginid(PushNotifyParser.withFlagBase(subValue));
                            if (pluginList != null) {
                                pluginList.add(bizNotify);
                            }
                        }
                    } else if (msgType == 32) {
                        // Device messages are merged into the same per-sender map as chat messages
                        // and marked as offline.
                        String sendId = ConversationIdHelper.normalizeId(logonIdentity);
                        MessageItem message = buildMessageFromDevice(msg, msgId, sendId, nickname, gmtSend / 1000);
                        if (message != null) {
                            message.a(true);
                            List<MessageItem> newMsgList = new ArrayList<MessageItem>();
                            newMsgList.add(message);
                            List<MessageItem> curList = aggConv.get(sendId);
                            if (curList != null) {
                                curList.addAll(newMsgList);
                            } else {
                                aggConv.put(sendId, newMsgList);
                            }
                        }
                    }
                }
                // Delivery phase: every group callback runs even when its group is empty, and any
                // true result marks the page handled. An accepted tribe or room entry counts as
                // handled even if every callback here returns false.
                boolean isListnerHandled = false;
                if (null != service) {
                    if (!isSdkSupport) {
                        realDataFlow = connType == 2;
                    }
                    isListnerHandled = service.onPushMessages(aggConv, bizId, dataflowId, realDataFlow);
                    if (isTribeApply) {
                        isListnerHandled = true;
                    }

                    if (service.onPushPublicMessages(aggPublicConv, dataflowId, realDataFlow)) {
                        isListnerHandled = true;
                    }
                    if (service.onPushPlugins(pluginList, WXType.WXPluginMsgType.plugin_msg.getValue(), dataflowId, realDataFlow)) {
                        isListnerHandled = true;
                    }
                    // Operation notices are delivered as operation_off_msg here, while the push
                    // path uses operation_msg.
                    if (service.onPushPlugins(operationList, WXType.WXPluginMsgType.operation_off_msg.getValue(), dataflowId, realDataFlow)) {
                        isListnerHandled = true;
                    }
                    if (service.onPushPlugins(bizList, WXType.WXPluginMsgType.system_msg.getValue(), dataflowId, realDataFlow)) {
                        isListnerHandled = true;
                    }
                    if (service.onRoomsMessageNotify(new ArrayList<String>(rooms), dataflowId, realDataFlow)) {
                        isListnerHandled = true;
                    }
                    // Only the latest contact sync entry across all senders is delivered, with
                    // true as the final flag.
                    String latestContact = removeContactSyncMsgs(aggContactConv);
                    if (latestContact != null) {
                        List<MessageItem> latestContactMsg = aggContactConv.get(latestContact);
                        if (latestContactMsg != null && !latestContactMsg.isEmpty() && service.onPushSyncContactMsg(latestContact, latestContactMsg.get(0), true)) {
                            isListnerHandled = true;
                        }
                    }
                    // Contact operations are keyed by login id, so only the operation processed
                    // last for each peer is delivered.
                    for (Map.Entry<String, NotifyContactOperate> contactOperate : contacts.entrySet()) {
                        NotifyContactOperate msg = contactOperate.getValue();
                        if (service.onContactNotify(msg.getOptype(), msg.getPeerId(), msg.getPeerName(), msg.getMessage(), dataflowId, realDataFlow)) {
                            isListnerHandled = true;
                        }
                    }
                }
                if (isListnerHandled && !isPluginApply) {
                    reqOfflineMsg(connector, lastTime, connType, bizId, "ackGet");
                }
                return isListnerHandled;
            }
        } catch (JSONException e) {
            Logger.w("InetPush", e);
            Logger.e("WxException", e.getMessage(), e);
        } catch (RemoteException e) {
            Logger.w("InetPush", e);
            Logger.e("WxException", e.getMessage(), e);

        }
        return false;
    }

    /**
     * Finds the item with the greatest time across all senders; because the comparison is strict,
     * the first one met wins a tie. It removes every other item, drops senders left empty, and
     * returns the winning sender key, or null for a null or empty map. Example: {A:[t=5], B:[t=9,
     * t=7]} becomes {B:[t=9]} and returns "B".
     */
    private String removeContactSyncMsgs(Map<String, List<MessageItem>> aggContactConv) {
        String lcSendId = null;
        Logger.d("InetPush", "alex.chen removeContactSyncMsgs");
        long timeStamp = 0L;
        if (aggContactConv == null || aggContactConv.isEmpty()) {
            return lcSendId;
        } else {
            // A copy is iterated so that the loop below can remove items and keys from
            // aggContactConv without a concurrent modification error.
            Map<String, List<MessageItem>> cp = new HashMap<String, List<MessageItem>>();
            Set<Map.Entry<String, List<MessageItem>>> entrySet = aggContactConv.entrySet();
            MessageItem lastMessage = null;
            for (Map.Entry<String, List<MessageItem>> entry : entrySet) {
                List<MessageItem> list = entry.getValue();
                List<MessageItem> cpList = new ArrayList<MessageItem>();
                for (MessageItem item : list) {
                    cpList.add(item);
                    if (timeStamp < item.getTime()) {
                        timeStamp = item.getTime();
                        lcSendId = entry.getKey();
                        lastMessage = item;
                    }
                }
                if (!cpList.isEmpty()) {
                    cp.put(entry.getKey(), cpList);
                }
            }
            if (!cp.isEmpty()) {
                Set<Map.Entry<String, List<MessageItem>>> cpEntrySet = cp.entrySet();
                for (Map.Entry<String, List<MessageItem>> entry : cpEntrySet) {
                    List<MessageItem> list = entry.getValue();
                    String key = entry.getKey();
                    for (MessageItem messageItem : list) {
                        List<MessageItem> list1 = aggContactConv.get(key);
                        if (!messageItem.equals(lastMessage)) {
                            list1.remove(messageItem);
                            Logger.d("InetPush", "alex.chen remove " + messageItem.getContent() + " " + messageItem.getAuthorId());
                        }
                        if (list1.isEmpty()) {
                            aggContactConv.remove(key);
                            break;
                        }
                    }
                }
                Logger.d("InetPush", "alex.chen lastMessage" + lastMessage.getContent() + " " + lastMessage.getAuthorId());
                Logger.d("InetPush", "alex.chen removeContactSyncMsgs over");
            }
        }
        return lcSendId;
    }

    /**
     * 字符串本身为null或者将所有空白（换行符，空格，制表符）去除后长度为0
     */
    private boolean isBlankText(String input) {
        // Only spaces, newlines, carriage returns and tabs are stripped; other whitespace, such as
        // a non-breaking space, counts as text. Example: "\t \n" is blank, but "a " is not.
        return input == null ||
                (input.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", "")).length() == 0;
    }

    private void reqConfirmMessage(WXContextDefault connector, long msgId,
                                   String sendId, int connType, byte ackGet) {

        // Builds a received-status MsgStatus inside a MsgAck of type 0 and wraps it as message
        // type 18, addressed to the sender. It is sent asynchronously with command 16777249 and no
        // callback. The connType parameter receives bizId at every call site. ackGet 0 means
        // accepted and 1 means not accepted.
        MsgStatus ms = new MsgStatus();
        ms.setStatus(WXType.WXMsgState.received.getValue());
        byte[] msgStatus = ms.packData();

        MsgAck ack = new MsgAck();
        ack.setType((byte) 0);
        ack.setMessage(msgStatus);
        ack.setAckResult(ackGet);

        byte[] data = packAck(ack);

        ImReqSendimmessage req = new ImReqSendimmessage(
                connector.mAppId);

        req.setMsgId(msgId);
        req.setTargetId(sendId);
        req.setType((byte) 0);
        req.setMsgType((byte) 18);
        req.setMessage(data);

        InetIO.getInstance().asyncCall(connector.getAccount(), 16777249, req.packData(),
                10, connector.mAppId, connType, 1,
                null);
        Logger.i("InetPush", "reqConfirmMessage invalid");
    }

    private byte[] packAck(MsgAck ack) {
        return ack.packData();
    }

    // ack plugin message
    private void ackPluginMessage(WXContextDefault connector, WXType.WXPluginMsgType type,
                                  long msgId, long pulginId, String itemId, String sendId, String itId, int connType, byte GetorIgnoreAck) {

        // Same envelope as reqConfirmMessage, but the ack type is the plugin message type and the
        // payload is a NotifyPluginAck. That payload holds the item id, the plugin id cast to int,
        // and the uid argument, which callers fill with the local account id.
        NotifyPluginAck pluginAck = new NotifyPluginAck();
        pluginAck.setItemid(itemId);
        pluginAck.setPluginid((int) pulginId);
        pluginAck.setUid(itId);
        byte[] data = pluginAck.packData();


        MsgAck ack = new MsgAck();
        ack.setType((byte) type.getValue());
        ack.setMessage(data);
        ack.setAckResult(GetorIgnoreAck);

        byte[] pluginData = packAck(ack);
        ImReqSendimmessage req = new ImReqSendimmessage(
                connector.mAppId);

        req.setMsgId(msgId);
        req.setTargetId(sendId);
        req.setType((byte) 0);
        req.setMsgType((byte) 18);
        req.setMessage(pluginData);
        InetIO.getInstance().asyncCall(connector.getAccount(), 16777249, req.packData(),
                10, connector.mAppId, connType, 1,
                null);
        Logger.i("InetPush", "ackPluginMessage invalid");
    }

    private void ackTribeMsg(WXContextDefault connector, WXType.WXTribeOperation operation, String ackId, int connType, int bizId) {
        // Wraps the original operation name and its ack id in a TribeAckPacket. This is sent as a
        // tribeAck request with command 16777473, with connType and bizId in the same argument
        // slots as reqOfflineMsg.
        TribeAckPacket ackPakcet = new TribeAckPacket();
        ackPakcet.setOperation(operation.name());
        ackPakcet.setAckId(ackId);
        ImReqTribe req = new ImReqTribe();
        req.setOperation(WXType.WXTribeOperation.tribeAck.name());
        req.setReqData(ackPakcet.packData().getBytes());
        InetIO.getInstance().asyncCall(connector.getAccount(), 16777473, req.packData(),
                10, connType, bizId, 1,
                null);
        Logger.i("InetPush", "reqAckTribeMsg");
    }

    private void reqOfflineMsg(WXContextDefault connector, long lastTime, int connType, int bizId, String operation) {
        // Requests offline messages newer than lastTime with command 16777245, the same command
        // that dispatchAction's offline branch handles. All JSON values are strings and count is
        // "0". If the JSON cannot be built, reqData stays empty and the request is still sent.
        Logger.i("InetPush", "ackOfflineMsg lastTime:" + lastTime);
        String reqData = "";
        try {
            JSONObject reqobj = new JSONObject();
            reqobj.put("lastMsgTime", String.valueOf(lastTime));
            reqobj.put("count", "0");
            reqobj.put("bizIds", String.valueOf(bizId));
            reqobj.put("domain", "tb,cn,en");
            reqData = reqobj.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        ImReqOfflinemsg req = new ImReqOfflinemsg();
        req.setReqData(reqData);
        req.setOperation(operation);
        InetIO.getInstance().asyncCall(connector.getAccount(), 16777245, req.packData(),
                10, connType, bizId, 1,
                null);
        Logger.i("InetPush", "reqOfflineMsg");
    }

    /**
     * Handles only retcode 0 with operation "get" or "get2" and non-empty rspData; leftCount and
     * lastTime are required. The page is processed first, and when leftCount is above 0 the
     * remainder is reported through onOfflineMessageMore. Any exception returns false.
     */
    private boolean handleOfflineMsg(WXContextDefault connector, byte[] data, int connType, int bizId, String dataflowId, boolean realDataFlow) {
        IChannelListener service = connector.mChannelListener;
        if (data == null || service == null) {
            Logger.w("InetPush", "handleOfflineMsg, but data == null or channel listener == null.");
            return false;
        }
        ImRspOfflinemsg imRspOfflinemsg = new ImRspOfflinemsg();
        boolean result = false;
        int status = imRspOfflinemsg.unpackData(data);
        if (0 != status) {
            Logger.w("InetPush", "ImRspOfflinemsg unpack fail", new RuntimeException());
            return false;
        }
        if (0 == imRspOfflinemsg.getRetcode()
                && !TextUtils.isEmpty(imRspOfflinemsg.getOperations())) {
            if ("get".equals(imRspOfflinemsg.getOperations()) || "get2".equals(imRspOfflinemsg.getOperations())) {
                if (!TextUtils.isEmpty(imRspOfflinemsg.getRspData())) {
                    String rspData = imRspOfflinemsg.getRspData();
                    try {
                        JSONObject offlineJson = new JSONObject(rspData);
                        int leftCount = offlineJson.getInt("leftCount");
                        long lastTime = offlineJson.getLong("lastTime");
                        result = this.handleOfflineJson(connector, offlineJson, lastTime, connType,
                                bizId, dataflowId, realDataFlow);

                        if (leftCount > 0) {
                            service.onOfflineMessageMore(leftCount, lastTime);
                        }
                        return result;
                    } catch (JSONException e) {
                        Logger.e("WxException", e.getMessage(), e);
                    } catch (Exception e) {
                        Logger.e("WxException", e.getMessage(), e);
                    }
                }
            }

        } else {
            Logger.w(
                    "InetPush",
                    "imRspOfflinmsg retcode fail" + imRspOfflinemsg.getRetcode()
                            + "opreation" + imRspOfflinemsg.getOperations(),
                    new RuntimeException());
        }
        return false;
    }

    private void applyAtFlag(MessageItem message, JSONObject item) {
        // d(1) is called on every message before atflag is read. A non-integer atflag is logged
        // and leaves that earlier value in place.
        message.d(1);
        if (item.has("atflag")) {
            try {
                message.e(item.getInt("atflag"));
            } catch (JSONException e) {
                Logger.e("InetPush", "error in unpackAtFlag:" + e.getMessage());
            }
        }
    }

    /**
     * Returns null only for null times. A tribe contact loses its "chntribe" prefix and is flagged
     * before b() is checked. When b() is true and a last message exists, the tribe decoder is
     * used; tribe or public conversations that fail that test decode the last message as an IM
     * body instead.
     */
    private ReadTimeItem buildReadTimeItem(final WXContextDefault connector, ReadTimes times, int connType) {
        ReadTimeItem readTimeItem = null;
        if (times != null) {
            readTimeItem = new ReadTimeItem();
            String contact = times.getContact();
            if (!TextUtils.isEmpty(contact)) {
                if (contact.startsWith("chntribe")) {
                    contact = contact.replaceFirst("chntribe", "");
                    readTimeItem.a(contact);
                    readTimeItem.a(true);
                } else if (ConversationIdHelper.needsNormalize(contact)) {
                    readTimeItem.a(ConversationIdHelper.normalizeId(contact));
                } else {
                    readTimeItem.a(contact);
                }
            }
            readTimeItem.a(times.getLastmsgTime());
            readTimeItem.b(times.getMsgCount());
            readTimeItem.a(times.getTimestamp());
            if (readTimeItem.b() && times.getLastMessage() != null) {
                readTimeItem.a(buildTribeReadMessage(connector, times, connType));
            } else if (ConversationIdHelper.isTribeConversation(readTimeItem.getContact()) || ConversationIdHelper.isPublicId(readTimeItem.getContact())) {
                readTimeItem.a(buildReadTimeMessage(connector, times, connType));
            }
        }
        return readTimeItem;
    }

    private MessageItem buildReadTimeMessage(final WXContextDefault connector, ReadTimes times, int connType) {
        // Wraps the stored last-message bytes in a synthetic ImNtfImmessage, using the same
        // contact normalization as buildReadTimeItem, and returns the first decoded item, or null.
        // The last message time is cast to int for the send time.
        ImNtfImmessage imNtfImmessage = new ImNtfImmessage();
        String contact = times.getContact();
        if (!TextUtils.isEmpty(contact)) {
            if (contact.startsWith("chntribe")) {
                contact = contact.replaceFirst("chntribe", "");
            } else if (ConversationIdHelper.needsNormalize(contact)) {
                contact = ConversationIdHelper.normalizeId(contact);
            }
        }
        imNtfImmessage.setMessage(times.getLastMessage());
        imNtfImmessage.setSendTime((int) times.getLastmsgTime());
        imNtfImmessage.setSendId(contact);
        imNtfImmessage.setMsgId(times.getMsgId());
        List<MessageItem> items = unpackImMessages(connector, imNtfImmessage);
        if (items != null && items.size() > 0) {
            return items.get(0);
        } else {
            return null;
        }
    }

    /**
     * Builds one item per ReadTimes and skips null results; a null or empty input list gives an
     * empty list.
     */
    private List<ReadTimeItem> buildReadTimeItems(WXContextDefault connector, List<ReadTimes> readTimesList, int connType) {
        List<ReadTimeItem> readTimeItems = new ArrayList<ReadTimeItem>();
        if (readTimesList != null && readTimesList.size() > 0) {
            for (ReadTimes times : readTimesList) {
                ReadTimeItem timeItem = buildReadTimeItem(connector, times, connType);
                if (timeItem != null)
                    readTimeItems.add(timeItem);
            }
        }
        return readTimeItems;
    }

    private MessageItem buildTribeReadMessage(final WXContextDefault connector, ReadTimes times, int connType) {
        List<MessageItem> list = new ArrayList<MessageItem>();
        // Decodes the stored last message as tribe JSON. sysMessages is null, so system entries
        // are dropped, and the first normal item is returned, or null when there is none.
        unpackTribeMessages(connector, WXType.WXTribeOperation.tribeMsg, new String(times.getLastMessage()), list, null, connType, lastMessage);
        return (list.size() > 0) ? list.get(0) : null;
    }

}
