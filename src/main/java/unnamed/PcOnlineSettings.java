/*
 * Immutable value for one peer. PeerContactRequest builds it from the "receive" flag, which counts
 * as true when absent.
 */
package unnamed;

/**
 * A peer's conversation setting on the server: whether its messages still reach this device while
 * the PC client is online.
 */
public class PcOnlineSettings {

    public final String peerId;
    public final boolean receiveWhenPcOnline;

    public PcOnlineSettings(String peerId, boolean receiveWhenPcOnline) {
        this.peerId = peerId;
        this.receiveWhenPcOnline = receiveWhenPcOnline;
    }
}
