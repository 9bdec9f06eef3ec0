/*
 * Immutable record of one tribe's server-side receive and @ alert settings, built by
 * TribeSettingsCallback.parse from each item of a settings reply.
 */
package unnamed;

/**
 * A tribe's message settings on the server: how its messages are received, and whether @
 * messages alert.
 */
public class TribeEntry {

    public final long tribeId;
    public final int msgRecType;
    public final int atFlag;

    public TribeEntry(long tribeId, int msgRecType, int atFlag) {
        this.tribeId = tribeId;
        this.msgRecType = msgRecType;
        this.atFlag = atFlag;
    }
}
