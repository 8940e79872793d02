/*
 * Lists known release versions, each with its string form and a float parsed from that string at
 * construction; toString returns the string. fromString maps an input to the first version whose
 * string is a prefix of it. Otherwise it returns the single INVALID constant after overwriting its
 * name and number, so that constant shows the latest unmatched input to every holder.
 */
package com.autonavi.wifi.version;

public enum ReleaseVersion {

	UNKNOWN("-1"), INVALID("0.0"), V10("1.0"), V20("2.0"), V30("3.0"), V40("4.0"), V41("4.1"), V42("4.2"), V43("4.3"), V44("4.4"), V45(
			"4.5"), V46("4.6"), V47("4.7"), V48("4.8"), V49("4.9"), V50("5.0"), V51("5.1"), V52("5.2"), V53(
			"5.3"), V54(
			"5.4"
	), V55("5.5"), V56("5.6")
	;

	private String versionName = null;
	private float versionNumber = 0.0f;

	private ReleaseVersion(String value) {
		this.versionName = value;
		// UNKNOWN parses to -1.0 and INVALID to 0.0.
		this.versionNumber = Float.parseFloat(versionName);
	}

	public String toString() {
		return this.versionName;
	}

	public float getFloatValue() {
		return versionNumber;
	}

	public static ReleaseVersion fromString(String versionName) {
		// Because matching is by prefix, "4.10" and "4.1.3" both resolve to V41, and "1.0.5"
		// resolves to V10.
		if (versionName == null)
			return UNKNOWN;
		if (versionName.startsWith(ReleaseVersion.V10.toString()))
			return V10;
		else if (versionName.startsWith(ReleaseVersion.V20.toString()))
			return V20;
		else if (versionName.startsWith(ReleaseVersion.V30.toString()))
			return V30;
		else if (versionName.startsWith(ReleaseVersion.V40.toString()))
			return V40;
		else if (versionName.startsWith(ReleaseVersion.V41.toString()))
			return V41;
		else if (versionName.startsWith(ReleaseVersion.V42.toString()))
			return V42;
		else if (versionName.startsWith(ReleaseVersion.V43.toString()))
			return V43;
		else if (versionName.startsWith(ReleaseVersion.V44.toString()))
			return V44;
		else if (versionName.startsWith(ReleaseVersion.V45.toString()))
			return V45;
		else if (versionName.startsWith(ReleaseVersion.V46.toString()))
			return V46;
		else if (versionName.startsWith(ReleaseVersion.V47.toString()))
			return V47;
		else if (versionName.startsWith(ReleaseVersion.V48.toString()))
			return V48;
		else if (versionName.startsWith(ReleaseVersion.V49.toString()))
			return V49;
		else if (versionName.startsWith(ReleaseVersion.V50.toString()))
			return V50;
		else if (versionName.startsWith(ReleaseVersion.V51.toString()))
			return V51;
		else if (versionName.startsWith(ReleaseVersion.V52.toString()))
			return V52;
		else if (versionName.startsWith(ReleaseVersion.V53.toString()))
			return V53;
		else if (versionName.startsWith(ReleaseVersion.V54.toString()))
			return V54;
		else if (versionName.startsWith(ReleaseVersion.V55.toString()))
			return V55;
		else if (versionName.startsWith(ReleaseVersion.V56.toString()))
			return V56;
		
		else {
			// Inputs such as "6.0", "-1" or "0.0" reach this branch. "6.0" leaves INVALID printing
			// "6.0" with value 6.0, while "abc" changes the name but keeps whatever number was
			// stored before.
			ReleaseVersion invalid = ReleaseVersion.INVALID;
			invalid.versionName = versionName;
			try {
				invalid.versionNumber = Float.parseFloat(versionName);
			} catch (Exception e) {

			}
			return invalid;
		}
	}
}
