package com.autonavi.loc.network.core.common.codec;

/**
 * Marker for the decoded side of a protocol message.
 */
public interface ResponseInterface {
}
