/*
 * Enumerates Wi-Fi standards by short code. validateStandard returns a known code unchanged and
 * maps any other value, such as 2 or 3, to 0.
 */
package com.autonavi.wifi.common;

/**
 * 射频类型
 * 
 * 
 */
public enum WifiStandard {

	WIFI_STANDARD_UNKNOWN((short) 0), // 未知
	WIFI_STANDARD_LEGACY((short) 1), // a/b/g
	WIFI_STANDARD_11N((short) 4), // 0x4
	WIFI_STANDARD_11AC((short) 5), // 0x5
	WIFI_STANDARD_11AX((short) 6), // 0x6
	WIFI_STANDARD_11AD((short) 7), // 0x7
	// Wi-Fi 7
	WIFI_STANDARD_11BE((short) 8);//0x8

	final short code;


	private WifiStandard(short mCode) {
		this.code = mCode;
	}

	public static short validateStandard(short standard) {
		for (WifiStandard s : WifiStandard.values()) {
			if (standard == s.code) {
				return standard;
			}
		}
		return WIFI_STANDARD_UNKNOWN.code;
	}

}
