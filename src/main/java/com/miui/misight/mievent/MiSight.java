/*
 * MiSight turns events into a single text command and hands its UTF-8 bytes to a native library
 * loaded when the class initializes. constructEvent builds a MiEvent from alternating key and
 * value arguments, addParam picks the typed add method by runtime class, and sendEvent serializes
 * the result.
 */
package com.miui.misight.mievent;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class MiSight {
    private static final String TAG = "MiSightSdk" + MiSight.class.getSimpleName() + ":";

    public static void sendEvent(MiEvent e) {
        Log.d(TAG, " sendEvent id=" + e.getEventId());
        // Time is whole seconds, so 5,250 ms gives "-t 5"; with id 7 and one int param the text
        // reads "EventId 7 -t 5 -paraList {"a":1}".
        String cmd = "EventId " + e.getEventId() + " -t " + System.currentTimeMillis() / 1000 + " -paraList " + e.toJsonString();
        nativeSendEvent(cmd.getBytes(StandardCharsets.UTF_8));
    }

    public static MiEvent constructEvent(int eventId, Object... paramList) {
        Log.d(TAG, " constructEvent id=" + eventId);
        MiEvent e = new MiEvent(eventId);
        // Arguments must alternate key and value: an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < paramList.length; i += 2) {
            addParam(e, (String) paramList[i], paramList[i + 1]);
        }
        return e;
    }

    /**
     * Values of any unlisted type, such as Double or null, match no branch and are silently
     * dropped.
     */
    private static void addParam(MiEvent e, String paramId, Object value) {
        if (value instanceof Short) e.addShort(paramId, (short) value);
        else if (value instanceof Integer) e.addInt(paramId, (int) value);
        else if (value instanceof Long) e.addLong(paramId, (long) value);
        else if (value instanceof Float) e.addFloat(paramId, (float) value);
        else if (value instanceof Boolean) e.addBoolean(paramId, (boolean) value);
        else if (value instanceof String) e.addString(paramId, (String) value);
        else if (value instanceof String[]) e.addStringArray(paramId, (String[]) value);
        else if (value instanceof int[]) e.addIntArray(paramId, (int[]) value);
        else if (value instanceof short[]) e.addShortArray(paramId, (short[]) value);
        else if (value instanceof long[]) e.addLongArray(paramId, (long[]) value);
        else if (value instanceof float[]) e.addFloatArray(paramId, (float[]) value);
        else if (value instanceof boolean[]) e.addBooleanArray(paramId, (boolean[]) value);
        else if (value instanceof MiEvent) e.addEvent(paramId, (MiEvent) value);
        else if (value instanceof MiEvent[]) e.addEventArray(paramId, (MiEvent[]) value);
    }

    private static native int nativeSendEvent(byte[] ev);

    static {
        // Runs during class initialization, so a missing library fails on first use of MiSight
        // rather than at sendEvent.
        System.loadLibrary("mievent");
    }
}
