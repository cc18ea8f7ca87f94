/*
 * Wraps a numeric dotted version string and orders versions part by part, so that equality,
 * hashing and sorting agree when versions differ only by leading zeros or trailing zero parts.
 */
package com.brivirel.appmessages.connection;

public class Version implements Comparable {
	private String version;

	@Override
	public int compareTo(Object o) {
		// Casts the argument, so comparing with anything but a Version throws ClassCastException.
		return this.compareVersions((Version) o);
	}

	public Version(String version) {
		if (version == null)
			throw new IllegalArgumentException("Version can not be null");
		// Accepts only digits separated by single dots, such as 1 or 2.10.3; empty strings and
		// leading or trailing dots are rejected.
		if (!version.matches("[0-9]+(\\.[0-9]+)*"))
			throw new IllegalArgumentException("Invalid version format");
		this.version = version;
	}

	public final String getVersion() {
		return version;
	}

	// Compare dotted versions part by part; missing parts count as zero
	public int compareVersions(Version version) {
		int comparisonResult = 0;

		if (version != null) {
			String version1 = this.getVersion();
			String version2 = version.getVersion();

			String[] version1Array = version1.split("\\.");
			String[] version2Array = version2.split("\\.");

			int version1Length = version1Array.length;
			int version2Length = version2Array.length;

			int maxLength = Math.max(version1Length, version2Length);
			for (int i = 0; i < maxLength; i++) {
				int v1 = (i < version1Length) ? Integer.parseInt(version1Array[i]) : 0;
				int v2 = (i < version2Length) ? Integer.parseInt(version2Array[i]) : 0;
				if (v1 < v2) {
					comparisonResult = -1;
					break;
				} else if (v1 > v2) {
					comparisonResult = 1;
					break;
				}
			}
		} else {
			// Any version ranks above null.
			comparisonResult = 1;
		}
		return comparisonResult;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (this == o) {
		} else if (o == null) {
			result = false;
		} else if (getClass() != o.getClass()) {
			// Exact class match, so a subclass instance never equals a plain Version.
			result = false;
		} else if (compareVersions((Version) o) != 0) {
			result = false;
		}

		return result;
	}

	// Equal versions hash alike: leading zeros of a part and trailing zero parts are dropped
	@Override
	public int hashCode() {
		return version.replaceAll("(^|\\.)0+(?=[0-9])", "$1").replaceAll("(\\.0)+$", "").hashCode();
	}
}
