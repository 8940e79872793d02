/*
 * Process-wide singleton in front of one CommandWorker. start and stop are synchronized and
 * guarded by started, so repeated calls neither restart nor re-stop the worker, while register and
 * dispatch forward straight to the worker without taking the lock. The worker is created once in
 * the constructor and reused across start and stop cycles.
 */
package com.amap.location.command;

import com.amap.location.command.listener.CommandListener;
import com.amap.location.support.model.location.TaskRequest;

public class CommandManager {

    private static volatile CommandManager instance;
    private volatile boolean started = false;
    private CommandWorker worker;

    private CommandManager() {
        worker = new CommandWorker();
    }

    public static CommandManager getInstance() {
        if (instance == null) {
            synchronized (CommandManager.class) {
                if (instance == null) {
                    instance = new CommandManager();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        if (!started) {
            worker.start();
            started = true;
        }
    }

    public void register(CommandListener listener) {
        worker.register(listener);
    }

    public synchronized void stop() {
        if (started) {
            worker.stop();
            started = false;
        }
    }

    public void dispatch(TaskRequest taskRequest) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        CommandWorker worker = this.worker;
        if (worker != null) {
            worker.dispatch(taskRequest);
        }
    }
}
