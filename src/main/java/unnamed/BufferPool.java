/*
 * Reuses byte arrays. Every pooled buffer sits in two lists at once: byLastUse, kept in return
 * order, is used for eviction, and bySize, kept in ascending length, is used for best-fit lookup.
 * currentSize is the total length of the pooled buffers. Both public methods are synchronized, so
 * the lists and the count are only changed together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A pool of byte buffers, so that stream buffers are reused rather than allocated again. Returned
 * buffers are kept up to sizeLimit bytes in all; beyond it the least recently returned ones are
 * dropped.
 */
public class BufferPool {

    private static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] a, byte[] b) {
            return a.length - b.length;
        }
    };

    /**
     * Oldest returned first; eviction always removes from the front.
     */
    private final List<byte[]> byLastUse = new LinkedList<byte[]>();
    /**
     * Kept sorted by length, so the first match found in getBuffer is the smallest buffer that
     * fits.
     */
    private final List<byte[]> bySize = new ArrayList<byte[]>(64);
    private final int sizeLimit;
    private int currentSize;

    public BufferPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /** A buffer of at least len bytes: a pooled one when there is one, else a new one. */
    public synchronized byte[] getBuffer(int len) {
        // Linear scan: with buffers of 16, 64 and 256 bytes pooled, a request for 50 takes the
        // 64-byte one and leaves 16 and 256.
        for (int i = 0; i < bySize.size(); i++) {
            byte[] buf = bySize.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                bySize.remove(i);
                byLastUse.remove(buf);
                return buf;
            }
        }
        // A fresh buffer has exactly len bytes and is not counted until it is returned.
        return new byte[len];
    }

    /** Gives a buffer back to the pool; null is ignored. */
    public synchronized void returnBuffer(byte[] buf) {
        // A buffer longer than the whole limit is never pooled, since it alone would exceed
        // sizeLimit.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        byLastUse.add(buf);
        int pos = Collections.binarySearch(bySize, buf, BY_SIZE);
        // binarySearch gives -(insertion point) - 1 when no buffer of equal length exists: -3
        // becomes index 2, which keeps the list sorted.
        bySize.add(pos < 0 ? -pos - 1 : pos, buf);
        currentSize += buf.length;
        // With a limit of 100, holding 60 and then returning 50 gives 110, so the 60-byte buffer,
        // the oldest, is dropped.
        while (currentSize > sizeLimit) {
            byte[] oldest = byLastUse.remove(0);
            bySize.remove(oldest);
            currentSize -= oldest.length;
        }
    }
}
