/*
 * Reads a scene number and a confidence from each scan result delivered through EventHub. It sets
 * state only once the same scene has been seen in three results in a row. state becomes 1 when
 * that scene equals targetScene and the confidence reaches minConfidence.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.task.Job;

/**
 * description: 场景细分判断策略
 * 连续3次识别为同一场景后，场景与目标一致且置信度达标时满足
 */
public class SceneStrategy extends GatherStrategy {

    private ScanTask sceneListener = new ScanTask("gather_stgy") {

        private int sceneCount = 3;

        @Override
        public void handle(ScanRequest result) {
            if (result == null) {
                return;
            }
            int scene = -1;
            int sceneNum = result.getExtraInt("scence", -1);
            int conf = result.getExtraInt("confidence", 0);
            if (sceneNum != -1) {
                // Scene number n becomes bit n-1: scene 2 gives 2 and scene 3 gives 4, so
                // targetScene must hold that single-bit value. A missing number stays -1 and is
                // counted like any other scene.
                scene = 0x1 << (sceneNum - 1);
            }
            // A different scene restarts the count, which becomes 1 after the increment, and state
            // keeps its old value until three matching results arrive. From the third result on,
            // every result re-evaluates, so a drop in confidence can switch state to 0.
            if (lastScene != scene) {
                sceneCount = 0;
            }
            sceneCount++;
            if (sceneCount >= 3) {
                state = (targetScene == scene && conf >= minConfidence) ? 1 : 0;
                if (lastState != state) {
                    callback.onChange();
                }
                lastState = state;
            }
            lastScene = scene;
        }

        @Override
        public void process(String provider) {
        }

        @Override
        public void processWithPriority(String provider, int status) {
        }

        @Override
        public void cancel(String provider) {
        }
    };

    private int targetScene;
    private int minConfidence;
    private int lastScene;

    public SceneStrategy(Job scheduler, GatherCallback callback, int targetScene, int minConfidence) {
        super(scheduler, callback);
        this.targetScene = targetScene;
        this.minConfidence = minConfidence;
    }

    @Override
    public void start() {
        EventHub.addScanTask(sceneListener);
    }

    @Override
    public void stop() {
        EventHub.removeScanTask(sceneListener);
    }

    @Override
    public boolean isActive() {
        return state == 1;
    }

}
