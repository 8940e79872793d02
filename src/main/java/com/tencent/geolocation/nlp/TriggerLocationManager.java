/*
 * Serves location requests through the base library's LocationManager2. The constructor starts the
 * location and collection threads held by AppContext, creates a single-thread executor and starts
 * the TencentDataCollector. requestLocationUpdates registers a callback on the location thread's
 * looper; the callback turns each LocationFix into an Android Location, adds the error code, the
 * reason and a provider tag, then passes it to the caller's listener. requestSingleLocationUpdate
 * blocks on the executor with a timeout, but while the static updating flag is set it copies the
 * last known location instead. destroy removes updates, shuts down the executor and threads, and
 * resets AppContext.
 */
package com.tencent.geolocation.nlp;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.wifi.base.android.util.HandlerUtils;
import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.TencentDataCollector;
import com.tencent.nlp_base.LocationManager2;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.status.Modes;
import com.tencent.nlp_base.util.Counter;
import com.tencent.nlp_base.util.TimeCorrector;
import com.tencent.nlp_base.location.core.LocationManagerImpl;
import com.tencent.nlp_base.location.json.LocationResult;
import com.tencent.nlp_base.location.provider.LocationCallback;
import com.tencent.nlp_base.location.provider.LocationFix;
import com.tencent.nlp_base.location.LocationRequest2;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 触发模式定位实现。 <br>
 *
 */
public final class TriggerLocationManager extends NlpManagerBase {
	/**
	 * 单次定位同步调用线程（SingleLocationService）。
	 */
	private final ExecutorService executor;

	/**
	 * 定位辅助工具。
	 */
	private final TencentDataCollector nlpHelper;

	/**
	 * 主定位功能线程（LocationService）。
	 */
	final HandlerThread locationThread;

	/**
	 * 定位服务上下文。
	 */
	private AppContext nlpService;

	/**
	 * 服务上下文线程。
	 */
	private final HandlerThread serviceThread;

	/**
	 * Handler on the collection thread's looper; the collector runs on it, and destroy clears its
	 * pending messages.
	 */
	private final Handler handler;

	/**
	 * 定位请求参数。
	 */
	final LocationRequest2 locationRequest;

	/**
	 * 定位管理器。
	 */
	final LocationManager2 nlpManager;

	/**
	 * 是否正在更新位置。
	 */
	static boolean updating = false;

	/**
	 * 定位回调接口。
	 */
	LocationCallback updateListener;

	/**
	 * 构造方法。
	 * 
	 * @param context
	 *            App Context
	 */
	public TriggerLocationManager(final AppContext context) {

		this.nlpService = context;
		// Logging is set up first because every later step logs.
		nlpService.initLogging();

		// The location thread is kept in AppContext, so one instance is reused across managers; a
		// new one is made only when destroy has cleared the field.
		if (nlpService.locationThread == null) {
			nlpService.locationThread = new HandlerThread("LocationService");
		}

		// 主定位功能线程
		locationThread = nlpService.locationThread;
		// HandlerThread.getLooper returns null until the thread is alive, so this starts it only
		// once; starting a HandlerThread twice would throw.
		if (locationThread.getLooper() == null) {

			locationThread.start();
		}

		// helper服务线程
		serviceThread = nlpService.getCollectionThread();
		// Same guard for the collection thread that AppContext provides.
		if (serviceThread.getLooper() == null) {

			serviceThread.start();
		}

		// 定位管理器
		nlpManager = LocationManager2.getInstance();
		// 定位请求参数
		locationRequest = LocationRequest2.create();

		// SingleLocationService同步调用线程
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

			@Override
			public final Thread newThread(final Runnable r) {

				return new Thread(r, "SingleLocationService");
			}
		});

		// 启动定位辅助工具
		nlpHelper = new TencentDataCollector(nlpService);
		// getLooper blocks until the collection thread has prepared its looper, so the handler is
		// bound to a running thread.
		handler = new Handler(serviceThread.getLooper());
		nlpHelper.start(handler);
	}

	@Override
	public final void requestLocationUpdates(final LocationRequest request,
			final LocationListener listener) {

		LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
				"RequestLocationUpdates", 161, false);

		if (request == null) {

			LogFacade.error("TencentNLPManagerTriggerImpl",
					"locRequest is null");
			throw new IllegalArgumentException("invalid location request");
		}

		if (listener == null) {

			LogFacade.error("TencentNLPManagerTriggerImpl",
					"locListener is null");
			throw new IllegalArgumentException(
					"invalid location listener:");
		}

		// Set before registering, so a concurrent requestSingleLocationUpdate returns the last
		// known location instead of starting a request of its own.
		updating = true;
		// 定位间隔不小于1000毫秒
		long interval = request.getInterval();
		// The interval has a floor of 1000 ms: 500 becomes 1000, 1000 stays 1000, 3000 stays 3000.
		if (interval <= 1000L) {
			locationRequest.interval = 1000L;
		} else {
			locationRequest.interval = interval;
		}
		// Counts callbacks for this request only; a new request gets a fresh counter.
		final Counter counter = new Counter();

		updateListener = new LocationCallback() {

			@Override
			public final void onLocationResult(LocationFix fix, int error,
					String reason) {

				// Integer.MAX_VALUE means no limit. With numUpdates 3, callbacks 1 to 3 are
				// delivered; the fourth raises count to 4, which removes updates and clears
				// updating without calling the listener.
				if (request.getNumUpdates() != Integer.MAX_VALUE) {

					counter.count++;
					if (counter.count > request.getNumUpdates()) {

						LogFacade.infoWithCode(
								"TencentNLPManagerTriggerImpl",
								"requestLocationUpdates,removeUpdates",
								-1, false);
						nlpManager.removeLocationUpdates();
						updating = false;
						return;
					}
				}

				Location location = null;
				// On success the fix is converted as is; otherwise the fix is still used if
				// present, or an empty "network" Location is made, and its time is replaced by the
				// corrected clock.
				if (error == 0 && fix != null) {

					// 封装Location实例
					location = toLocation(fix);

					LogFacade
							.infoWithCode("TencentNLPManagerTriggerImpl",
									"listener.onLocationChanged", -1,
									false);
				} else {

					if (fix != null) {
						location = toLocation(fix);
					} else {
						location = new Location("network");
					}
					location
							.setTime(TimeCorrector.getCorrectedTime());
					LogFacade.error("TencentNLPManagerTriggerImpl",
							"requestLocationUpdates,onLocationChanged error:"
									+ error + "reason:" + reason);
				}

				// The listener always gets error_code and error_reason in the extras, either added
				// to the existing bundle or to a new one.
				Bundle bundle = location.getExtras();
				if (bundle != null) {
					bundle.putInt("error_code", error);
					bundle.putString("error_reason", reason);
				} else {
					bundle = new Bundle();
					bundle.putInt("error_code", error);
					bundle.putString("error_reason", reason);
					location.setExtras(bundle);
				}

				// Tagged last, so the provider key reflects the final accuracy.
				applyProviderTag(location);
				listener.onLocationChanged(location);
			}
		};

		// Callbacks run on the location thread, not on the caller's thread.
		nlpManager.requestLocationUpdates(locationRequest, updateListener,
				locationThread.getLooper());
	}

	/**
	 * Infers the source from accuracy alone: 0 gives "none", 120 or more gives "cell" (150 gives
	 * "cell"), anything else gives "wifi" (50 gives "wifi").
	 */
	static void applyProviderTag(Location location) {

		Bundle bundle = location.getExtras();

		// 按精度推断定位来源
		double accuracy = location.getAccuracy();
		String type;
		if (accuracy == 0) {
			type = "none";
		} else {
			if (accuracy >= 120) {
				type = "cell";
			} else {
				type = "wifi";
			}
		}

		if (bundle != null) {
			bundle.putString("provider", type);
		} else {
			bundle = new Bundle();
			bundle.putString("provider", type);
			location.setExtras(bundle);
		}
	}

	/**
	 * Synchronized, so single requests run one at a time against the shared updateListener and
	 * locationRequest.
	 */
	@SuppressLint("NewApi")
	@Override
	public final synchronized int requestSingleLocationUpdate(
			final Location location, final float timeout) {

		LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
				"requestSingleLocationUpdates timeout is: " + timeout,
				-1, false);
		if (location == null) {
			throw new NullPointerException("param location can not be null");
		}

		float inputTime = timeout;

		// Timeouts under 5 seconds are raised to 5; 2.5 becomes 5.0.
		if (inputTime < 5.0F) {

			LogFacade.debug("TencentNLPManagerTriggerImpl",
					"request location updates timeout is: " + inputTime);
			inputTime = 5.0F;
		}

		// A one-shot request is made only when continuous updates are not running.
		if (!updating) {
			// 构造倒计数锁并和当前主线程同步并声明局部变量返回值。
			final CountDownLatch latch = new CountDownLatch(1);
			// Counter carries the callback's error code back to this thread as the return value.
			final Counter counter = new Counter();

			updateListener = new LocationCallback() {

				@Override
				@SuppressLint("NewApi")
				public final void onLocationResult(LocationFix fix,
						int error, String reason) {

					LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
							"requestSingleLocationUpdates onLocationChanged",
							-1, false);
					/**
					 * 记录错误码作为返回值。
					 */
					counter.count = error;

					// Copies the converted fix into the caller's object and tags it before
					// counting down, so the result is complete when the waiting task finishes.
					location.set(toLocation(fix));
					applyProviderTag(location);
					latch.countDown();
				}
			};

			// Runs on the executor thread: it registers the request and blocks until the first
			// callback releases the latch.
			Callable<Void> c = new Callable<Void>() {

				@Override
				public final Void call() throws InterruptedException {

					/**
					 * 发起定位请求并等待回调。
					 */
					nlpManager.requestLocationUpdates(locationRequest,
							updateListener, locationThread.getLooper());
					latch.await();
					return null;
				}
			};

			Future<Void> future = executor.submit(c);
			try {

				// The cast truncates before multiplying, so a timeout of 5.7 waits 5000 ms.
				future.get((long) inputTime * 1000, TimeUnit.MILLISECONDS);
				// The error code written by the callback becomes the result; 0 means success.
				int result = counter.count;
				LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
						"requestSingleLocationUpdates result:" + result,
						161, false);
				return result;
			} catch (final TimeoutException e) {
			} catch (final Throwable e) {
				// Any failure other than a timeout is logged and returns 7.
				LogFacade.errorWithThrowable("TencentNLPManagerTriggerImpl",
						"requestSingleLocationUpdates exception", e);
				return 7;
			} finally {

				LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
						"requestSingleLocationUpdates finally", -1, false);
				// Runs on every path: cancelling interrupts the latch wait if it is still pending,
				// and removing updates stops further callbacks for this one-shot request.
				future.cancel(true);
				nlpManager.removeLocationUpdates();
			}

			// Reached only when the wait timed out.
			return 6;
		} else {
			LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
					"location update is running,so return the last location",
					-1, false);
			// Each getLastKnownLocation call builds a new Location; the error code comes from its
			// extras, or 0 when it has none.
			location.set(getLastKnownLocation());
			Bundle bundle = getLastKnownLocation().getExtras();
			applyProviderTag(location);

			if (bundle != null) {

				return bundle.getInt("error_code");
			} else {

				return 0;
			}
		}
	}

	/**
	 * 转换Location实例。
	 * 
	 * @param fix
	 *            LocationFix实例。
	 * @return Location实例。
	 */
	static Location toLocation(final LocationFix fix) {

		// Copies latitude, longitude, accuracy, extras and time from the fix; the elapsed-realtime
		// stamp is the current clock, not the fix's.
		Location location = new Location("network");
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		location.setAccuracy(fix.getAccuracy());

		Bundle extras = fix.getExtras();
		location.setExtras(extras);
		location.setTime(fix.getTime());
		// setElapsedRealtimeNanos exists from API 17; NoSuchMethodError is swallowed so the
		// Location is still returned without it.
		if (Build.VERSION.SDK_INT >= 17) {

			try {
				location.setElapsedRealtimeNanos(SystemClock
						.elapsedRealtimeNanos());
			} catch (final NoSuchMethodError e) {

			}
		}

		return location;
	}

	@Override
	public final synchronized void removeLocationUpdates() {

		LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
				"RemoveLocationUpdates", 161, false);
		nlpManager.removeLocationUpdates();
		// Clearing the flag lets single requests start their own request again.
		updating = false;
	}

	@SuppressLint("NewApi")
	@Override
	public final Location getLastKnownLocation() {

		LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
				"getLastKnownLocation", 161, false);
		Location ret = new Location("network");
		try {

			// A nonzero core error, a null cached result or an exception all give an empty
			// "network" Location with no coordinates.
			int core_ret = nlpManager.core.lastError;
			final LocationResult loc;
			if (core_ret == 0) {
				// The static cached LocationResult is passed to toLocation as a LocationFix.
				loc = LocationManagerImpl.lastLocation;
			} else {
				loc = null;
			}

			if (loc != null) {
				ret = toLocation(loc);
			}
		} catch (final Exception e) {

			LogFacade.error("TencentNLPManagerTriggerImpl",
					e.toString());
			return ret;
		}

		return ret;
	}

	// 获取版本信息
	@Override
	public final String getVersion() {

		String versionName = nlpService.getVersion();
		LogFacade.infoWithCode("TencentNLPManagerTriggerImpl",
				"getVersion," + versionName, 161, false);
		return versionName;
	}

	@Override
	public final void destroy() {

		LogFacade.infoWithCode("TencentNLPManagerTriggerImpl", "release",
				161, false);

		// Updates are removed and the flag cleared before the threads they use are stopped.
		if (nlpManager != null) {
			nlpManager.removeLocationUpdates();
		}

		updating = false;

		if (executor != null) {

			executor.shutdown();
		}

		// The location thread is quit only when the app type is not SECOND; setting the field to
		// null makes the next constructor create a fresh thread.
		if (nlpService.appConfig.getAppType() != Modes.Mode.SECOND) {
			
			if (nlpService.locationThread != null) {
				nlpService.locationThread.quit();

				nlpService.locationThread = null;
			}
		}

		if (nlpHelper != null) {
			nlpHelper.stop();
		}

		if (handler != null) {

			try {
				// Pending messages are removed before the location thread is stopped.
				HandlerUtils.removeAll(handler);
				nlpService.stopLocationThread();
			} catch (Throwable e) {
				LogFacade.error("TencentNLPManagerTriggerImpl",
						Log.getStackTraceString(e));
			}
		}

		nlpService.releaseThreadPool();

		// Logs are flushed before AppContext is reset.
		AppContext.flushLogs();
		AppContext.reset();
	}
}
