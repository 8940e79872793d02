/*
 * Runs one action after a delay on a task executor obtained from AppHub's task factory for the
 * given job. Each scheduleDelayed call first removes any pending run of the same action, so
 * repeated calls restart the delay instead of queueing extra runs. Cancel and stop both just
 * remove the pending run.
 */
package com.amap.location.stats;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

public class DelayedRunner {

  private RunnableTask task;

  public DelayedRunner(Job job, Runnable action) {
    task = new HandlerRunner(job, action);
  }

  public void scheduleDelayed(long delay) {
    task.scheduleDelayed(delay);
  }

  public void cancel() {
    task.cancel();
  }

  public void stop() {
    task.stop();
  }

  private static class HandlerRunner extends RunnableTask {

    private TaskExecutor handler;

    protected HandlerRunner(Job job, Runnable action) {
      super(action);
      handler = AppHub.getTaskFactory().createHandler(job, null);
    }

    @Override
    void scheduleDelayed(long delay) {
      // Replace any pending run with a new one
      handler.remove(action);
      handler.submitDelayed(action, delay);
    }

    @Override
    void cancel() {
      handler.remove(action);
    }

    @Override
    void stop() {
      handler.remove(action);
    }

  }

  private static abstract class RunnableTask {

    protected Runnable action;

    /**
     * The same Runnable reference is passed to both submit and remove, which is what lets remove
     * find the pending run.
     */
    protected RunnableTask(Runnable action) {
      this.action = action;
    }

    abstract void scheduleDelayed(long delay);

    abstract void cancel();

    abstract void stop();
  }

}
