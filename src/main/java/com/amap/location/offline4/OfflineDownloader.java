/*
 * Runs offline-data maintenance and downloads on a dedicated worker thread. start() has that
 * thread build a TaskExecutor session around a SessionCallback, blocks until the session exists,
 * then registers a remote-event listener and schedules the table check, frequency fade, download
 * check and cache refresh events. SessionCallback turns each integer event into readiness checks,
 * peak-time deferral, cache work or a call to OfflineScheduler, whose callbacks in turn ask for a
 * download or a delayed retry. The session field is shared across threads: stop() swaps it to null
 * under the write lock, and the paused flag makes the scheduler callbacks do nothing.
 */
package com.amap.location.offline4;

import com.amap.location.offline2.LocationSettings;
import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline3.OfflineLocationCache;
import com.amap.location.offline.history.LocationHistory;
import com.amap.location.offline.util.ConnectionUtils;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskListener;
import com.amap.location.support.util.PeakTimes;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class OfflineDownloader {
	private static final String TAG = "OfflineDownloader";

	// Events handled by SessionCallback
	private static final int DOWNLOAD_CHECK_LOCATIONTABLE_EVENT = 0;
	private static final int DOWNLOAD_CHECK = 1;
	private static final int DOWNLOAD_START_EVENT = 2;
	private static final int DOWNLOAD_REFRESH_CACHE_EVENT = 3;
	private static final int DOWNLOAD_STOP_EVENT = 4;
	private static final int DOWNLOAD_FADE_FREQUENCY_EVENT = 5;
	private static final int DOWNLOAD_RESUME_EVENT = 6;
	private static final int DOWNLOAD_PAUSE_EVENT = 7;

	/**
	 * Compared with getNetworkType(); any other value makes both isNetworkAllowed and
	 * isDataAllowed false, so no download starts.
	 */
	private static final int NETWORK_TYPE_MOBILE = 1;
	private static final int NETWORK_TYPE_WIFI = 2;

	private OfflineConfig config;
	private OfflineScheduler scheduler;
	private LocationSettings settings;
	private TaskExecutor session;
	/**
	 * Only stop() takes the write lock; the read-lock holders check session for null and use it
	 * while stop() cannot clear it in between.
	 */
	private ReentrantReadWriteLock sessionLock = new ReentrantReadWriteLock();
	/**
	 * Monitor on which start() waits until the worker thread has assigned session.
	 */
	private Object waitLock = new Object();
	private boolean paused = false;
	private int[][] peakTimes;
	/**
	 * Count passed to PeakTimes.randomDelay; each randomized delay here is that result plus 10000.
	 */
	private int randomTime;
	/**
	 * Set only when the worker thread starts, so the 10 s guard in the listener applies only to
	 * the first 10 s after start().
	 */
	private long lastSyncTime;

	/**
	 * Reacts only to events whose type equals its own getTimestamp() value of 4. For example, with
	 * lastSyncTime 5000, an event at 12000 is dropped (7000 < 10000), while one at 16000 calls
	 * scheduleAfter(0).
	 */
	private UploadRecord listener = new UploadRecord() {
		@Override
		public void append2(long type, JSONObject data) {
			if (type != getTimestamp()) {
				return;
			}
			// 10秒之内不会重试
			if (AppHub.getClock().elapsedRealtime() - lastSyncTime < 10000L) {
				return;
			}
			scheduleAfter(0L);
		}

		@Override
		public long getTimestamp() {
			return 4L;
		}
	};

	public OfflineDownloader(OfflineConfig config, LocationSettings settings) {
		super();
		this.config = config;
		this.settings = settings;
		this.peakTimes = PeakTimes.loadPeakTimes("offline_peaktime_key");
		this.randomTime = PeakTimes.getCount("offline_randomtime_key");
		// Logged only when a peak-time table was loaded or the random count is non-zero.
		if (this.peakTimes != null || this.randomTime != 0) {
			Logger.verbose(
					TAG,
					"offline peaktime:" + Arrays.deepToString(this.peakTimes)
							+ "," + "random" + this.randomTime);
		}
		// Both callbacks return at once while paused; otherwise onDownload hands
		// DOWNLOAD_START_EVENT to the session and onLimitRequest reschedules the check after the
		// delay it is given.
		scheduler = new OfflineScheduler(this.config, settings,
				new OfflineScheduler.SchedulerCallback() {

					@Override
					public void onDownload() {
						if (paused) {
							return;
						}
						sessionLock.readLock().lock();
						try {
							if (session != null) {
								session.setState(DOWNLOAD_START_EVENT);
								session.hasFlag(DOWNLOAD_START_EVENT);
							}
						} finally {
							sessionLock.readLock().unlock();
						}
					}

					@Override
					public void onLimitRequest(long delay) {
						if (paused) {
							return;
						}
						Logger.verbose(TAG, "request by limit:" + delay);
						scheduleAfter(delay);
					}
				});
	}


	/**
	 * Blocks the caller until the worker thread's onJob has created the session, so pause(),
	 * resume() and stop() see a non-null session once this returns.
	 */
	public void start() {
		AppHub.getTaskManager().newThread(TAG, 10, new TaskListener() {
			@Override
			public void onJob(Job session) {
				// Session is assigned before notify, and the waiter loops on session == null, so a
				// notify that comes before wait() starts is not lost.
				OfflineDownloader.this.session = AppHub.getTaskManager()
						.createHandler(session, new SessionCallback(session));
				synchronized (waitLock) {
					waitLock.notify();
				}
				lastSyncTime = AppHub.getClock().elapsedRealtime();
				sessionLock.readLock().lock();
				try {
					if (OfflineDownloader.this.session != null) {
						// Schedules the table check and the download check each at
						// randomDelay(randomTime) + 10000, the frequency fade at 60000 and the
						// cache refresh at 15000.
						AppHub.getServices().getRemoteEvents().register(listener,
								OfflineDownloader.this.session.getCurrentJob());
						OfflineDownloader.this.session
								.setState(DOWNLOAD_CHECK_LOCATIONTABLE_EVENT);
						OfflineDownloader.this.session.scheduleAt(
								DOWNLOAD_CHECK_LOCATIONTABLE_EVENT,
								PeakTimes.randomDelay(randomTime) + 10000L);
						OfflineDownloader.this.session
								.setState(DOWNLOAD_FADE_FREQUENCY_EVENT);
						OfflineDownloader.this.session.scheduleAt(
								DOWNLOAD_FADE_FREQUENCY_EVENT, 60000L);
						OfflineDownloader.this.session.setState(DOWNLOAD_CHECK);
						OfflineDownloader.this.session.scheduleAt(
								DOWNLOAD_CHECK, PeakTimes.randomDelay(randomTime) + 10000L);
						OfflineDownloader.this.session
								.setState(DOWNLOAD_REFRESH_CACHE_EVENT);
						OfflineDownloader.this.session.scheduleAt(
								DOWNLOAD_REFRESH_CACHE_EVENT, 15000L);
					}

				} finally {
					sessionLock.readLock().unlock();
				}
			}
		}).start();
		// Wait until session no longer null
		synchronized (waitLock) {
			// The loop also covers spurious wakeups; an interrupt is reported and the wait goes on
			// instead of ending.
			while (session == null) {
				try {
					waitLock.wait();
				} catch (InterruptedException e) {
					Logger.reportError(e);
				}
			}
		}
	}

	/**
	 * Keeps the Job given at creation; DOWNLOAD_STOP_EVENT resets this Job, while
	 * DOWNLOAD_RESUME_EVENT reads the outer session field instead.
	 */
	private final class SessionCallback implements EventCallback {
		private Job session;

		public SessionCallback(Job session) {
			this.session = session;
		}

		@Override
		public void onEvent(int event, int arg1, int arg2, Object obj) {
			// Throwable is caught so a failing handler is only logged and never escapes onEvent.
			try {
				switch (event) {
				case DOWNLOAD_CHECK_LOCATIONTABLE_EVENT:
					// Location table
					if (!isReady())
						break;
					LocationHistory.getInstance().checkTable();
					break;
				case DOWNLOAD_CHECK:
					tryDownload();
					break;
				case DOWNLOAD_START_EVENT:
					downloadAtPeak();
					break;
				case DOWNLOAD_REFRESH_CACHE_EVENT:
					if (!isReady())
						break;
					// A full clear needs both the enabled setting and an elapsed interval; the two
					// trims run on every ready refresh, including right after a clear.
					if (settings.isCacheClearEnabled()
							&& ConnectionUtils
									.isCacheClearDue(settings.getCacheClearInterval())) {
						OfflineLocationCache.getInstance().clearAll();
					}
					OfflineLocationCache.getInstance().trimOldEntries();
					OfflineLocationCache.getInstance().trimLowFrequency();
					break;
				case DOWNLOAD_STOP_EVENT:
					AppHub.getServices().getRemoteEvents().unregister(listener);
					if (session != null) {
						session.reset();
					}
					break;
				case DOWNLOAD_FADE_FREQUENCY_EVENT:
					// Fading needs both the due check and readiness; if either fails, nothing
					// changes until the event is scheduled again.
					if (ConnectionUtils.isFrequencyFadeDue() && isReady()) {
						OfflineLocationCache.getInstance().decayFrequencies();
					}
					break;
				case DOWNLOAD_RESUME_EVENT:
					// After stop() the outer session is null, so a resume handled then registers
					// nothing.
					if (OfflineDownloader.this.session != null) {
						AppHub.getServices().getRemoteEvents()
								.register(listener,
										OfflineDownloader.this.session
												.getCurrentJob());
					}
					break;
				case DOWNLOAD_PAUSE_EVENT:
					AppHub.getServices().getRemoteEvents().unregister(listener);
					break;
				default:
					break;
				}
			} catch (Throwable e) {
				Logger.debugThrowable(TAG, e);
			}
		}

	}

	/**
	 * Clears the field under the write lock, then works on the local copy outside it; afterwards
	 * scheduleAfter and onDownload do nothing.
	 */
	public void stop() {
		TaskExecutor tmpSession = null;
		sessionLock.writeLock().lock();
		try {
			tmpSession = session;
			session = null;
		} finally {
			sessionLock.writeLock().unlock();
		}
		if (tmpSession != null) {
			tmpSession.attach(null);
			tmpSession.hasFlag(DOWNLOAD_STOP_EVENT);
		}
	}

	/**
	 * A second call while already paused does nothing; the pause event goes to the session before
	 * the flag is set.
	 */
	public void pause() {
		if (!paused) {
			TaskExecutor tmpSession = session;
			if (tmpSession != null) {
				tmpSession.hasFlag(DOWNLOAD_PAUSE_EVENT);
			}
			paused = true;
		}
	}

	public void resume() {
		if (paused) {
			TaskExecutor tmpSession = session;
			if (tmpSession != null) {
				tmpSession.hasFlag(DOWNLOAD_RESUME_EVENT);
			}
			paused = false;
		}
	}

	public void setConfig(OfflineConfig config) {
		this.config = config;
		scheduler.setConfig(config);
	}

	/**
	 * Steps in order: return if the scheduler is running or config is not ready; at peak time,
	 * reschedule this check with a random delay; otherwise download with mode 0 when the Wi-Fi
	 * rule allows it, else mode 1 when the data limits allow it. For example, on Wi-Fi with Wi-Fi
	 * download disabled but under the overall limit, mode 1 is used.
	 */
	private void tryDownload() {
		if (scheduler.isRunning() || !isReady()) {
			return;
		}
		int networkType = AppHub.getServices().getNetwork().getNetworkType();

		if (PeakTimes.isPeakTime(AppHub.getClock().currentTimeMillis(), this.peakTimes)) {
			session.setState(DOWNLOAD_CHECK);
			session.scheduleAt(DOWNLOAD_CHECK, PeakTimes.randomDelay(randomTime) + 10000L);
			Logger.verbose(TAG, "Offline 首次下载命中高峰时刻..");
			return;
		}

		if (isNetworkAllowed(networkType)) {
			scheduler.download((byte) 0, networkType);
		} else if (isDataAllowed(networkType)) {
			scheduler.download((byte) 1, networkType);
		}
	}

	/**
	 * Unlike tryDownload, the peak-time deferral comes before the running and readiness checks,
	 * and only the mode 1 data path is tried.
	 */
	private void downloadAtPeak() {
		if (PeakTimes.isPeakTime(AppHub.getClock().currentTimeMillis(), this.peakTimes)) {
			session.setState(DOWNLOAD_START_EVENT);
			session.scheduleAt(DOWNLOAD_START_EVENT, PeakTimes.randomDelay(randomTime) + 10000L);
			Logger.verbose(TAG, "Offline 命中高峰时刻..");
			return;

		}
		int networkType = AppHub.getServices().getNetwork().getNetworkType();
		if (scheduler.isRunning() || !isReady()) {
			return;
		}
		if (isDataAllowed(networkType)) {
			scheduler.download((byte) 1, networkType);
		}
	}

	/**
	 * Null config, disabled config or null settings give false before settings.isAvailable() is
	 * consulted.
	 */
	private boolean isReady() {
		if (config == null || !config.enabled)
			return false;
		if (settings == null)
			return false;
		return settings.isAvailable();
	}

	/**
	 * Needs all of: the Wi-Fi download setting on, a Wi-Fi network, and Wi-Fi downloading not yet
	 * finished.
	 */
	private boolean isNetworkAllowed(int networkType) {
		if (!settings.isWifiDownloadEnabled()) {
			return false;
		}
		if (networkType != NETWORK_TYPE_WIFI) {
			return false;
		}
		return !ConnectionUtils.isWifiDownloadFinished();
	}

	/**
	 * Wi-Fi needs only the overall download limit; mobile needs both the overall and the mobile
	 * limit; any other network type returns false.
	 */
	private boolean isDataAllowed(int networkType) {
		boolean dataAllowed = false;

		if (networkType == NETWORK_TYPE_WIFI) {
			dataAllowed = ConnectionUtils.isUnderDownloadLimit(settings.getDownloadLimit());
			return dataAllowed;
		}

		if (networkType == NETWORK_TYPE_MOBILE) {
			dataAllowed = ConnectionUtils.isUnderDownloadLimit(settings.getDownloadLimit())
					&& ConnectionUtils.isUnderMobileLimit(settings.getMobileDownloadLimit());
			if (dataAllowed) {
				LogHolder.setLevel(100052);
			}
		}

		return dataAllowed;
	}

	/**
	 * The download check and the frequency fade are both rescheduled with the same delay; after
	 * stop() this is a no-op.
	 */
	private void scheduleAfter(long waitTime) {
		sessionLock.readLock().lock();
		try {
			if (session != null) {
				session.setState(DOWNLOAD_CHECK);
				session.scheduleAt(DOWNLOAD_CHECK, waitTime);
				session.setState(DOWNLOAD_FADE_FREQUENCY_EVENT);
				session.scheduleAt(DOWNLOAD_FADE_FREQUENCY_EVENT, waitTime);
			}
		} finally {
			sessionLock.readLock().unlock();
		}
	}
}
