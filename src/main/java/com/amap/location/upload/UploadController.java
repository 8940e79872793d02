/*
 * Runs a repeating upload loop on a job's executor and leaves gathering, sending and bookkeeping
 * of data to an UploadHost. Code 101 runs tryUpload, which checks peak time, the Wi-Fi need,
 * network type, remaining quota and batch size, then collects data and runs an UploadTask on
 * LocationExecutor with a code-102 timeout. The task's result comes back through onUploadResult as
 * code 103 (success), 104 (failure) or 107 (limit with delay), and those handlers ignore any task
 * other than the pending one. At most one task is pending at a time, and failed checks usually
 * reschedule 101 through scheduleNext.
 */
package com.amap.location.upload;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationExecutor;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UploadController {
	/**
	 * 定时调用，上传数据
	 * 
	 **/
	public interface UploadHost {
		Object collectData(long ts);

		boolean needsWifi();

		boolean supports(int type);

		void onBegin();

		boolean inPeakTime();

		int getTimeout();

		long getIntervalMs();

		long getRandomTime();

		int getCount(); //每天上传次数

		long getBatchLimit(); //每次上传最大值

		long getUploaded(int type);

		long getSizeLimit(int type); //某环境单次可上传大小

		void onFinish();

		UploadResult upload(Object data);

		void reportState(int state);

		void discard(Object data);

		void recordResult(int type, Object data);
	}

	/**
	 * Runs on LocationExecutor. The weak references let run skip the work once the controller or
	 * host has been collected, and cancelled is volatile because cancel runs on the job's thread.
	 */
	static class UploadTask implements Runnable {

		Object data;
		WeakReference<UploadController> controller;
		WeakReference<UploadHost> hostRef;
		final int type;
		volatile boolean cancelled;

		UploadTask(UploadController controller, UploadHost host, Object data, int type) {
			this.controller = new WeakReference<UploadController>(controller);
			hostRef = new WeakReference<UploadHost>(host);
			this.data = data;
			this.type = type;
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}

			UploadController up = controller.get();
			UploadHost host = hostRef.get();
			if ((up != null) && (host != null)) {
				// 本线程检查环境是否支持
				int netType = AppHub.getSystemState().getNetwork().getNetworkType();
				// Fails without uploading if the network type has dropped below the one the task
				// was created for, e.g. created with 2 and now 1.
				if (netType < type) {
					up.onUploadResult(this, UploadResult.FAILURE);
					return;
				}

				UploadResult result = UploadResult.FAILURE;
				try {
					result = host.upload(data);
				}
				catch (Throwable e) {
					Logger.debugThrowable("UploadController", e);
				}

				// A timeout (code 102) or stop may have cancelled the task during the upload, and
				// its late result is then dropped.
				if (cancelled) {
					return;
				}
				up.onUploadResult(this, result);
			}
		}
	}

	private UploadHost host;
	private UploadTask pending;
	private TaskExecutor handle;
	/**
	 * Counts attempts that failed or timed out since the last reset; successes are not counted.
	 * scheduleNext stops rescheduling once this reaches the host's daily count.
	 */
	private int uploadCount;
	/**
	 * Elapsed time of the last successful collectData, used to hold back small batches for one
	 * interval.
	 */
	private long lastCheckTime;

	//异常状态
	private boolean limitReached;
	private boolean disabled;
	//上传流量限制
	private boolean limitReported;

	private static final int STATE_IDLE = 0;
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_STOP = 2;
	private int state = STATE_IDLE;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Acts only in STATE_IDLE; the host's onFinish runs here directly or through code 105.
	 */
	public void start(UploadHost host, Job looper) {
		if ((host == null) || (looper == null)) {
			throw new RuntimeException("params not be null!");
		}
		try {
			lock.writeLock().lock();
			if (this.state == STATE_IDLE) {
				this.host = host;
				handle = AppHub.getHandlerFactory().createHandler(looper, new EventCallback() {
					@Override
					public void onEvent(int what, int arg1, int arg2, Object data) {
						try {
							handleMessage(what, arg1, arg2, data);
						} catch (Exception ex) {
							UploadController.this.scheduleNext();
						}
					}
				});
				if (AppHub.getHandlerFactory().getContext() == looper.getData()) {
					this.host.onFinish();
				} else {
					handle.hasFlag(105);
				}
				state = STATE_ACTIVE;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	void stop() {
		try {
			lock.writeLock().lock();
			if (state == STATE_ACTIVE) {
				state = STATE_STOP;
				handle.attach(null);
				if (AppHub.getHandlerFactory().getContext() == handle.getCurrentJob().getData()) {
					cancelPending();
				} else {
					handle.hasFlag(106);
				}
				handle = null;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Posts code 101 with arg1 set to 1 after tryMs. That resets uploadCount before trying, so it
	 * also restarts a loop that had hit the daily count.
	 */
	void scheduleRetry(long tryMs) {
		try {
			lock.readLock().lock();
			if (handle != null) {
				handle.setState(101);
				handle.tryAcquireWithTimeout(101, 1, 0, null, tryMs);
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	private boolean handleMessage(int what, int arg1, int arg2, Object data) {
		switch (what) {
			case 101:
				if (arg1 == 1) {
					uploadCount = 0;
				}
				tryUpload();
				break;
			// Timeout armed by tryUpload: the pending batch's size is still recorded against the
			// quota, and the task is cancelled and counted as an attempt.
			case 102:
				this.host.recordResult(this.pending.type, this.pending.data);
				this.pending.cancel();
				this.pending = null;
				this.uploadCount += 1;
				this.host.reportState(-1);
				scheduleNext();
				break;
			case 103:
				Logger.verbose("UploadController", "collection upload success");
				UploadTask sc = (UploadTask) data;
				// Results from a task that is no longer pending, because it timed out or was
				// replaced, are ignored.
				if (data != this.pending) {
					return true;
				}

				this.pending = null;
				try {
					lock.readLock().lock();
					if (handle != null) {
						handle.setState(102);
					}
				} finally {
					lock.readLock().unlock();
				}
				this.host.recordResult(sc.type, sc.data);
				this.host.discard(sc.data);
				this.host.reportState(1);
				// Success does not raise uploadCount and tries the next batch at once instead of
				// waiting an interval.
				tryUpload();
				break;
			case 104:
				Logger.verbose("UploadController", "collection upload fail");
				UploadTask f = this.pending;
				if (data != f) {
					return true;
				}

				this.host.recordResult(f.type, this.pending.data);
				this.pending = null;
				try {
					lock.readLock().lock();
					if (handle != null) {
						handle.setState(102);
					}
				} finally {
					lock.readLock().unlock();
				}
				this.uploadCount += 1;
				this.host.reportState(0);
				scheduleNext();
				break;
			case 105:
				this.host.onFinish();
				break;
			case 106:
				cancelPending();
				break;
			case 107:
				Logger.verbose("UploadController", "collection upload limit：" + arg1 + "," + arg2);
				if (data != pending) {
					return true;
				}
				pending = null;
				try {
					lock.readLock().lock();
					if (handle != null) {
						handle.setState(102);
					}
				} finally {
					lock.readLock().unlock();
				}
				// arg1 is the result code, always -1 from onUploadResult, and arg2 is the capped
				// delay. E.g. delayMs 5000 gives a retry in 6000 ms that also resets uploadCount.
				int timeout = arg2 + 1000;
				if (arg1 < 0) {
					scheduleRetry(timeout);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void cancelPending() {
		if (this.pending != null) {
			this.pending.cancel();
		}
		this.host = null;
		this.pending = null;
	}

	private void tryUpload() {
		if (pending != null) {
			return;
		}
		if (disabled) {
			return;
		}
		if (host.inPeakTime()) {
			scheduleNext();
			return;
		}
		if (host.needsWifi() && !AppHub.getSystemState().getStatusCenter().isAvailable()) {
			scheduleNext();
			return;
		}

		int env = AppHub.getSystemState().getNetwork().getNetworkType();
		if (env == 0) {
			scheduleNext();
			return;
		}
		if (!host.supports(env)) {
			scheduleNext();
			return;
		}

		long remaining = host.getUploaded(env);
		if (remaining <= 0L) {
			scheduleNext();
			if (!limitReported) {
				limitReported = true;
				LogHolder.setLevel(100803);
			}
			return;
		}

		long batchSize = host.getBatchLimit();
		if (batchSize <= 0) {
			scheduleNext();
			return;
		}

		// E.g. batch 3000, size limit 51200 and remaining 100000 give minSize 51200. Because 3000
		// < 51200, it waits until getIntervalMs has passed since lastCheckTime, then collects up
		// to minSize anyway.
		long minSize = Math.min(host.getSizeLimit(env), remaining);
		if ((batchSize < minSize) &&
				(AppHub.getClock().getElapsedTime() - lastCheckTime < host.getIntervalMs())) {
			scheduleNext();
			return;
		}

		Object data = host.collectData(minSize);
		if (data == null) {
			scheduleNext();
			return;
		}
		lastCheckTime = AppHub.getClock().getElapsedTime();

		// If the network changed while collecting, this round is abandoned and the batch is
		// neither sent nor recorded.
		if (env != AppHub.getSystemState().getNetwork().getNetworkType()) {
			// 取数据吞掉网络变更
			host.onBegin();
			scheduleNext();
			return;
		}
		try {
			lock.readLock().lock();
			if (handle != null) {
				Logger.verbose("UploadController", "begin collect:" + minSize);
				pending = new UploadTask(this, host, data, env);
				LocationExecutor.execute(pending);
				// Arms the code-102 timeout; pending blocks new rounds until code 102, 103, 104 or
				// 107 clears it.
				handle.scheduleAt(102, host.getTimeout());
			}
		} catch (Throwable e) {
			Logger.debugThrowable("UploadController", e);
		} finally {
			lock.readLock().unlock();
		}
	}

	private void scheduleNext() {
		try {
			lock.readLock().lock();
			//每天上传次数
			if ((handle != null) && ((host.getCount() <= 0) || (uploadCount < host.getCount()))) {
				if (!handle.isDone(101)) {
					handle.tryAcquireWithTimeout(101, 0, 0, null, host.getIntervalMs() + host.getRandomTime());
				}
				if ((!limitReached) && (host.getCount() > 0) && (uploadCount >= host.getCount())) {//超过次数限制
					limitReached = true;
					LogHolder.setLevel(100804);
				}
			}
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Called on the executor thread; it forwards the result as a message so that state changes
	 * happen in the job's callback. Null results and codes other than 1, 0 and -1 are dropped,
	 * which leaves pending to be cleared by the timeout.
	 */
	private void onUploadResult(UploadTask task, UploadResult result) {
		try {
			lock.readLock().lock();
			if (handle == null) {
				return;
			}
			if (result == null) {
				return;
			}

			if (result.code == 1) {
				handle.putValue(103, task);
			} else if (result.code == 0) {
				handle.putValue(104, task);
			} else if (result.code == -1) {
				// Caps the limit delay at one hour (3600000 ms) so it fits the int message
				// argument.
				int limitTimeout = (result.delayMs > 3600000L) ? 3600000 : (int) result.delayMs;
				handle.tryAcquireWith(107, result.code, limitTimeout, task);
			}
		} finally {
			lock.readLock().unlock();
		}
	}
}
