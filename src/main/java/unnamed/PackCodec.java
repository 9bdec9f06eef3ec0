/*
 * Reads and writes a binary field format with big-endian integers and length-prefixed byte
 * strings. Reading walks inBuffer from inCursor, and writing fills outBuffer from outCursor. The
 * two cursors are independent and each unpack or pack call advances its own, so values must be
 * read in the order they were written. Type tags written by packFieldType and read by
 * unpackFieldType let peekField skip a self-describing field without decoding it. Static helpers
 * deflate or inflate a buffer past a header, compute LRC and additive check codes, and widen
 * signed bytes and shorts.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.PackException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class PackCodec {
    /**
     * Offset of the next byte to read in inBuffer; resetInBuff sets it back to 0.
     */
    private int inCursor = 0;
    /**
     * Offset of the next byte to write in outBuffer; it moves independently of inCursor.
     */
    private int outCursor = 0;
    private byte[] inBuffer;
    private byte[] outBuffer;
    /**
     * Tags below 0x40 are whole bytes. FT_STRING and FT_VECTOR use only the high nibble, and
     * packFieldType adds a length-prefix width of 1 or 2 in the low nibble.
     */
    public static final byte FT_PACK = 0x00;
    public static final byte FT_INT8 = 0x01;
    public static final byte FT_UINT8 = 0x02;
    public static final byte FT_INT16 = 0x03;
    public static final byte FT_UINT16 = 0x04;
    public static final byte FT_INT32 = 0x05;
    public static final byte FT_UINT32 = 0x06;
    public static final byte FT_INT64 = 0x07;
    public static final byte FT_UINT64 = 0x08;
    public static final byte FT_STRUCT = 0x09;
    public static final byte FT_MAP = 0x0A;
    public static final byte FT_BOOL = 0x0B;
    public static final byte FT_FLOAT = 0x0C;
    public static final byte FT_DOUBLE = 0x0D;
    public static final byte FT_HASHMAP = 0x0E;
    public static final byte FT_STRING = 0x40;
    public static final byte FT_VECTOR = 0x50;
    public static final String ENCODE = "utf-8";
    public static final int COMPRESS_THRESHOLD = 128;
    /**
     * 10485760 is 10 × 1024 × 1024; decompressData caps inflated output with it.
     */
    public static final int MAX_RECORD_SIZE = 10485760;
    /**
     * Error codes handed to PackException; the methods here raise PACK_LENGTH_ERROR and
     * PACK_INVALID.
     */
    public static final int PACK_RIGHT = 0;
    public static final int PACK_STARTER_ERROR = 1;
    public static final int PACK_VERSION_ERROR = 2;
    public static final int PACK_LENGTH_ERROR = 3;
    public static final int PACK_CHECKCODE_ERROR = 4;
    public static final int PACK_TYPEMATCH_ERROR = 5;
    public static final int PACK_INVALID = 6;
    public static final int PACK_SYSTEM_ERROR = 7;

    /**
     * Replaces the read buffer and restarts reading at offset 0; the array is held by reference.
     */
    public void resetInBuff(byte[] buff) {
        inBuffer = buff;
        inCursor = 0;
    }

    public void setInCursor(int cursor) {
        inCursor = cursor;
    }

    public void resetOutCursor() {
        outCursor = 0;
    }

    public void setOutCursor(int cursor) {
        outCursor = cursor;
    }

    /**
     * Replaces the write buffer and restarts writing at offset 0; its size must already fit
     * everything to be packed.
     */
    public void resetOutBuff(byte[] buff) {
        outBuffer = buff;
        outCursor = 0;
    }

    /**
     * Counts the UTF-8 bytes that packString writes after its length prefix, e.g. "é" is 2; null
     * gives 0. Useful for sizing outBuffer before packing.
     */
    public static int stringLen(String str) {
        int len = 0;
        if (str != null) try {
            len = str.getBytes(ENCODE).length;
        } catch (Exception e) {
        }
        return len;
    }

    // 计算LRC校验码
    public static byte calcLrc(byte buf[], int len) {
        // XORs the first len bytes, e.g. 0x0F and 0x05 give 0x0A. A len beyond the buffer returns
        // 0 without reading.
        if (buf.length < len)
            return 0;
        byte lrc = 0;
        for (int i = 0; i < len; i++)
            lrc ^= buf[i];

        return lrc;
    }

    // 压缩数据
    public static byte[] compressData(byte[] buf, int begin) throws IOException {
        // Deflates buf from begin to its end and copies bytes [0, begin) through uncompressed, so
        // a header stays readable. The result is the header, a 4-byte big-endian compressed
        // length, the deflate data, and then zero padding until length field plus data is a
        // multiple of 8.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(bos);
        dos.write(buf, begin, buf.length - begin);
        dos.finish();
        dos.flush();
        dos.close();

        byte[] compressedBuff = bos.toByteArray();
        int len = compressedBuff.length + 4;
        // For example, 13 compressed bytes give len 17, which rounds up to 24 and leaves 7 zero
        // bytes at the end.
        int packlen = (len % 8 == 0) ? len : len + (8 - len % 8);
        byte[] pack = new byte[packlen + begin];
        System.arraycopy(buf, 0, pack, 0, begin);
        len = compressedBuff.length;
        // begin advances past the length field here, so the copy below lands right after it.
        pack[begin++] = (byte) (len >> 24);
        pack[begin++] = (byte) (len >> 16);
        pack[begin++] = (byte) (len >> 8);
        pack[begin++] = (byte) (len & 0xff);
        System.arraycopy(bos.toByteArray(), 0, pack, begin, len);
        bos.close();
        return pack;
    }

    // 解压缩数据
    public static byte[] decompressData(byte[] buf, int begin) throws IOException {
        // Reverses compressData: begin must point at the 4-byte length field, with the
        // uncompressed header before it.
        if (begin < 0 || buf.length - begin < 4) throw new IOException("PACK_LENGTH_ERROR");
        // The first byte stays signed, so a set high bit makes len negative, which the check below
        // rejects.
        int len = buf[begin++] << 24;
        len += toUnsigned(buf[begin++]) << 16;
        len += toUnsigned(buf[begin++]) << 8;
        len += toUnsigned(buf[begin++]);
        if (len < 0 || len > buf.length - begin) throw new IOException("PACK_LENGTH_ERROR");
        // The inflater is fed everything after the length field, padding included; deflate data
        // marks its own end, so the trailing zeros do not become output.
        ByteArrayInputStream bis = new ByteArrayInputStream(buf, begin, buf.length - begin);
        InflaterInputStream iis = new InflaterInputStream(bis);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The read buffer is sized from the stored compressed length, and the loop may take
        // several reads.
        byte[] tmpbuff = new byte[len + 100];
        int total = 0;
        try {
            while ((len = iis.read(tmpbuff)) > 0) {
                total += len;
                // begin is now the header plus 4, so the inflated total is kept within
                // MAX_RECORD_SIZE minus that.
                if (total > MAX_RECORD_SIZE - begin) throw new IOException("PACK_LENGTH_ERROR");
                bos.write(tmpbuff, 0, len);
            }
        } finally {
            iis.close();
        }
        byte[] decompressedBuff = bos.toByteArray();
        // The length field is dropped: the output is the header bytes followed by the inflated
        // data.
        byte[] pack = new byte[begin - 4 + decompressedBuff.length];
        System.arraycopy(buf, 0, pack, 0, begin - 4);
        System.arraycopy(decompressedBuff, 0, pack, begin - 4, decompressedBuff.length);
        bos.close();
        return pack;
    }

    // 返回java的无符号数: byte->short
    public static short toUnsigned(byte signed) {
        // e.g. (byte)0xFF is -1 and becomes 255.
        short unsigned = signed;
        if (signed < 0)
            unsigned += 256;
        return unsigned;
    }

    // 返回java的无符号数: short->int
    public static int toUnsigned(short signed) {
        // e.g. (short)0x8000 is -32768 and becomes 32768.
        int unsigned = signed;
        if (signed < 0)
            unsigned += 65536;
        return unsigned;
    }

    // 计算check码
    public static short calcCheckCode(byte buff[], int begin) {
        // Sums the unsigned bytes from begin to the end of buff. The short wraps modulo 65536,
        // e.g. 0xFF plus 0x01 gives 256.
        short check = 0;
        for (int i = begin; i < buff.length; i++) check += toUnsigned(buff[i]);

        return check;
    }

    // 解析单个字节
    public byte unpackByte() throws PackException {
        // Each reader checks that enough bytes remain before it moves inCursor, so a short buffer
        // throws PACK_LENGTH_ERROR and leaves the cursor where it was.
        if (inBuffer.length < inCursor + 1) throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
        return inBuffer[inCursor++];
    }

    // 解析short
    public short unpackShort() throws PackException {
        if (inBuffer.length < inCursor + 2) throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
        // Operands are evaluated left to right, so the first byte is the high one. It keeps its
        // sign, e.g. 0xFF 0xFE gives -2.
        return (short) ((inBuffer[inCursor++] << 8) + toUnsigned(inBuffer[inCursor++]));
    }

    // 解析int
    public int unpackInt() throws PackException {
        if (inBuffer.length < inCursor + 4) throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
        // Same big-endian pattern as unpackShort over four bytes, e.g. 00 00 01 02 gives 258.
        return (inBuffer[inCursor++] << 24) + (toUnsigned(inBuffer[inCursor++]) << 16) +
                (toUnsigned(inBuffer[inCursor++]) << 8) + toUnsigned(inBuffer[inCursor++]);
    }

    // 解析float
    public float unpackFloat() throws PackException {
        // Reinterprets the four bytes as IEEE 754 bits, the inverse of packFloat.
        return Float.intBitsToFloat(unpackInt());
    }

    // 解析long
    public long unpackLong() throws PackException {
        if (inBuffer.length < inCursor + 8) throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
        // Each byte is widened to long before shifting, because an int shifted by 32 or more would
        // wrap.
        return ((long) inBuffer[inCursor++] << 56) + ((long) toUnsigned(inBuffer[inCursor++]) << 48) +
                ((long) toUnsigned(inBuffer[inCursor++]) << 40) + ((long) toUnsigned(inBuffer[inCursor++]) << 32) +
                ((long) toUnsigned(inBuffer[inCursor++]) << 24) + ((long) toUnsigned(inBuffer[inCursor++]) << 16) +
                ((long) toUnsigned(inBuffer[inCursor++]) << 8) + (long) toUnsigned(inBuffer[inCursor++]);
    }

    // 解析double
    public double unpackDouble() throws PackException {
        return Double.longBitsToDouble(unpackLong());
    }

    // 解析bytes
    public byte[] unpackBytes() throws PackException {
        byte[] value;
        // Reads a 4-byte length prefix. Zero decodes as null, so an empty array written by
        // packBytes comes back as null.
        int len = unpackInt();
        if (len == 0)
            value = null;
        else {
            if (inBuffer.length < inCursor + len) throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
            value = new byte[len];
            System.arraycopy(inBuffer, inCursor, value, 0, len);
            inCursor += len;
        }
        return value;
    }

    // 解析定长字节数组
    public byte[] unpackBytes(int len, int lenwidth) throws PackException {
        byte[] value;
        // lenwidth picks the prefix. 0 means no prefix and exactly len bytes, and len 0 then takes
        // the rest of inBuffer. 1 and 2 read an unsigned byte or short, and any other value reads
        // a 4-byte int. The len argument matters only for width 0.
        switch (lenwidth) {
            case 0: {
                if (len == 0) len = inBuffer.length - inCursor;
                break;
            }
            case 1: {
                len = toUnsigned(unpackByte());
                break;
            }
            case 2: {
                len = toUnsigned(unpackShort());
                break;
            }
            case 4:
            default: {
                len = unpackInt();
            }
        }
        if (len == 0)
            value = null;
        else {
            if (inBuffer.length < inCursor + len) throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
            value = new byte[len];
            System.arraycopy(inBuffer, inCursor, value, 0, len);
            inCursor += len;
        }
        return value;
    }

    // 解析字符串
    public String unpackString() throws PackException {
        String value = null;
        // Same framing as unpackBytes: length 0 gives null, otherwise len bytes are decoded as
        // UTF-8.
        int len = unpackInt();
        if (len != 0) {
            if (inBuffer.length < inCursor + len)
                throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
            try {
                value = new String(inBuffer, inCursor, len, ENCODE);
            } catch (Exception e) {
            }
            // The cursor moves past the bytes even when decoding fails and value stays null.
            inCursor += len;
        }
        return value;
    }

    // 解析定长字符串
    public String unpackString(int len, int lenwidth) throws PackException {
        String value = null;
        // Same lenwidth rules as unpackBytes(int, int). For example, width 1 with bytes 03 'a' 'b'
        // 'c' returns "abc" and moves 4 bytes.
        switch (lenwidth) {
            case 0: {
                if (len == 0) len = inBuffer.length - inCursor;
                break;
            }
            case 1: {
                len = toUnsigned(unpackByte());
                break;
            }
            case 2: {
                len = toUnsigned(unpackShort());
                break;
            }
            case 4:
            default: {
                len = unpackInt();
            }
        }
        if (len != 0) {
            if (inBuffer.length < inCursor + len) throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
            try {
                value = new String(inBuffer, inCursor, len, ENCODE);
            } catch (Exception e) {
            }
            inCursor += len;
        }
        return value;
    }

    // peek包体的某一字段
    public int peekField(FieldType type) throws PackException {
        // Skips one field of the given type and returns how many bytes it took, prefixes included.
        // len starts at 2 for the 16-bit kinds. Container kinds consume their children through
        // recursion and then add 0.
        int begin = inCursor;
        int len = 2;
        switch (type.kind) {
            case FT_STRUCT: {
                // A struct carries a one-byte member count, and each member is preceded by its own
                // type tag, hence the tag-reading overload.
                int size = toUnsigned(unpackByte());
                for (int i = 0; i < size; i++) peekField();
                len = 0;
                break;
            }
            case FT_MAP:
            case FT_HASHMAP: {
                // A map count is one unsigned byte and a hashmap count is a 4-byte int. Each entry
                // is a key and then a value of the two child types.
                int size = type.kind == FT_MAP ? toUnsigned(unpackByte()) : unpackInt();
                FieldType key = type.children.get(0);
                FieldType val = type.children.get(1);
                for (int i = 0; i < size; i++) {
                    peekField(key);
                    peekField(val);
                }
                len = 0;
                break;
            }
            case FT_VECTOR: {
                // type.size is the prefix width from the tag's low nibble: 1, 2, or any other
                // value for 4 bytes.
                int size = type.size == 1 ? toUnsigned(unpackByte()) :
                        type.size == 2 ? toUnsigned(unpackShort()) : unpackInt();
                FieldType val = type.children.get(0);
                for (int i = 0; i < size; i++) peekField(val);
                len = 0;
                break;
            }
            case FT_STRING: {
                // The length prefix is read here and the string bytes are skipped by adding len,
                // e.g. size 1 with "abc" consumes 1 + 3 = 4 bytes.
                len = (type.size == 1) ?
                        toUnsigned(unpackByte()) :
                        (type.size == 2) ?
                                toUnsigned(unpackShort()) :
                                unpackInt();
                break;
            }
            case FT_DOUBLE:
            case FT_INT64:
            case FT_UINT64: {
                len = 8;
                break;
            }
            case FT_FLOAT:
            case FT_INT32:
            case FT_UINT32: {
                len = 4;
                break;
            }
            case FT_INT16:
            case FT_UINT16: {
                break;
            }
            case FT_BOOL:
            case FT_INT8:
            case FT_UINT8: {
                len = 1;
                break;
            }
            default:
                // Tags with no case here, FT_PACK among them, throw PACK_INVALID.
                throw new PackException(PACK_INVALID, "PACK_INVALID");
        }
        inCursor += len;
        // The bound is checked after the skip, so on failure inCursor already points past the
        // buffer end.
        if (inBuffer.length < inCursor) throw new PackException(PACK_LENGTH_ERROR, "PACK_LENGTH_ERROR");
        return inCursor - begin;
    }

    // 解析类型定义
    public FieldType unpackFieldType() throws PackException {
        FieldType type = new FieldType();
        byte first = unpackByte();
        // Tags at or above 0x40 split into kind and width, e.g. 0x42 becomes FT_STRING with size
        // 2. Bytes 0x80 and above are negative in Java and keep their whole value as kind.
        if (first >= FT_STRING) {
            type.kind = (byte) (first & 0xF0);
            type.size = first & 0x0F;
        } else {
            type.kind = first;
            type.size = 0;
        }
        switch (type.kind) {
            case FT_MAP:
            case FT_HASHMAP: {
                // Children are read depth first, key type and then value type, the same order in
                // which packFieldType writes them.
                type.children = new ArrayList<FieldType>(2);
                type.children.add(unpackFieldType());
                type.children.add(unpackFieldType());
                break;
            }
            case FT_VECTOR: {
                type.children = new ArrayList<FieldType>(1);
                type.children.add(unpackFieldType());
                break;
            }
            default:
                break;
        }
        return type;
    }

    // peek包体的某一字段
    public void peekField() throws PackException {
        // Reads the tag first, so it fits fields that were written with packFieldType before their
        // value.
        peekField(unpackFieldType());
    }

    // 打包单个字节
    public void packByte(byte v) {
        // Writers do not check bounds: outBuffer must already have room, or an
        // ArrayIndexOutOfBoundsException is thrown.
        outBuffer[outCursor++] = v;
    }

    // 打包short
    public void packShort(short v) {
        // Big-endian, the inverse of unpackShort.
        outBuffer[outCursor++] = (byte) (v >> 8);
        outBuffer[outCursor++] = (byte) (v & 0xff);
    }

    // 打包int
    public void packInt(int v) {
        outBuffer[outCursor++] = (byte) (v >> 24);
        outBuffer[outCursor++] = (byte) (v >> 16);
        outBuffer[outCursor++] = (byte) (v >> 8);
        outBuffer[outCursor++] = (byte) (v & 0xff);
    }

    // 打包long
    public void packLong(long v) {
        outBuffer[outCursor++] = (byte) (v >> 56);
        outBuffer[outCursor++] = (byte) (v >> 48);
        outBuffer[outCursor++] = (byte) (v >> 40);
        outBuffer[outCursor++] = (byte) (v >> 32);
        outBuffer[outCursor++] = (byte) (v >> 24);
        outBuffer[outCursor++] = (byte) (v >> 16);
        outBuffer[outCursor++] = (byte) (v >> 8);
        outBuffer[outCursor++] = (byte) (v & 0xff);
    }

    // 打包float
    public void packFloat(float v) {
        packInt(Float.floatToIntBits(v));
    }

    // 打包double
    public void packDouble(double v) {
        packLong(Double.doubleToLongBits(v));
    }

    // 打包字节数组
    public void packBytes(byte[] v) {
        // Null and empty arrays both write a zero length with no data after it.
        if (v == null)
            packInt(0);
        else {
            int len = v.length;
            packInt(len);
            System.arraycopy(v, 0, outBuffer, outCursor, len);
            outCursor += len;
        }
    }

    // 打包定长字节数组
    public void packBytes(byte[] v, int len, int lenwidth) {
        // Width 0 writes exactly len bytes with no prefix. Null gives len zeros, a shorter array
        // is zero padded and a longer one is cut, e.g. "ab" with len 4 writes 'a','b',0,0.
        if (v == null) {
            switch (lenwidth) {
                case 0: {
                    Arrays.fill(outBuffer, outCursor, outCursor + len, (byte) 0);
                    outCursor += len;
                    return;
                }
                case 1: {
                    packByte((byte) 0);
                    break;
                }
                case 2: {
                    packShort((short) 0);
                    break;
                }
                case 4:
                default: {
                    packInt(0);
                }
            }
        } else {
            int size = v.length;
            switch (lenwidth) {
                case 0: {
                    if (size < len) {
                        System.arraycopy(v, 0, outBuffer, outCursor, size);
                        for (int i = size; i < len; i++) outBuffer[outCursor + i] = 0;
                    } else {
                        System.arraycopy(v, 0, outBuffer, outCursor, len);
                    }
                    outCursor += len;
                    return;
                }
                case 1: {
                    // Other widths write a size prefix of that width and then every byte of v; the
                    // len argument is not used for them.
                    packByte((byte) size);
                    break;
                }
                case 2: {
                    packShort((short) size);
                    break;
                }
                case 4:
                default: {
                    packInt(size);
                }
            }
            System.arraycopy(v, 0, outBuffer, outCursor, size);
            outCursor += size;
        }
    }

    // 打包字符串
    public void packString(String v) {
        try {
            if (v == null)
                packInt(0);
            else {
                // Strings are stored as their UTF-8 bytes behind a 4-byte length, which
                // unpackString reads back.
                byte[] bytes = v.getBytes(ENCODE);
                packBytes(bytes);
            }
        } catch (Exception e) {
        }
    }

    // 打包定长字符串
    public void packString(String v, int len, int lenwidth) {
        try {
            // null goes to packBytes, which writes a zero length or, for width 0, len zero bytes.
            if (v == null)
                packBytes(null, len, lenwidth);
            else {
                byte[] bytes = v.getBytes(ENCODE);
                packBytes(bytes, len, lenwidth);
            }
        } catch (Exception e) {
        }
    }

    // 打包类型定义
    public void packFieldType(FieldType type) {
        byte b = type.kind;
        if (b >= FT_STRING) {
            // A width of 1 or 2 is folded into the low nibble, e.g. FT_VECTOR with size 1 writes
            // 0x51. Any other size writes the bare tag, which readers treat as a 4-byte prefix.
            b = type.size == 1 || type.size == 2 ? (byte) (type.kind + type.size) : type.kind;
        }
        packByte(b);
        switch (type.kind) {
            case FT_MAP:
            case FT_HASHMAP: {
                // Child types follow the parent tag, key before value, so unpackFieldType can
                // rebuild the tree.
                packFieldType(type.children.get(0));
                packFieldType(type.children.get(1));
                break;
            }
            case FT_VECTOR: {
                packFieldType(type.children.get(0));
                break;
            }
            default:
                break;
        }
    }

}
