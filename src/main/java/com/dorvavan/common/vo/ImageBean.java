/*
 * Holds one image's id, caption and address and lets Android flatten it into a Parcel and rebuild
 * it, with CREATOR as the entry point the platform uses to read one back.
 */
package com.dorvavan.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a news item or message: its id, caption and address. Parcelable, so a list of
 * them travels in an intent ("imglist").
 */
public class ImageBean implements Parcelable {

	private int id;
	private String desc;
	private String url;

	public ImageBean(int id, String desc, String url) {
		this.id = id;
		this.desc = desc;
		this.url = url;
	}

	protected ImageBean(Parcel in) {
		this.id = in.readInt();
		this.desc = in.readString();
		this.url = in.readString();
	}

	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, desc, url) must match the read order in the Parcel constructor, so
		// a new field has to be added to both in the same place.
		dest.writeInt(id);
		dest.writeString(desc);
		dest.writeString(url);
	}

	public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
		@Override
		public ImageBean createFromParcel(Parcel in) {
			return new ImageBean(in);
		}

		@Override
		public ImageBean[] newArray(int size) {
			return new ImageBean[size];
		}
	};
}
