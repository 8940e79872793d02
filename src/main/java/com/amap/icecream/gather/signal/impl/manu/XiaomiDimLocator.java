/*
 * Tracks a location state reported by a system content provider. A static initializer decides
 * support from an integer system property; requestLocationState calls the provider with a Binder
 * callback; the callback stores an enabled flag and an accuracy in static fields that isDimEnabled
 * and getDimAccuracy read. Until the provider calls back, the getters return the defaults false
 * and 10000, and when the device is unsupported every public method short-circuits to those
 * defaults.
 */
package com.amap.icecream.gather.signal.impl.manu;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;

import java.lang.reflect.Method;

public class XiaomiDimLocator {
    private static final boolean supported;

    private static boolean dimEnabled = false;
    private static double dimAccuracy = 10000;

    private static ContentResolver contentResolver;
    private static Bundle extras;
    private static final Uri uri = Uri.parse("content://com.lbe.security.miui.autostartmgr");

    static {
        // Reads the property through reflection on the hidden android.os.SystemProperties class
        // with a default of 0; any failure also yields 0, which leaves support off.
        int version;
        try {
            Class<?> sysProperties = Class.forName("android.os.SystemProperties");
            Method getInt = sysProperties.getDeclaredMethod("getInt", String.class, int.class);
            version = (Integer)getInt.invoke(sysProperties, "ro.miui.ui.version.code", 0);
        } catch (Exception e) {
            version = 0;
            Logger.reportError(e);
        }

        // Support needs a property value of at least 11; 0 from a missing property or a failed
        // lookup is below it.
        supported = version >= 11;
    }

    public static boolean isSupported() {
        return supported;
    }

    private static IMessenger messenger;
    static {
        messenger = new IMessenger.Stub() {
            @Override
            public void onMessage(Message message) {
                // arg1 equal to 1 enables the flag and any other value disables it; a bundle
                // without "key_accuracy" stores -1.
                dimEnabled = message.arg1 == 1;
                dimAccuracy = message.getData().getInt("key_accuracy", -1);
            }
        };
    }

    public static void requestLocationState() {
        if (!isSupported()) {
            return;
        }

        if (contentResolver == null) {
            contentResolver = ((Context) AppHub.getContext()).getContentResolver();
        }

        // The bundle is built once with the callback binder under "callback", so every request
        // hands the provider the same callback object.
        if (extras == null) {
            extras = new Bundle();
            extras.putBinder("callback", messenger.asBinder());
        }

        try {
            // Any exception from the provider call is logged at debug level and leaves the stored
            // state unchanged.
            contentResolver.call(uri, "queryLocationState", null, extras);
        } catch (Exception e) {
            Logger.debugThrowable("XiaomiDimLocator", e);
        }
    }

    public static boolean isDimEnabled() {
        if (!isSupported()) {
            return false;
        }

        return dimEnabled;
    }

    public static float getDimAccuracy() {
        if (!isSupported()) {
            return 10000;
        }

        return (float)dimAccuracy;
    }

    /**
     * Hand-written counterpart of an AIDL interface using the IMessenger descriptor, so the remote
     * side can deliver a Message into this process through the Binder.
     */
    private interface IMessenger extends IInterface {
        void onMessage(Message paramMessage);

        static abstract class Stub extends Binder implements IMessenger {
            public Stub() {
                attachInterface(this, "com.android.internal.app.IMessenger");
            }

            public IBinder asBinder() {
                return this;
            }

            /**
             * INTERFACE_TRANSACTION answers with the descriptor; code 1 checks the interface
             * token, then reads an int flag where nonzero means a Message parcel follows; other
             * codes go to Binder's default handling.
             */
            public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
                switch (code) {
                    case INTERFACE_TRANSACTION:
                        reply.writeString("com.android.internal.app.IMessenger");
                        return true;
                    case 1: // onMessage
                        data.enforceInterface("com.android.internal.app.IMessenger");
                        Message message;
                        if (data.readInt() != 0) {
                            message = (Message)Message.CREATOR.createFromParcel(data);
                        } else {
                            message = null;
                        }
                        onMessage(message);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flag);
                }
            }
        }
    }
}
