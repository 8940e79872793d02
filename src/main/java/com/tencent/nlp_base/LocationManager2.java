/*
 * Process-wide entry point for location updates. The first getInstance must run on a thread that
 * has a Looper, and it builds one LocationManagerImpl from the current AppContext.
 * requestLocationUpdates and removeLocationUpdates forward to that engine one at a time under a
 * private lock. release unregisters the engine from EventBus and clears the singleton, so a later
 * getInstance starts fresh.
 */
package com.tencent.nlp_base;

import android.os.Looper;

import com.tencent.nlp_base.event.EventBus;
import com.tencent.nlp_base.location.LocationRequest2;
import com.tencent.nlp_base.location.core.LocationManagerImpl;
import com.tencent.nlp_base.location.provider.LocationCallback;
import com.tencent.nlp_base.log.LogFacade;

public final class LocationManager2 {
	private static LocationManager2 instance = null;
	/**
	 * Zero-length array used only as a monitor, so that request and remove calls on core never
	 * overlap.
	 */
	private final byte[] lock;
	private final AppContext settings;
	public final LocationManagerImpl core;

	private LocationManager2() {
		this.lock = new byte[0];
		this.settings = AppContext.getInstance();
		this.core = new LocationManagerImpl(this.settings);
	}

	public static synchronized LocationManager2 getInstance() {
		if(instance == null) {
			// The Looper check runs only while the instance is being built; once it exists, any
			// thread gets it back.
			if (Looper.myLooper() == null) {
				throw new IllegalArgumentException("getInstance must be use in Thread with looper. Please call Looper.prapare() in your thread");
			}
			instance = new LocationManager2();
		}
		return instance;
	}

	/**
	 * Arguments are checked in the order request, listener, looper; the first null is logged and
	 * thrown as IllegalArgumentException before core is touched.
	 */
	public final void requestLocationUpdates(LocationRequest2 request, LocationCallback listener, Looper looper) {
		if (request == null) {
			LogFacade.warn("TencentNLP", "TencentLocationManager -> requestLocationUpdatesLocked -> request is null", false);
			throw new IllegalArgumentException("TencentLocationManager -> requestLocationUpdatesLocked : request is null");
		} else if(listener == null) {
			LogFacade.warn("TencentNLP", "TencentLocationManager -> requestLocationUpdatesLocked -> listener is null", false);
			throw new IllegalArgumentException("TencentLocationManager -> requestLocationUpdatesLocked : listener is null");
		} else if(looper == null) {
			LogFacade.warn("TencentNLP", "TencentLocationManager -> requestLocationUpdatesLocked -> looper is null", false);
			throw new IllegalArgumentException("TencentLocationManager -> requestLocationUpdatesLocked : looper is null");
		} else {
			synchronized(this.lock) {
				this.core.requestLocationUpdates(request, listener, looper);
			}

		}
	}

	public final void removeLocationUpdates() {
		synchronized(this.lock) {
			this.core.removeUpdates();
		}
	}

	/**
	 * Drops the instance and takes its engine off the event bus, so that the next getInstance
	 * builds both for the AppContext then current.
	 */
	static synchronized void release() {
		if (instance != null) {
			EventBus.getInstance().unregister(instance.core);
			instance = null;
		}
	}
}
