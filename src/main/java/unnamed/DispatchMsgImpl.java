package unnamed;

import com.alibaba.mobileim.channel.IDispatchMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * A pushed message held back until its notify time (so that another app can claim it first): its
 * kind, id, when to dispatch it, and the arguments of the callback it will be dispatched to.
 */
public class DispatchMsgImpl implements IDispatchMsg {

    private DispatchMsgType msgType;
    private String msgIdentify;
    private long timeToNotify;
    private final List<Object> params = new ArrayList<Object>();

    @Override
    public DispatchMsgType getMsgType() {
        return msgType;
    }

    public void setDispatchMsgType(DispatchMsgType msgType) {
        this.msgType = msgType;
    }

    @Override
    public String getMsgIdentify() {
        return msgIdentify;
    }

    @Override
    public void setMsgIdentify(String msgIdentify) {
        this.msgIdentify = msgIdentify;
    }

    @Override
    public long getTimeToNotify() {
        return timeToNotify;
    }

    public void setTimeToNotify(long timeToNotify) {
        this.timeToNotify = timeToNotify;
    }

    /** Appends an argument of the callback. */
    public void addParam(Object param) {
        params.add(param);
    }

    @Override
    public List getParamList() {
        return params;
    }
}
