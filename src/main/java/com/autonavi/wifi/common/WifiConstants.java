/*
 * Holds boxed Integer bounds 0 and 65535; the DEFAULT pair refers to the same objects.
 */
package com.autonavi.wifi.common;

public class WifiConstants {

	/**
	 * 上、下限限制
	 */
	public static final Integer MAX_VALUE = 65535;
	public static final Integer MIN_VALUE = 0;
	public static final Integer DEFAULT_MAX = MAX_VALUE;
	public static final Integer DEFAULT_MIN = MIN_VALUE;

	
}
