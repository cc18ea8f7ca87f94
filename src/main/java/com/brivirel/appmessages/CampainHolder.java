package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Container for campaigns
 */
final class CampainHolder implements Parcelable {
	/**
	 * Field order in the Parcel constructor must match writeToParcel exactly. messages is not
	 * parcelled, so an unparcelled holder always has an empty list.
	 */
	int id;
	int showCount;
	int clickCount;
	int dismissCount;
	int maxShows;
	VisibilityType type;
	CampaignType campaignType;
	DisplayMode rateStyle;
	SortOrder feedbackType;
	int lastRating;
	int lastRotation;
	Long startTime;
	Long endTime;
	String link;
	String adjustCampaign;
	int sortOrder;
	int maxRepeats;
	int flags;
	ArrayList<CampainMessage> messages;
	
	public CampainHolder() {
		messages = new ArrayList<CampainMessage>();
		rateStyle = DisplayMode.UNKNOWN;
		feedbackType = SortOrder.UNKNOWN;
		adjustCampaign = null;
	}

	CampainHolder(Parcel parcel) {
		messages = new ArrayList<CampainMessage>();
		
		id = parcel.readInt();
		showCount = parcel.readInt();
		clickCount = parcel.readInt();
		dismissCount = parcel.readInt();
		maxShows = parcel.readInt();
		startTime = parcel.readLong();
		endTime = parcel.readLong();
		link = parcel.readString();
		// Enums are written with toString and read back with fromString, so those two must stay
		// inverse.
		type = VisibilityType.fromString(parcel.readString());
		campaignType = CampaignType.fromString(parcel.readString());
		rateStyle = DisplayMode.fromString(parcel.readString());
		feedbackType = SortOrder.fromString(parcel.readString());
		lastRating = parcel.readInt();
		lastRotation = parcel.readInt();
		sortOrder = parcel.readInt();
		maxRepeats = parcel.readInt();
		flags = parcel.readInt();
		adjustCampaign = parcel.readString();
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeInt(showCount);
		out.writeInt(clickCount);
		out.writeInt(dismissCount);
		out.writeInt(maxShows);
		// startTime, endTime and the four enum fields must be non-null here, since writeLong
		// unboxes and toString is called on each.
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeString(link);
		out.writeString(type.toString());
		out.writeString(campaignType.toString());
		out.writeString(rateStyle.toString());
		out.writeString(feedbackType.toString());
		out.writeInt(lastRating);
		out.writeInt(lastRotation);
		out.writeInt(sortOrder);
		out.writeInt(maxRepeats);
		out.writeInt(this.flags);
		out.writeString(adjustCampaign);
	}

	public static final Parcelable.Creator<CampainHolder> CREATOR = new Parcelable.Creator<CampainHolder>() {
		@Override
		public CampainHolder createFromParcel(Parcel in) {
			return new CampainHolder(in);
		}

		@Override
		public CampainHolder[] newArray(int size) {
			return new CampainHolder[size];
		}
	};
	
	/**
	 * False for null or empty.
	 */
	boolean hasAdjustCampaign() {
		return (adjustCampaign != null && adjustCampaign.length() != 0);
	}
}
