/*
 * Holds one remark entry built from server JSON or from a Parcel, and parcels itself for passing
 * between Android components. The JSON constructor understands two shapes, chosen by its type
 * argument. Type 1 is a wrapper object with its own id, prices and hospital list around a nested
 * "remark". Any other value means the remark object itself, with at most one hospital.
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.dorvavan.common.module.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Remark implements Parcelable {

    private int remarkId;
    private String title;
    private String content;

    /**
     * price stays 0 unless type 1 JSON supplies it; minPrice and maxPrice stay -1 when absent.
     */
    private int price;
    private int minPrice = -1;
    private int maxPrice = -1;

    /**
     * Only the type 1 shape sets id, taken from the wrapper's "id".
     */
    private int id;

    private int status;
    private int type;
    private String label;

    /**
     * Each entry is the JSON text of one hospital object.
     */
    private List<String> hospitals;

    private boolean available = true;

    /**
     * Reads in the same order writeToParcel writes, so both methods must change together.
     */
    public Remark(Parcel in) {
        this.remarkId = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.price = in.readInt();
        this.minPrice = in.readInt();
        this.maxPrice = in.readInt();
        this.id = in.readInt();
        this.status = in.readInt();
        this.type = in.readInt();
        this.label = in.readString();
        this.hospitals = in.readArrayList(List.class.getClassLoader());
        this.available = in.readInt() == 1;
    }

    public Remark(JSONObject json, int type) {
        // For {"id":7,"remarkId":3,"remark":{...}} with type 1, id becomes 7 and remarkId becomes
        // 3. With any other type, remarkId would be 7 and title and content would be taken from
        // the top level.
        if (type == 1) {
            this.id = json.optInt("id");

            this.remarkId = json.optInt("remarkId");

            JSONObject remarkJson = json.optJSONObject("remark");
            this.title = remarkJson.optString("title");
            this.content = remarkJson.optString("content");
            this.price = json.optInt("price");
            this.minPrice = json.optInt("minPrice", -1);
            this.maxPrice = json.optInt("maxPrice", -1);

            JSONArray hospitalsJson = json.optJSONArray("hospitalList");
            if (hospitalsJson != null) {
                hospitals = new ArrayList<>();
                for (int i = 0; i < hospitalsJson.length(); i++) {
                    hospitals.add(hospitalsJson.optJSONObject(i).toString());
                }
            }
        }
        else {
            this.remarkId = json.optInt("id");

            this.title = json.optString("title");
            this.content = json.optString("content");

            // A single "hospital" object becomes a one-element list; when it is absent, hospitals
            // stays null.
            JSONObject hospitalJson = json.optJSONObject("hospital");
            if (hospitalJson != null) {
                hospitals = new ArrayList<>();
                hospitals.add(hospitalJson.toString());
            }
        }
    }

    public int getRemarkId() {
        return remarkId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public List<String> getHospitals() {
        return hospitals;
    }

    public void setHospitals(List<String> hospitals) {
        this.hospitals = hospitals;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public boolean getAvailable() {
        return this.available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.remarkId);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeInt(this.price);
        parcel.writeInt(this.minPrice);
        parcel.writeInt(this.maxPrice);
        parcel.writeInt(this.id);
        parcel.writeInt(this.status);
        parcel.writeInt(this.type);
        parcel.writeString(this.label);
        parcel.writeList(this.hospitals);
        parcel.writeInt(this.available ? 1 : 0);
    }


    public static final Parcelable.Creator<Remark> CREATOR = new Parcelable.Creator<Remark>() {
        public Remark createFromParcel(Parcel in) {
            return new Remark(in);
        }

        public Remark[] newArray(int size) {
            return new Remark[size];
        }
    };

}
