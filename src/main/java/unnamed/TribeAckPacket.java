/*
 * Writes a tribe acknowledgement as a JSON string with the keys operation and ackId. Only packing
 * is used, and unpacking ignores its input and returns 0.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a tribe acknowledgement: the operation acknowledged and the ack id the server gave.
 */
public class TribeAckPacket extends BaseRequestPacker {

    private String operation;
    private String ackId;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            // A null operation or ackId leaves that key out, because JSONObject.put with a null
            // value removes the name.
            json.put("operation", operation);
            json.put("ackId", ackId);
            return json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // This is reached only when a put throws, and then the caller gets null after the error is
        // logged.
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }
}
