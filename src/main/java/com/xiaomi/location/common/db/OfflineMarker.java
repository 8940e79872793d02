/*
 * Declares OfflineMarker, an empty public class with no fields or methods of its own.
 */
package com.xiaomi.location.common.db;

public class OfflineMarker {
}
