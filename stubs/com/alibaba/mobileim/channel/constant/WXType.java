// Stands in for the IM library's WXType (outside code that can't be had): the channel's enums.
package com.alibaba.mobileim.channel.constant;

public class WXType {

    public enum MsgCollectionType {
        Biz_WW_P2P(1), Biz_WX_P2P(2), Biz_WX_OTHER(3), Biz_PAMSG_P2P(4);

        private final int value;

        MsgCollectionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXAddContactType {
        needVerify(1);

        private final byte value;

        WXAddContactType(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum WXAppTokenType {
        webToken(1), signToken(2), cloudSync(3);

        private final int value;

        WXAppTokenType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXCommuType {
        commu_null
    }

    public enum WXDevType {
        androidphone(2);

        private final int value;

        WXDevType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXEnvType {
        online(0), daily(1), pre(2), test(3), onlineReallot(4), dailyReallot(5), sandbox(6);

        private final int value;

        WXEnvType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXInitState {
        idle, success
    }

    public enum WXLoginState {
        idle, logining, success, fail
    }

    public enum WXInpuState {
        inputStop(0), inputText(1), inputAudio(2);

        private final int value;

        WXInpuState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXMsgState {
        received(1);

        private final byte value;

        WXMsgState(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum WXOnlineState {
        offline(0), online(1);

        private final byte value;

        WXOnlineState(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum WXPluginMsgType {
        plugin_msg(1), operation_msg(2), operation_off_msg(3), operation_special_msg(4), system_msg(5);

        private final int value;

        WXPluginMsgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXPwdType {
        password(0), auth(1), token(2), ssoToken(3), openimToken(4), freeopenim(5), freeopenimtoken(6),
        trust_token(7);

        private final int value;

        WXPwdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WXTribeMsgType {
        normal(0), image(1), audio(2), geo(8), shareTransparent(55), custom(66), atMsgAck(70),
        sysAdd2Tribe(101), sysQuitTribe(102), sysDelMember(103), sysCloseTribe(104),
        sysManagerChanged(105), sysDelManager(106), sysTribeInfoChanged(107), updateMemberNick(108),
        sysAskJoinTribe(109), sysRefuseJoin(110), sysRefuseJoinSpam(111), sysRefuseAsk(112);

        private final int value;

        WXTribeMsgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type of that value, or normal when none has it. */
        public static WXTribeMsgType valueOf(int value) {
            for (WXTribeMsgType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return normal;
        }
    }

    public enum WXTribeOperation {
        getTribeList, getTribeInfo, getMembers, getMemberNick, getMySelfInfoInTribe, create, invite,
        onInviteTribe, inviteTribe, join, quitTribe, expel, closeTribe, updateInfo, updateMemberNick,
        setMemberLevel, sendTribeMsg, tribeMsg, tribeAck, atReadAck, PCOnlineStatusNotify
    }

    public enum WxContactOperate {
        chgnick_name(1), chggroup(2);

        private final int value;

        WxContactOperate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WxOrderStatus {
        unknown(0), created(1), paid(2), shipped(3), finished(4), closed(5);

        private final int value;

        WxOrderStatus(int value) {
            this.value = value;
        }

        /** The status of that value, or unknown when none has it. */
        public static WxOrderStatus valueOf(int value) {
            for (WxOrderStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return unknown;
        }
    }
}
