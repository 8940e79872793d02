/*
 * Carries an upload outcome as UploadController reads it: code 1 is success, 0 is failure, and -1
 * is a limit with delayMs before the retry.
 */
package com.amap.location.upload;

public class UploadResult {

	public static final UploadResult SUCCESS = new UploadResult(1, 0, 0);
	public static final UploadResult FAILURE = new UploadResult(0, 0, 0);

	public final int code;
	public final long delayMs;
	public final long extra;

	public UploadResult(int code, long min, long extra) {
		this.code = code;
		this.delayMs = min;
		this.extra = extra;
	}

}
