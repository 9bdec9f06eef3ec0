/*
 * Measures and logs the wall-clock time of one request, tagging the log with whether it went over
 * TCP or HTTP. start must be called before logElapsed, or the count runs from the epoch.
 */
package unnamed;

public class ChannelTimer {
    private long startTime;
    private String tag;
    
    public ChannelTimer(String tag, boolean isSkipCloud) {
        super();
        this.tag = tag;
        if(isSkipCloud) {
            this.tag += " use tcp";
        } else {
            this.tag += " use http";
        }
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }
    
    public long logElapsed() {
        
        long used = System.currentTimeMillis() - startTime;
        Logger.i("CloudPref", tag + " time cost(ms):"+used);
        return used;
    }
}
