/*
 * Carries a per-hospital map of day entries, together with a hospital list, through Java
 * serialization. The map goes through default serialization. The transient hList is written after
 * it by hand, as a count followed by one JSON string per hospital, and readObject reads them back
 * in the same order.
 */
package com.dorvavan.common.module.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The prices and places set for one doctor or remark: per hospital id, the day entries keyed by
 * day time, plus the hospitals they apply to. Travels in an intent ("pnhData"); the hospitals are
 * JSON objects, which are not serializable, so they are written as their JSON text.
 */
public class SetPriceNum implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<Integer, ? extends Map<Long, TimerEntity>> map;
	private transient List<JSONObject> hList;

	public SetPriceNum(Map<Integer, ? extends Map<Long, TimerEntity>> map, List<JSONObject> hList) {
		this.map = map;
		this.hList = hList;
	}

	public Map<Integer, ? extends Map<Long, TimerEntity>> getMap() {
		return map;
	}

	public List<JSONObject> getHList() {
		return hList;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (hList == null) {
			// -1 marks a null list, so readObject leaves hList null instead of making an empty
			// list.
			out.writeInt(-1);
			return;
		}
		out.writeInt(hList.size());
		for (JSONObject hospital : hList) {
			// A null hospital is written as an empty string and read back as null; writeUTF fails
			// for text longer than 65535 encoded bytes.
			out.writeUTF(hospital == null ? "" : hospital.toString());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int size = in.readInt();
		if (size < 0) {
			return;
		}
		hList = new ArrayList<JSONObject>();
		for (int i = 0; i < size; i++) {
			String text = in.readUTF();
			try {
				hList.add(text.length() == 0 ? null : new JSONObject(text));
			} catch (JSONException e) {
				throw new IOException(e.getMessage());
			}
		}
	}
}
