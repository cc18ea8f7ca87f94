package com.brivirel.appmessages;

/**
 * The orientations this app's activities allow, and this app's own sdk key.
 */
final class OrientationInfo {
	final String sdkKey;
	private final boolean landscape;
	private final boolean portrait;

	OrientationInfo(String sdkKey, boolean landscape, boolean portrait) {
		this.sdkKey = sdkKey;
		this.landscape = landscape;
		this.portrait = portrait;
	}

	boolean supportsLandscape() {
		return landscape;
	}

	boolean supportsPortrait() {
		return portrait;
	}
}
