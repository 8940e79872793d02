/*
 * Declares no methods, so implementing it adds no behaviour to a class.
 */
package com.amap.location.support.common;

public interface Marker {
}
