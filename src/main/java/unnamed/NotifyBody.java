/*
 * Holds the fields of a "biz" notification payload: BizNotifyParser fills it from JSON and copies
 * it onto a NotifyPlugin. Fields that are never set stay 0 or null.
 */
package unnamed;

public class NotifyBody {

    private String summary;

    private int type;

    private String data;

    /**
     * Copied to the plugin's app id, while toAppId goes to its bind pid.
     */
    private int fromAppId;

    private int toAppId;

    private int flag;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(int fromAppId) {
        this.fromAppId = fromAppId;
    }

    public int getToAppId() {
        return toAppId;
    }

    public void setToAppId(int toAppId) {
        this.toAppId = toAppId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
