// Stands in for the IM library's ItfPacker (outside code that can't be had): a binary packet that
// packs its fields in order with the project's PackCodec and unpacks them the same way.
package com.alibaba.mobileim.channel.itf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PackCodec;

public abstract class ItfPacker {

    public byte[] packData() {
        byte[] buff = new byte[size()];
        PackCodec codec = new PackCodec();
        codec.resetOutBuff(buff);
        pack(codec);
        return buff;
    }

    /** Returns 0 when the data unpacked, else a PackCodec error code. */
    public int unpackData(byte[] data) {
        if (data == null) {
            return PackCodec.PACK_LENGTH_ERROR;
        }
        PackCodec codec = new PackCodec();
        codec.resetInBuff(data);
        try {
            unpackData(codec);
            return PackCodec.PACK_RIGHT;
        } catch (PackException e) {
            return e.getCode();
        } catch (RuntimeException e) {
            return PackCodec.PACK_SYSTEM_ERROR;
        }
    }

    protected abstract int size();

    protected abstract void pack(PackCodec codec);

    public abstract void unpackData(PackCodec codec) throws PackException;

    protected static int size(String s) {
        return 4 + PackCodec.stringLen(s);
    }

    protected static int size(byte[] b) {
        return 4 + (b == null ? 0 : b.length);
    }

    /** Size of a list of String, Long, Integer or ItfPacker elements. */
    protected static int size(List<?> list) {
        int n = 4;
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o == null) {
                    n += size((String) o);
                } else if (o instanceof Long) {
                    n += 8;
                } else if (o instanceof Integer) {
                    n += 4;
                } else {
                    n += ((ItfPacker) o).size();
                }
            }
        }
        return n;
    }

    protected static int size(Map<String, String> map) {
        int n = 4;
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                n += size(e.getKey()) + size(e.getValue());
            }
        }
        return n;
    }

    protected static void packList(PackCodec codec, List<?> list) {
        codec.packInt(list == null ? 0 : list.size());
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o == null) {
                    codec.packString((String) o);
                } else if (o instanceof Long) {
                    codec.packLong((Long) o);
                } else if (o instanceof Integer) {
                    codec.packInt((Integer) o);
                } else {
                    ((ItfPacker) o).pack(codec);
                }
            }
        }
    }

    protected static void packMap(PackCodec codec, Map<String, String> map) {
        codec.packInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                codec.packString(e.getKey());
                codec.packString(e.getValue());
            }
        }
    }

    protected static ArrayList<String> unpackStrings(PackCodec codec) throws PackException {
        int n = codec.unpackInt();
        ArrayList<String> list = new ArrayList<String>(n);
        for (int i = 0; i < n; i++) {
            list.add(codec.unpackString());
        }
        return list;
    }

    protected static ArrayList<Long> unpackLongs(PackCodec codec) throws PackException {
        int n = codec.unpackInt();
        ArrayList<Long> list = new ArrayList<Long>(n);
        for (int i = 0; i < n; i++) {
            list.add(codec.unpackLong());
        }
        return list;
    }

    protected static <T extends ItfPacker> ArrayList<T> unpackList(PackCodec codec, Class<T> type)
            throws PackException {
        int n = codec.unpackInt();
        ArrayList<T> list = new ArrayList<T>(n);
        try {
            for (int i = 0; i < n; i++) {
                T item = type.newInstance();
                item.unpackData(codec);
                list.add(item);
            }
        } catch (InstantiationException e) {
            throw new PackException(PackCodec.PACK_SYSTEM_ERROR, e.toString());
        } catch (IllegalAccessException e) {
            throw new PackException(PackCodec.PACK_SYSTEM_ERROR, e.toString());
        }
        return list;
    }

    protected static HashMap<String, String> unpackMap(PackCodec codec) throws PackException {
        int n = codec.unpackInt();
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < n; i++) {
            map.put(codec.unpackString(), codec.unpackString());
        }
        return map;
    }
}
