/*
 * Holds the protocol version a message came from and the outcome of encoding or decoding it;
 * subclasses and setters can change both. A new message starts as UNKNOWN with SUCCESS, so a
 * message no code has marked reads as successful.
 */
package com.autonavi.wifi.base;

import com.autonavi.wifi.version.ReleaseVersion;
import com.autonavi.wifi.version.ResultStatus;

/**
 * A message on the wire (request envelope or raw response) with its protocol version and status.
 */
public class BaseMessage {
    protected ReleaseVersion source = ReleaseVersion.UNKNOWN;
    protected ResultStatus resultStatus = ResultStatus.SUCCESS;

    public ReleaseVersion getSource() {
        return source;
    }

    public void setSource(ReleaseVersion source) {
        this.source = source;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }
}
