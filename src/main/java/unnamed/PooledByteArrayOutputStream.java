/*
 * A ByteArrayOutputStream whose backing array is borrowed from a BufferPool and handed back to it
 * when replaced, on close, or on finalization.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    private final BufferPool pool;

    public PooledByteArrayOutputStream(BufferPool pool, int size) {
        this.pool = pool;

        // Requests at least 256 bytes, so a size of 10 still borrows a 256-byte buffer.
        int capcity = Math.max(size, 256);

        buf = this.pool.getBuffer(capcity);
    }

    @Override
    public void close() throws IOException {
        pool.returnBuffer(buf);
        // Nulling buf drops this stream's reference to the array it just handed back.
        buf = null;

        super.close();
    }

    @Override
    protected void finalize() throws Throwable {
        pool.returnBuffer(buf);

        super.finalize();
    }

    /**
     * Grows to twice the needed size: count 300 plus 100 more over a 256-byte buffer borrows 800
     * bytes, copies the 300 written bytes, then returns the old array.
     */
    private void ensureCapacity(int reservedSize) {
        if ((count + reservedSize) > buf.length) {
            final byte[] targetBuffer = pool.getBuffer((count + reservedSize) * 2);
            System.arraycopy(buf, 0, targetBuffer, 0, count);
            pool.returnBuffer(buf);
            buf = targetBuffer;
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        // Capacity is secured through the pool before the superclass copies the bytes in.
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

}
