/*
 * Builds a set of trigger strategies from the bit masks in GatherConfig.strategy and turns their
 * combined state into commands on a CollectManager. Every strategy shares one callback. Each time
 * any strategy reports a change, the enabled subset first decides between refresh and flush. Then
 * the full set decides between start, a delayed stop and an immediate stop. The idle flag and the
 * delayed timeoutTask run on the manager's own executor, so a pending stop can be cancelled when
 * all strategies become active again.
 */
package com.amap.icecream.gather.core;

import com.amap.icecream.gather.collect.CollectManager;
import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.icecream.gather.core.strategy.AltitudeStrategy;
import com.amap.icecream.gather.core.strategy.FenceStrategy;
import com.amap.icecream.gather.core.strategy.GatherStrategy;
import com.amap.icecream.gather.core.strategy.GnssDriftStrategy;
import com.amap.icecream.gather.core.strategy.GnssSpeedStrategy;
import com.amap.icecream.gather.core.strategy.GnssStrategy;
import com.amap.icecream.gather.core.strategy.ScanStrategy;
import com.amap.icecream.gather.core.strategy.SceneStrategy;
import com.amap.icecream.gather.core.strategy.SensorStrategy;
import com.amap.icecream.gather.util.GatherConfig;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 数据打采（启动和停止）控制器
 */
public class GatherManager {

    /**
     * Static, and overwritten in the constructor with GatherConfig.getGatherName(), so every
     * instance shares the last name set.
     */
    private static String tag = "ice_gather";

    private TaskExecutor scheduler;

    /**
     * Every strategy built from the type mask, in bit order; evaluateAll requires all of them to
     * be active.
     */
    private List<GatherStrategy> strategies = new ArrayList<>();
    /**
     * Subset of strategies whose bit is set in both masks; a bit set only in cacheType adds
     * nothing.
     */
    private List<GatherStrategy> enabledStrategies = new ArrayList<>();
    /**
     * True while the collector is not considered running; it starts true so an early inactive
     * evaluation does not stop a collector that was never started.
     */
    private boolean idle = true;

    private CollectManager gatherListener;

    /**
     * Passed to every strategy; on each change it runs evaluateEnabled before evaluateAll, so the
     * refresh or flush decision comes before start or stop.
     */
    private GatherCallback callback = new GatherCallback() {
        @Override
        public void onChange() {
            evaluateEnabled();
            evaluateAll();
        }
    };

    //延时停止打采任务
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the manager's executor after the delay set in evaluateAll, unless a later
            // all-active evaluation removes it first.
            gatherListener.stop();
        }
    };


    public GatherManager(Job scheduler, CollectManager gatherListener) {
        tag = GatherConfig.getGatherName();
        // scheduler must be assigned before setupStrategies, which hands scheduler.getCurrentJob()
        // to every strategy so their work runs on the same job.
        this.scheduler = AppHub.getExecutorFactory().createHandler(scheduler, null);
        this.gatherListener = gatherListener;
        setupStrategies();
    }


    /**
     * 根据配置创建各种采集触发策略
     * 将有效的策略加入集合开始监听
     */
    private void setupStrategies() {
        // Example: type 0x45 with cacheType 0x04 builds GnssStrategy (bit 1), FenceStrategy (bit
        // 4) and GnssSpeedStrategy (bit 0x40), and only the fence strategy joins
        // enabledStrategies.
        int strategyMask = GatherConfig.strategy.type;
        int enabledMask = GatherConfig.strategy.cacheType;

        if ((strategyMask & 1) == 1) {
            GatherStrategy stgy = new GnssStrategy(scheduler.getCurrentJob(), callback,
                    GatherConfig.strategy.loseTime, GatherConfig.strategy.gpsCheckType);
            strategies.add(stgy);
            if ((enabledMask & 1) == 1) {
                enabledStrategies.add(stgy);
            }
        }
        if ((strategyMask & 2) == 2) {
            GatherStrategy stgy = new SensorStrategy(scheduler.getCurrentJob(), callback,
                    GatherConfig.strategy.scene);
            strategies.add(stgy);
            if ((enabledMask & 2) == 2) {
                enabledStrategies.add(stgy);
            }
        }
        if ((strategyMask & 4) == 4) {
            GatherStrategy stgy = new FenceStrategy(scheduler.getCurrentJob(), callback,
                    GatherConfig.strategy.hasCity, GatherConfig.strategy.areaInfo);
            strategies.add(stgy);
            if ((enabledMask & 4) == 4) {
                enabledStrategies.add(stgy);
            }
        }
        if ((strategyMask & 8) == 8) {
            GatherStrategy stgy = new AltitudeStrategy(scheduler.getCurrentJob(), callback);
            strategies.add(stgy);
            if ((enabledMask & 8) == 8) {
                enabledStrategies.add(stgy);
            }
        }
        if ((strategyMask & 0x20) == 32) {
            GatherStrategy stgy = new GnssDriftStrategy(scheduler.getCurrentJob(), callback);
            strategies.add(stgy);
            if ((enabledMask & 0x20) == 32) {
                enabledStrategies.add(stgy);
            }
        }
        if ((strategyMask & 0x40) == 64) {
            GatherStrategy stgy = new GnssSpeedStrategy(scheduler.getCurrentJob(), callback,
                    GatherConfig.strategy.mutationSpeed, GatherConfig.strategy.mutationMaxSpeed);
            strategies.add(stgy);
            if ((enabledMask & 0x40) == 64) {
                enabledStrategies.add(stgy);
            }
        }
        if ((strategyMask & 0x80) == 128) {
            GatherStrategy stgy = new SceneStrategy(scheduler.getCurrentJob(), callback,
                    GatherConfig.strategy.locScene, GatherConfig.strategy.locConfidence);
            strategies.add(stgy);
            if ((enabledMask & 0x80) == 128) {
                enabledStrategies.add(stgy);
            }
        }

        if ((strategyMask & 0x100) == 256) {
            GatherStrategy stgy = new ScanStrategy(scheduler.getCurrentJob(), callback,
                    GatherConfig.strategy.blueInfo);
            strategies.add(stgy);
            if ((enabledMask & 0x100) == 256) {
                enabledStrategies.add(stgy);
            }
        }

    }


    /**
     * 开始监听各种模块状态
     */
    public void start() {
        // Registers every strategy, not only the enabled subset; strategies can report through
        // callback only after this.
        for (GatherStrategy strategy : strategies) {
            strategy.start();
        }
    }

    /**
     * 停止监听各种模块状态
     */
    public void stop() {
        for (GatherStrategy strategy : strategies) {
            strategy.stop();
        }
    }

    /**
     * 检查启用的策略：
     * 若全都满足，则通知数据采集器刷新
     * 若有一项不满足，则通知数据采集器 flush
     */
    private void evaluateEnabled() {
        // With no enabled strategies the collector is neither refreshed nor flushed.
        if (enabledStrategies.size() <= 0) {
            return;
        }
        boolean isEnabled = false;
        // The loop stops at the first inactive strategy, so isEnabled ends true only when every
        // enabled strategy is active.
        for (GatherStrategy strategy : enabledStrategies) {
            isEnabled = strategy.isActive();
            if (!isEnabled) {
                Logger.verbose(tag, "toCacheTagerStgy break: " + strategy.toString());
                break;
            }
        }

        if (isEnabled) {
            gatherListener.refresh();
            LogHolder.setLevel(190102);
        } else {
            gatherListener.flush();
        }
    }


    /**
     * 所有状态满足打采条件
     * 数据采集器启动（如果在延时等待任务中，则取消任务）
     * 若有一项不满足
     * 配置了延时且尚未空闲，则进入延时等待任务
     * 未配置延时且尚未空闲，则数据采集器停止
     */
    private void evaluateAll() {
        // With no strategies at all, this method never starts or stops the collector.
        if (strategies.size() <= 0) {
            return;
        }
        boolean isActive = false;
        for (GatherStrategy strategy : strategies) {
            isActive = strategy.isActive();
            if (!isActive) {
                Logger.verbose(tag, "toTagerStgy break: " + strategy.toString());
                break;
            }
        }

        // All active: mark the collector as running, drop any pending delayed stop and call start;
        // start is called again on every later change while all strategies stay active.
        if (isActive) {
            idle = false;
            if (scheduler != null) {
                scheduler.remove(timeoutTask);
            }
            gatherListener.start();
            LogHolder.setLevel(190101);
        } else if (GatherConfig.strategy.continueColTime > 0 && !idle) {
            // Only the first inactive evaluation after running schedules the stop, and idle
            // becomes true so later inactive evaluations do nothing. Removing the task before
            // submitDelayed keeps at most one stop pending. Example: a continueColTime of 30000
            // defers the stop by 30000 in the units submitDelayed uses.
            idle = true;
            if (scheduler != null) {
                scheduler.remove(timeoutTask);
                scheduler.submitDelayed(timeoutTask, GatherConfig.strategy.continueColTime);
            }
        } else if (!idle) {
            // Without a delay the collector stops at once; idle stays false here, so each later
            // inactive evaluation calls stop again.
            gatherListener.stop();
        }
    }

}
