/*
 * Connects an UploadController to a BatchStore through the inner UploadHostImpl. That class draws
 * batches from the store, encodes them and sends them with Uploader, deletes sent batches and
 * counts bytes sent per network type per day in prefs. Daily quotas and the daily count come from
 * netProvider's storage config, and the counters reset when the stored day-of-year differs from
 * today's. start builds this manager's executor, starts the controller and registers a listener
 * that prompts a 500 ms retry; stop undoes these. Peak windows and the random delay are static and
 * loaded in the constructor.
 */
package com.amap.location.upload;

import com.amap.location.collect.CollectionConfig;
import com.amap.location.flatbuf.UploadBufferBuilder;
import com.amap.location.collect.net.Uploader;
import com.amap.location.collect.transfer.batch.BatchStore;
import com.amap.location.util.AesHelper;
import com.amap.location.collect.util.ByteUtil;
import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.prefs.Prefs;
import com.amap.location.support.util.GzipUtil;
import com.amap.location.support.util.PeakTimes;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class UploadManager {
	private Job looper;
	private BatchStore config;
	private CollectionConfig netProvider;
	private UploadController controller;
	private UploadBufferBuilder encoder;
	private UploadHostImpl uploadHost;
	private Prefs prefs;
	/**
	 * randomTime and peakTimes are static, so the setters affect every instance.
	 */
	private static int randomTime;
	private static int[][] peakTimes;

	private TaskExecutor handle;

	/**
	 * Reacts only to events with id 4, and only while a network type other than 0 is reported; it
	 * then runs scheduleUpload on this manager's executor.
	 */
	private UploadRecord networkListener = new UploadRecord() {
		@Override
		public long getTimestamp() {
			return 4L;
		}

		@Override
		public void append2(long id, JSONObject data) {
			if (id != getTimestamp()) {
				return;
			}
			if (AppHub.getSystemState().getNetwork().getNetworkType() != 0) {
				TaskExecutor executor = UploadManager.this.handle;
				if (executor != null) {
					executor.submit(new Runnable() {
						@Override
						public void run() {
							try {
								scheduleUpload();
							} catch (Throwable e) {
								Logger.debugThrowable("UploadManager", e);
							}
						}
					});
				}
			}
		}
	};

	public UploadManager(Job looper, BatchStore config, CollectionConfig netProvider) {
		this.looper = looper;
		this.config = config;
		this.netProvider = netProvider;
		controller = new UploadController();
		uploadHost = new UploadHostImpl();
		encoder = new UploadBufferBuilder();

		prefs = AppHub.getPrefsFactory().getPrefs("AMAP_LOCATION_COLLECTOR");
		// Resets the per-day counters when the stored day-of-year is not today's.
		if (!isToday()) {
			resetToday();
		}

		peakTimes = PeakTimes.loadPeakTimes("collection_peaktime_key");
		randomTime = PeakTimes.getCount("collection_randomtime_key");
		if ((peakTimes != null) || (randomTime != 0)) {
			Logger.verbose("UploadManager","colleciton peaktime:" + Arrays.deepToString(peakTimes) + ",random" + randomTime);
		}
	}

	public void start() {
		handle = AppHub.getHandlerFactory().createHandler(this.looper, null);
		controller.start(uploadHost, looper);

		AppHub.getSystemState().getStatusCenter().register(networkListener, looper);
		scheduleUpload();
	}

	public static void setPeakTime(String times) {
		peakTimes = PeakTimes.savePeakTimes("collection_peaktime_key", times);
	}

	public static void setRandomTime(int time) {
		randomTime = time;
		PeakTimes.setCount("collection_randomtime_key", randomTime);
	}

	/**
	 * Asks the controller for a 500 ms retry, which also resets its attempt count, when Wi-Fi
	 * (type 2) is up or mobile upload is allowed.
	 */
	private void scheduleUpload() {
		try {
			if (shouldUpload()) {
				controller.scheduleRetry(500L);
			}
		} catch (Throwable e) {
			Logger.debugThrowable("UploadManager", e);
		}
	}

	public void stop() {
		try {
			controller.stop();
			AppHub.getSystemState().getStatusCenter().unregister(networkListener);
		} catch (Throwable e) {
			Logger.debugThrowable("UploadManager", e);
		}
		handle.attach(null);
		handle = null;
	}

	/**
	 * 跨天则重置计数，
	 * 并返回WiFi和流量下分别剩余可上传的量(byte)。
	 * */
	public synchronized long getRemaining(int type) {
		// Type 2 uses the Wi-Fi quota, type 1 the mobile quota, and any other type returns 0, so
		// tryUpload backs off. E.g. a quota of 1000000 with 400000 sent gives 600000, and an
		// overshoot gives a negative value that is treated as none left.
		if (type == 2) {
			if (!isToday()) {
				resetToday();
			}
			return this.netProvider.getStorageConfig().getWifiQuota()
					- loadInt("uploaded_wifi_size", 0);
		}
		if (type == 1) {
			if (!isToday()) {
				resetToday();
			}
			return this.netProvider.getStorageConfig().getMobileQuota()
					- loadInt("uploaded_gprs_size", 0);
		}
		return 0L;
	}

	/**
	 * The controller calls this after success, failure and timeout alike, so every attempted batch
	 * counts against the day's quota. Only types 2 and 1 are tracked.
	 */
	public synchronized void recordUploaded(int type, Object data) {
		if (data == null) {
			return;
		}

		if (!isToday()) {
			resetToday();
		}
		UploadBatch batch = (UploadBatch) data;
		if (type == 2) {
			saveInt("uploaded_wifi_size", loadInt("uploaded_wifi_size", 0) + batch.size);
		} else if (type == 1) {
			saveInt("uploaded_gprs_size", loadInt("uploaded_gprs_size", 0) + batch.size);
		}
	}

	public synchronized UploadBatch collect(boolean wifi, int count, long size) {
		return this.config.loadBatch(wifi, count, size);
	}

	public synchronized void save(UploadBatch batch) {
		if (batch != null) {
			this.config.deleteBatch(batch);
		}
	}

	/**
	 * Returns gzip-compressed upload bytes, or null when the batch is empty or any step fails.
	 */
	public static byte[] encode(UploadBufferBuilder tool, UploadBatch data) {
		try {
			byte[] key = ByteUtil.toBytes(AesHelper.buildKey(HeaderConfig.getImei()));
			byte[] info = AesHelper.encrypt(HeaderConfig.getImei(), tool.buildInfo());
			if ((tool != null) && (key != null) && (info != null) &&
					(data != null) && (data.records.size() > 0)) {
				byte[] payload = tool.buildUpload(key, info, data.records);
				return GzipUtil.compress(payload);
			}
		} catch (Exception e) {
			Logger.debugThrowable("UploadManager", e);
		}
		return null;
	}

	private boolean isToday() {
		// Field 6 is Calendar.DAY_OF_YEAR, compared with the day stored by resetToday.
		return Calendar.getInstance().get(6) == loadInt("today_value", 0);
	}

	private void resetToday() {
		saveInt("today_value", Calendar.getInstance().get(6));
		saveInt("uploaded_wifi_size", 0);
		saveInt("uploaded_gprs_size", 0);
	}

	/**
	 * Commits after each write so the counters persist at once; without prefs nothing is stored
	 * and loadInt yields the default.
	 */
	private void saveInt(String key, int value) {
		if (prefs != null) {
			prefs.putInt(key, value);
			prefs.commit();
		}
	}

	private int loadInt(String key, int defValue) {
		if (prefs != null) {
			return prefs.getInt(key, defValue);
		}
		return defValue;
	}

	private boolean shouldUpload() {
		boolean wifiAvailable = AppHub.getSystemState().getNetwork().getNetworkType() == 2;
		return wifiAvailable || this.netProvider.getStorageConfig().isMobileAllowed();
	}

	private static long readRandomTime() {
		return PeakTimes.randomDelay(randomTime);
	}

	private static boolean isPeakTime() {
		return PeakTimes.isPeakTime(AppHub.getClock().getCurrentTime(), peakTimes);
	}

	private class UploadHostImpl implements UploadController.UploadHost {
		/**
		 * Chooses whether the next batch comes from the Wi-Fi or the cell data in the store;
		 * getBatchLimit and each successful upload flip it.
		 */
		private boolean preferWifi = true;

		@Override
		public boolean supports(int netType) {
			if (netType == 2) {
				return true;
			}
			if (netType == 1) {
				return netProvider.getStorageConfig().isMobileAllowed();
			}
			return false;
		}

		@Override
		public long getUploaded(int netType) {
			return getRemaining(netType);
		}

		@Override
		public void recordResult(int netType, Object data) {
			recordUploaded(netType, data);
		}

		@Override
		public void reportState(int state) {
		}

		@Override
		public long getBatchLimit() {
			// Switches source when the current one is empty, or holds under 512000 while the other
			// holds more.
			if (!preferWifi) {
				int wifiSize = config.getCellDataSize();
				if (wifiSize <= 0) {
					preferWifi = !preferWifi;
				} else if ((wifiSize < 512000) && (config.getWifiDataSize() > 512000)) {
					preferWifi = !preferWifi;
				}
			} else {
				int mWifiSize = config.getWifiDataSize();
				if (mWifiSize <= 0) {
					preferWifi = !preferWifi;
				} else if ((mWifiSize < 512000) && (config.getCellDataSize() > 512000)) {
					preferWifi = !preferWifi;
				}
			}
			int size = preferWifi ? config.getWifiDataSize() : config.getCellDataSize();
			// Any size above 4000 is reported as 512000. That is never below tryUpload's minSize,
			// which is at most getSizeLimit, so such a batch is collected at once. A size of 3000
			// stays 3000 and may wait an interval.
			if (size > 4000) {
				size = 512000;
			}
			return size;
		}

		@Override
		public Object collectData(long limit) {
			if (preferWifi) {
				return collect(true, 10000, limit);
			}
			return collect(false, 10000, limit);
		}

		@Override
		public UploadResult upload(Object data) {
			UploadResult result = UploadResult.FAILURE;
			UploadBatch batch = (UploadBatch) data;
			byte[] payload = encode(encoder, batch);
			if ((payload != null) && (batch != null) && (batch.records.size() > 0)) {
				// The upload key of the first record is used for the whole batch.
				result = Uploader.upload(batch.records.get(0).getUploadKey(), payload);
			}
			return result;
		}

		@Override
		public void discard(Object data) {
			// After a success the sent batch is deleted from the store and the source flips, so
			// Wi-Fi and cell batches alternate.
			UploadBatch batch = (UploadBatch) data;
			save(batch);
			preferWifi = !preferWifi;
		}

		@Override
		public int getCount() {
			return netProvider.getStorageConfig().getDailyCount();
		}

		@Override
		public void onBegin() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public boolean inPeakTime() {
			return isPeakTime();
		}

		@Override
		public long getSizeLimit(int netType) {
			// Per-upload byte cap: 512000 for type 2 and 51200 for any other type.
			if (netType == 2) {
				return 512000L;
			}
			return 51200L;
		}

		@Override
		public boolean needsWifi() {
			return netProvider.getStorageConfig().isWifiRequired();
		}

		@Override
		public long getRandomTime() {
			return readRandomTime();
		}

		@Override
		public long getIntervalMs() {
			// Base delay of five minutes between tries, before the random extra is added.
			return 300000L;
		}

		@Override
		public int getTimeout() {
			// Milliseconds before code 102 marks the upload as timed out.
			return 20000;
		}
	}
}
