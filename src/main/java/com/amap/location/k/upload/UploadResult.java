/*
 * Outcome of one upload as read by handleResult: code 1 means success, 0 failure, and -1 a
 * deferral that waits delayMillis, capped at one hour.
 */
package com.amap.location.k.upload;

public class UploadResult {

    // 上传成功
    public static final UploadResult PROCEED = new UploadResult(1, 0, 0);
    // 遇到问题，下次再试
    public static final UploadResult DEFER = new UploadResult(0, 0, 0);

    public final int code;
    // 限制上传时的延时（毫秒）
    public final long delayMillis;

    public final long intervalMillis;

    public UploadResult(int code, long delayMillis, long intervalMillis) {
        this.code = code;
        this.delayMillis = delayMillis;
        this.intervalMillis = intervalMillis;
    }

}
