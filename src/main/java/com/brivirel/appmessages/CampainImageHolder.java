/*
 * Moves one image's three strings across a Parcel: writeToParcel writes orientation, mime type and
 * URL in that order, and CREATOR rebuilds the holder through the Parcel constructor.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One banner image of a message: its orientation, mime type and the URL it is cached under.
 */
final class CampainImageHolder implements Parcelable {
	String orientation;
	String mimeType;
	String imageUrl;

	CampainImageHolder() {
	}

	/**
	 * Reads must follow writeToParcel's order; since all three fields are Strings, swapped reads
	 * would silently swap their values.
	 */
	CampainImageHolder(Parcel parcel) {
		orientation = parcel.readString();
		mimeType = parcel.readString();
		imageUrl = parcel.readString();
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(orientation);
		out.writeString(mimeType);
		out.writeString(imageUrl);
	}

	public static final Parcelable.Creator<CampainImageHolder> CREATOR = new Parcelable.Creator<CampainImageHolder>() {
		@Override
		public CampainImageHolder createFromParcel(Parcel in) {
			return new CampainImageHolder(in);
		}

		@Override
		public CampainImageHolder[] newArray(int size) {
			return new CampainImageHolder[size];
		}
	};
}
