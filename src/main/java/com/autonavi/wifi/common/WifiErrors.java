package com.autonavi.wifi.common;

/**
 * Wi-Fi 错误
 * 
 */
public class WifiErrors {


	/**
	 * Wi-Fi 异常
	 * 
	 */
	public static class WifiException extends RuntimeException {
		
	}
	
}
