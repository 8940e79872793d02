/*
 * Wraps a ReleaseVersion-to-string map that is null until set; the getter returns the stored map
 * itself.
 */
package com.autonavi.wifi.model;

import com.autonavi.wifi.version.ReleaseVersion;

import java.util.HashMap;

public class VersionMap {
	private HashMap<ReleaseVersion, String> values = null;
	public HashMap<ReleaseVersion, String> getValues() {
		return values;
	}
	public void setValues(HashMap<ReleaseVersion, String> values) {
		this.values = values;
	}
}
