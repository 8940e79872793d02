/*
 * Collects sized items and hands them to a listener in batches, doing the batching work in the
 * context of a given job. add enqueues directly when the caller already runs in that job's
 * context; otherwise it posts the item as code 1 to the executor, whose callback feeds codes into
 * dispatch. Reaching the listener's size limit flushes at once, while staying below it arms one
 * delayed flush (code 2) per batch. Items are dropped until start has set handle, and stop
 * triggers a final flush.
 */
package com.amap.location.batch;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.log2.LogHolder;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BatchQueue<Item extends BatchQueue.Sizable> {

	public interface Sizable {
		long getSize();
	}

	public interface BatchListener<Item extends BatchQueue.Sizable> {
		long getLimit();

		long getInterval();

		boolean shouldFlush(long size);

		void deliver(ArrayList<Item> items);

		void flushNow();
	}

	/**
	 * Sum of getSize over the items since the last flush; flush resets it to 0.
	 */
	private long pendingSize;
	private BatchListener<Item> batch;
	private TaskExecutor handle;

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private ArrayList<Item> items;
	private static final int STATE_IDLE = 0; // 初始状态
	private static final int STATE_ACTIVE = 1; // 切换到Looper上执行
	private static final int STATE_DONE = 2; // 停止状态
	private int state = STATE_IDLE;
	/**
	 * Limits scheduleFlush to one pending code-2 timer per batch; any flush clears it.
	 */
	private boolean flushScheduled;

	public BatchQueue() {
		items = new ArrayList<Item>();
	}

	/**
	 * Runs only once, from STATE_IDLE: a second start, or a start after stop, does nothing.
	 */
	public void start(BatchListener<Item> batchListener, Job looper) {
		if ((batchListener == null) || (looper == null)) {
			throw new RuntimeException("business 和 looper 都不能为 null");
		}
		try {
			lock.writeLock().lock();
			if (state == STATE_IDLE) {
				this.batch = batchListener;
				handle = AppHub.getHandlerFactory().createHandler(looper, new EventCallback() {
					@Override
					public void onEvent(int what, int arg1, int arg2, Object data) {
						try {
							dispatch(what, arg1, arg2, data);
						} catch (Exception ex) {
						}
					}
				});
				if (AppHub.getHandlerFactory().getContext() == looper.getData()) {
					this.batch.flushNow();
				} else {
					handle.hasFlag(4);
				}
				state = STATE_ACTIVE;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Moves to STATE_DONE and flushes what is queued, either directly or through code 3; once
	 * handle is null, add ignores new items.
	 */
	public void stop() {
		lock.writeLock().lock();
		try {
			if (state == STATE_ACTIVE) {
				state = STATE_DONE;
				handle.attach(null);
				if (AppHub.getHandlerFactory().getContext() == handle.getCurrentJob().getData()) {
					release();
				} else {
					handle.hasFlag(3);
				}
				handle = null;
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void add(Item data) {
		try {
			lock.readLock().lock();
			if (handle != null) {
				if (AppHub.getHandlerFactory().getContext() == handle.getCurrentJob().getData()) {
					enqueue(data);
				} else {
					handle.putValue(1, data);
				}
			}
		} finally {
			lock.readLock().unlock();
		}

	}

	private boolean dispatch(int what, int arg1, int arg2, Object data) {
		switch (what) {
			case 1:
				enqueue((Item) data);
				break;
			case 2:
				flush();
				break;
			case 3:
				release();
				break;
			case 4:
				this.batch.flushNow();
				break;
			default:
				break;
		}
		return true;
	}

	private void release() {
		flush();
	}

	private void enqueue(Item data) {
		items.add(data);
		pendingSize += data.getSize();
		// E.g. with a limit of 100, an item of 40 leaves 40 and arms the timer; a following item
		// of 70 makes 110 and flushes both now.
		if (pendingSize >= batch.getLimit()) {
			LogHolder.setLevel(100802);
			// 超过存量，立刻上传
			try {
				lock.readLock().lock();
				if (handle != null) {
					handle.setState(2);
				}
			} finally {
				lock.readLock().unlock();
			}
			flush();
		} else {
			// 没到限额，调度上传
			scheduleFlush();
		}
	}

	/**
	 * Items are cleared even when shouldFlush vetoes delivery, and deliver receives the same list
	 * object that is emptied right after it returns.
	 */
	private void flush() {
		flushScheduled = false;
		if (batch.shouldFlush(pendingSize)) {
			batch.deliver(items);
		}
		items.clear();
		pendingSize = 0;
	}

	private void scheduleFlush() {
		if (!flushScheduled) {
			try {
				lock.readLock().lock();
				if (handle != null) {
					handle.scheduleAt(2, batch.getInterval());
				}
			} finally {
				lock.readLock().unlock();
			}
			flushScheduled = true;
		}
	}
}
