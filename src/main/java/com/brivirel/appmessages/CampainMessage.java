/*
 * Moves a message across a Parcel: writeToParcel flattens the scalar fields and then nests both
 * image holders, and CREATOR rebuilds the message through the Parcel constructor.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of a campaign, in one language. Field order in the Parcel constructor matches
 * writeToParcel.
 */
final class CampainMessage implements Parcelable {
	int id;
	String title;
	String message;
	String cancelText;
	String actionText;
	String url;
	String languageCode;
	boolean isImage;
	/**
	 * Which of the two images was loaded and is shown.
	 */
	boolean isPortrait;
	CampainImageHolder portraitImage;
	CampainImageHolder landscapeImage;

	CampainMessage() {
	}

	CampainMessage(Parcel parcel) {
		id = parcel.readInt();
		title = parcel.readString();
		message = parcel.readString();
		cancelText = parcel.readString();
		actionText = parcel.readString();
		url = parcel.readString();
		languageCode = parcel.readString();
		// Booleans travel as ints, 1 for true and 0 for false; any nonzero int reads back as true.
		isImage = parcel.readInt() != 0;
		isPortrait = parcel.readInt() != 0;
		// CampainImageHolder's class loader lets readParcelable find that class's CREATOR; a
		// holder written as null reads back as null.
		portraitImage = parcel.readParcelable(CampainImageHolder.class.getClassLoader());
		landscapeImage = parcel.readParcelable(CampainImageHolder.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(message);
		out.writeString(cancelText);
		out.writeString(actionText);
		out.writeString(url);
		out.writeString(languageCode);
		out.writeInt(isImage ? 1 : 0);
		out.writeInt(isPortrait ? 1 : 0);
		// writeParcelable puts each image's class name before its fields, so readParcelable can
		// choose the matching CREATOR.
		out.writeParcelable(portraitImage, flags);
		out.writeParcelable(landscapeImage, flags);
	}

	public static final Parcelable.Creator<CampainMessage> CREATOR = new Parcelable.Creator<CampainMessage>() {
		@Override
		public CampainMessage createFromParcel(Parcel in) {
			return new CampainMessage(in);
		}

		@Override
		public CampainMessage[] newArray(int size) {
			return new CampainMessage[size];
		}
	};
}
