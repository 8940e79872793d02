/*
 * MiEvent builds a telemetry event as a numeric id plus a JSON object of named parameters, filled
 * through chained add calls that each return the same instance. Every add method writes into one
 * shared params object, so a repeated key replaces its earlier value. JSON errors are logged
 * instead of thrown, so a failed add leaves the event without that key and the chain goes on.
 * toJsonString gives the text that MiSight sends.
 */
package com.miui.misight.mievent;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiEvent {
    /**
     * Holds every parameter added so far; nested events are stored as their own params object, not
     * as MiEvent instances.
     */
    private JSONObject params;
    private int eventId;
    /**
     * Wall-clock milliseconds at construction; it is not part of the JSON that toJsonString
     * returns.
     */
    private long createTime;

    public MiEvent(int eventId) {
        this.params = new JSONObject();
        this.eventId = eventId;
        this.createTime = System.currentTimeMillis();
    }

    public int getEventId() {
        return this.eventId;
    }

    public MiEvent addInt(String id, int value) {
        try {
            this.params.put(id, value);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    public MiEvent addShort(String id, short value) {
        try {
            this.params.put(id, value);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    public MiEvent addLong(String id, long value) {
        try {
            this.params.put(id, value);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    /**
     * The float widens to double for JSONObject.put, which throws JSONException for NaN or
     * infinity; that exception is logged and the key is left unset.
     */
    public MiEvent addFloat(String id, float value) {
        try {
            this.params.put(id, value);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    public MiEvent addBoolean(String id, boolean value) {
        try {
            this.params.put(id, value);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    /**
     * A null value goes through JSONObject.put, which removes any existing mapping for id instead
     * of storing a JSON null.
     */
    public MiEvent addString(String id, String value) {
        try {
            this.params.put(id, value);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    /**
     * Stores a reference to the child's params, so later adds on the child still show in this
     * event; the child's eventId is not written.
     */
    public MiEvent addEvent(String id, MiEvent event) {
        try {
            this.params.put(id, event.params);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    /**
     * A null arr throws NullPointerException at arr.length, which is not caught here because only
     * JSONException is handled.
     */
    public MiEvent addIntArray(String id, int[] arr) {
        try {
            JSONArray a = new JSONArray();
            for (int i = 0; i < arr.length; ++i) {
                a.put(arr[i]);
            }
            this.params.put(id, a);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    public MiEvent addShortArray(String id, short[] arr) {
        try {
            JSONArray a = new JSONArray();
            for (int i = 0; i < arr.length; ++i) {
                a.put(arr[i]);
            }
            this.params.put(id, a);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    public MiEvent addLongArray(String id, long[] arr) {
        try {
            JSONArray a = new JSONArray();
            for (int i = 0; i < arr.length; ++i) {
                a.put(arr[i]);
            }
            this.params.put(id, a);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    public MiEvent addFloatArray(String id, float[] arr) {
        try {
            JSONArray a = new JSONArray();
            for (int i = 0; i < arr.length; ++i) {
                a.put(arr[i]);
            }
            this.params.put(id, a);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    public MiEvent addBooleanArray(String id, boolean[] arr) {
        try {
            JSONArray a = new JSONArray();
            for (int i = 0; i < arr.length; ++i) {
                a.put(arr[i]);
            }
            this.params.put(id, a);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    public MiEvent addStringArray(String id, String[] arr) {
        try {
            JSONArray a = new JSONArray();
            for (int i = 0; i < arr.length; ++i) {
                a.put(arr[i]);
            }
            this.params.put(id, a);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    /**
     * Each element contributes only its params object, so a null element fails with
     * NullPointerException before anything is put under id.
     */
    public MiEvent addEventArray(String id, MiEvent[] arr) {
        try {
            JSONArray a = new JSONArray();
            for (int i = 0; i < arr.length; ++i) {
                a.put(arr[i].params);
            }
            this.params.put(id, a);
        } catch (JSONException ex) {
            this.logError(ex);
        }
        return this;
    }

    /**
     * Logs the method name from the exception's second stack frame, then prints the full trace;
     * the add call's return value is unaffected.
     */
    private void logError(Exception e) {
        Log.e("MiSightSdkMiSight:", e.getStackTrace()[1].getMethodName() + " add param Error.");
        e.printStackTrace();
    }

    public String toJsonString() {
        if (this.params == null) {
            return null;
        }
        return this.params.toString();
    }
}
