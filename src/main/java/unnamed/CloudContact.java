/*
 * Plain holder for a recent-contact entry from the cloud: its id and its latest time, filled in
 * through setters after the protected constructor.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.ICloudContact;

public class CloudContact implements ICloudContact {
    private long latestTime;
    private String lid;
    protected CloudContact() {
    }
    @Override
    public long getLatestTime() {
        return latestTime;
    }
    @Override
    public String getLid() {
        return lid;
    }
    public void setLid(String lid) {
        this.lid = lid;
    }
    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }
}
