/*
 * Parcelable holder for ad text, rating, source, count and type. The reading constructor and
 * writeToParcel must use the same field order: title, type, description, rating, source, count.
 * The json field is never parcelled.
 */
package com.baidu.mobads.model;

import app.core.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ParcelData implements Parcelable {
	
	private String title;
	private String description;

	private double rating;
	private String source;
	private int count;
	private JSONObject json;
	private int type;
	
	public static final Parcelable.Creator<ParcelData> CREATOR = new ParcelCreator();
	
	/**
	 * The creator argument is unused; it only gives ParcelCreator a public way into the private
	 * reader.
	 */
	public ParcelData(Parcel in, ParcelCreator creator) {
		this(in);
	}
	
	private ParcelData(Parcel in) {
		title = in.readString();
		type = in.readInt();
		description = in.readString();
		rating = in.readDouble();
		source = in.readString();
		count = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(type);
		dest.writeString(description);
		dest.writeDouble(rating);
		dest.writeString(source);
		dest.writeInt(count);
	}
	
	@Override
	public String toString() {
		// The json field is never assigned here, so this prints "null".
		return String.valueOf(json);
	}
}
