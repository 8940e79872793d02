/*
 * Keeps only the data-collection side: the constructor starts the collection thread held by
 * AppContext and a TencentDataCollector, after setting the caller's version header. The location
 * methods only log; requestSingleLocationUpdate returns 8 and getLastKnownLocation returns null.
 * destroy stops the collector, clears its handler's messages, stops the location thread and resets
 * AppContext.
 */
package com.tencent.geolocation.nlp;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.tencent.wifi.base.android.util.HandlerUtils;
import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.TencentDataCollector;
import com.tencent.nlp_base.log.LogFacade;

public final class UntriggerLocationManager extends NlpManagerBase {

	private final TencentDataCollector nlpHelper;

	/**
	 * 服务上下文线程。
	 */
	private final HandlerThread handlerThread;

	private final Handler handler;

	private final AppContext nlpService;

	/**
	 * 构造方法。
	 * 
	 * @param context
	 *            App Context
	 */
	public UntriggerLocationManager(final AppContext context, final String versionHeader) {

		nlpService = context;

		nlpService.initLogging();

		// helper服务线程
		handlerThread = nlpService.getCollectionThread();
		// Starts the thread only if it has no looper yet, because starting it twice would throw.
		if (handlerThread.getLooper() == null) {

			handlerThread.start();
		}

		// extraVersion is a static field, set before the collector is constructed and started.
		TencentDataCollector.extraVersion = versionHeader;
		// 启动定位辅助工具
		nlpHelper = new TencentDataCollector(nlpService);
		handler = new Handler(handlerThread.getLooper());
		nlpHelper.start(handler);

	}

	@Override
	public final void requestLocationUpdates(final LocationRequest request,
			final LocationListener listener) {

		LogFacade.infoWithCode(
				"TencentNLPManagerUntriggerImpl", "requestLocationUpdates",
				161, false);
	}

	@Override
	public final int requestSingleLocationUpdate(final Location location,
			final float timeout) {

		LogFacade.infoWithCode(
				"TencentNLPManagerUntriggerImpl", "requestSingleLocationUpdates",
				161, false);

		// Returns the fixed code 8 and writes nothing into the caller's Location.
		return 8;
	}

	@Override
	public final void removeLocationUpdates() {

		LogFacade.infoWithCode("TencentNLPManagerUntriggerImpl",
				"removeUpdates", 161, false);
	}

	@Override
	public final Location getLastKnownLocation() {

		LogFacade.infoWithCode("TencentNLPManagerUntriggerImpl",
				"getLastKnownLocation", 161, false);
		return null;
	}

	@Override
	public final void destroy() {

		LogFacade.infoWithCode("TencentNLPManagerUntriggerImpl", "release",
				161, false);

		// The same teardown order as the trigger manager, with no executor or update registration
		// to release.
		if (nlpHelper != null) {
			nlpHelper.stop();
		}

		if (handler != null) {

			try {
				HandlerUtils.removeAll(handler);
				nlpService.stopLocationThread();
			} catch (Throwable e) {
				LogFacade.error("TencentNLPManagerUntriggerImpl",
						Log.getStackTraceString(e));
			}
		}

		// The thread pool is released before logs are flushed and AppContext is reset.
		nlpService.releaseThreadPool();

		AppContext.flushLogs();
		AppContext.reset();
	}

	@Override
	public final String getVersion() {

		String version = nlpService.getVersion();
		LogFacade.infoWithCode("TencentNLPManagerUntriggerImpl",
				"getVersion," + version, 161, false);
		return version;
	}

}
