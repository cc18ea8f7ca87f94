/*
 * Holds one campaign's targeting and display settings and moves them between components as a
 * Parcelable; the activity reads it back from intent extras. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Enum fields travel as strings and are
 * parsed back with their fromString methods.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Container for campaigns
 */
final class CampainHolder implements Parcelable {
	int id;
	int minDays;
	int minRuns;
	int everyRuns;
	int eventNum;
	VisibilityType type;
	CampaignType campaignType;
	DisplayMode displayMode;
	SortOrder feedbackType;
	int defaultStars;
	int orientationPortrait;
	Long startTime;
	Long endTime;
	String sdkKey;
	String promotedPackage;
	int orientationLandscape;
	int matchRunsExactly;
	int eachUpdate;
	ArrayList<CampainMessage> messages;
	
	public CampainHolder() {
		messages = new ArrayList<CampainMessage>();
		// UNKNOWN defaults give displayMode and feedbackType non-null values, which writeToParcel
		// needs because it calls toString on them.
		displayMode = DisplayMode.UNKNOWN;
		feedbackType = SortOrder.UNKNOWN;
		promotedPackage = null;
	}

	CampainHolder(Parcel parcel) {
		// The messages list is not part of the parcel, so a restored holder starts with an empty
		// list.
		messages = new ArrayList<CampainMessage>();
		
		id = parcel.readInt();
		minDays = parcel.readInt();
		minRuns = parcel.readInt();
		everyRuns = parcel.readInt();
		eventNum = parcel.readInt();
		// readLong results are autoboxed into the Long fields.
		startTime = parcel.readLong();
		endTime = parcel.readLong();
		sdkKey = parcel.readString();
		type = VisibilityType.fromString(parcel.readString());
		campaignType = CampaignType.fromString(parcel.readString());
		displayMode = DisplayMode.fromString(parcel.readString());
		feedbackType = SortOrder.fromString(parcel.readString());
		defaultStars = parcel.readInt();
		orientationPortrait = parcel.readInt();
		orientationLandscape = parcel.readInt();
		matchRunsExactly = parcel.readInt();
		eachUpdate = parcel.readInt();
		promotedPackage = parcel.readString();
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the Parcel constructor read for read, or every later field is
		// misread.
		out.writeInt(id);
		out.writeInt(minDays);
		out.writeInt(minRuns);
		out.writeInt(everyRuns);
		out.writeInt(eventNum);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeString(sdkKey);
		out.writeString(type.toString());
		out.writeString(campaignType.toString());
		out.writeString(displayMode.toString());
		out.writeString(feedbackType.toString());
		out.writeInt(defaultStars);
		out.writeInt(orientationPortrait);
		out.writeInt(orientationLandscape);
		out.writeInt(matchRunsExactly);
		out.writeInt(this.eachUpdate);
		out.writeString(promotedPackage);
	}

	/**
	 * Android looks up this static CREATOR to rebuild holders, e.g. for getParcelableExtra in the
	 * activity.
	 */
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
	
	boolean hasPromotedPackage() {
		// True only for a non-null, non-empty package name.
		return (promotedPackage != null && promotedPackage.length() != 0);
	}
}
