/*
 * Holds one doctor entry built either from a server JSON object or from a Parcel, and writes
 * itself back to a Parcel so it can be passed between Android components. The JSON constructor
 * reads the ids, price bounds, hospital list and patient group from the outer object, and the
 * profile fields from its nested "user" object. writeToParcel and the Parcel constructor must keep
 * the same field order. Tag and hospital entries are stored as JSON text strings, and
 * toTagJsonArray parses the tags back into objects.
 */
package com.dorvavan.common.module.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor implements Parcelable {

    /**
     * Two separate ids: id is the outer object's "id" and doctorId its "doctorId"; both are 0 when
     * the key is missing, since optInt returns 0.
     */
    private int id;
    private int doctorId;
    private String name;
    private String jobTitle;
    private String logoLink;
    private String hospitalName;
    private String departmentName;
    private int hospitalId;

    /**
     * price comes from the user object and stays 0 when absent; minPrice and maxPrice stay -1 when
     * the JSON lacks them, so a missing bound can be told apart from a price of 0.
     */
    private int price = 0;
    private int minPrice = -1;
    private int maxPrice = -1;

    /**
     * Each element is the text of one JSON object, such as "{\"id\":3}", not a display label.
     */
    private List<String> tagList;
    private List<String> hospitalList;

    /**
     * Not read from JSON: it is true unless setAvailable changes it, and it travels through the
     * parcel as 1 or 0.
     */
    private boolean available = true;

    private int patientGroupId;
    private String patientGroupName;

    public Doctor() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field on
     * one side only shifts every later read.
     */
    public Doctor(Parcel in) {
        this.doctorId = in.readInt();
        this.name = in.readString();
        this.jobTitle = in.readString();
        this.logoLink = in.readString();
        this.hospitalId = in.readInt();
        this.hospitalName = in.readString();
        this.departmentName = in.readString();

        this.price = in.readInt();
        this.minPrice = in.readInt();
        this.maxPrice = in.readInt();

        this.id = in.readInt();

        this.patientGroupId = in.readInt();
        this.patientGroupName = in.readString();

        // hospitalList is read before tagList, matching the write order.
        this.hospitalList = in.readArrayList(List.class.getClassLoader());

        this.tagList = in.readArrayList(List.class.getClassLoader());

        this.available = in.readInt() == 1;

    }

    /**
     * The type argument is not read here. The "user" object is required, since userJson is
     * dereferenced without a null check.
     */
    public Doctor(JSONObject json, int type) {
        this.id = json.optInt("id");
        this.doctorId = json.optInt("doctorId");

        this.minPrice = json.optInt("minPrice", -1);
        this.maxPrice = json.optInt("maxPrice", -1);

        JSONObject userJson = json.optJSONObject("user");
        // Prefers "name" and falls back to "doctorName" only when that key is absent, so a present
        // but empty "name" still wins.
        this.name = userJson.has("name") ? userJson.optString("name") : userJson.optString("doctorName");
        this.jobTitle = userJson.optString("jobTitle");
        this.logoLink = userJson.optString("logoLink");
        this.departmentName = userJson.optString("departmentName");
        // price and hospitalId come from the nested user object, not from the outer one that holds
        // minPrice and maxPrice.
        this.price = userJson.optInt("price");
        this.hospitalId = userJson.optInt("hospitalId");
        this.hospitalName = userJson.optString("hospitalName");

        // Tags are read from user.tagList, while the hospital list below comes from the outer
        // object; each entry is kept as its JSON text, and a missing array leaves the list null
        // rather than empty.
        JSONArray tagsJson = userJson.optJSONArray("tagList");
        if (tagsJson != null) {
            tagList = new ArrayList<String>();
            for (int i = 0; i < tagsJson.length(); i++) {
                tagList.add(tagsJson.optJSONObject(i).toString());
            }
        }

        JSONArray hospitalsJson = json.optJSONArray("hospitalList");
        if (hospitalsJson != null) {
            hospitalList = new ArrayList<String>();
            for (int i = 0; i < hospitalsJson.length(); i++) {
                hospitalList.add(hospitalsJson.optJSONObject(i).toString());
            }
        }

        // Without a "patientGroup" object the group id stays 0 and the group name stays null.
        JSONObject patientGroupJson = json.optJSONObject("patientGroup");
        if (patientGroupJson != null) {
            this.patientGroupId = patientGroupJson.optInt("id");
            this.patientGroupName = patientGroupJson.optString("name");
        }
    }


    public int getDoctorId() {
        return doctorId;
    }

    public String getName() {
        return name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLogoLink() {
        return logoLink;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public boolean getAvailable() {
        return this.available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(doctorId);
        parcel.writeString(name);
        parcel.writeString(jobTitle);
        parcel.writeString(logoLink);
        parcel.writeInt(this.hospitalId);
        parcel.writeString(hospitalName);
        parcel.writeString(departmentName);
        parcel.writeInt(this.price);
        parcel.writeInt(this.minPrice);
        parcel.writeInt(this.maxPrice);

        parcel.writeInt(this.id);

        parcel.writeInt(this.patientGroupId);
        parcel.writeString(this.patientGroupName);

        parcel.writeList(hospitalList);
        parcel.writeList(tagList);

        parcel.writeInt(this.available ? 1 : 0);

    }

    public static final Parcelable.Creator<Doctor> CREATOR = new Parcelable.Creator<Doctor>() {
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    public String getPatientGroupName() {
        return patientGroupName;
    }

    public List<String> getHospitalList() {
        return hospitalList;
    }

    public void setHospitalList(List<String> hospitalList) {
        this.hospitalList = hospitalList;
    }

    /**
     * Parses each stored tag string back into a JSONObject. A null or empty tagList gives an empty
     * array, and a string that fails to parse stops the loop there, so the array keeps only the
     * tags before it.
     */
    public JSONArray toTagJsonArray() {
        JSONArray array = new JSONArray();
        if (tagList != null && tagList.size() > 0) {
            try {
                for (int i = 0; i < tagList.size(); i++) {
                    JSONObject object = new JSONObject(tagList.get(i));
                    array.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public int getHospitalId() {
        return hospitalId;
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

}
