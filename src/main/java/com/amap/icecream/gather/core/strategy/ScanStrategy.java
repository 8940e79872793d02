/*
 * Watches Bluetooth scan results and sets state to 1 when the first connected iBeacon in a batch
 * has the configured sub device type; otherwise it sets state to 0. The listener is registered on
 * the timer's job, and only if the Bluetooth module is already running at start.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.collectorinfo.BluetoothColInfo;
import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.model.bluetooth.IBeaconDevice;
import com.amap.location.support.module.sensor.TimedSensorListener;
import com.amap.location.support.task.Job;

import java.util.List;

/**
 * description: 蓝牙Beacon判断策略
 * 1.首先判断扫描到 IBeaconDevice类型设备且为已连接状态
 * 2.然后判断设备类型与配置一致
 */
public class ScanStrategy extends GatherStrategy {

    private BluetoothColInfo settings;

    public ScanStrategy(Job scheduler, GatherCallback callback, BluetoothColInfo settings) {
        super(scheduler, callback);
        this.settings = settings;
    }

    @Override
    public void start() {
        // If the module is not running, nothing is registered and state stays -1. The strategy
        // then stays inactive, which blocks the manager's all-active start until the strategy is
        // started again while the module runs.
        if (AppHub.getModules().getBluetoothModule().isRunning()) {
            AppHub.getModules().getBluetoothModule().register(scanListener, timer.getCurrentJob());
        }
    }

    @Override
    public void stop() {
        AppHub.getModules().getBluetoothModule().unregister(scanListener);
    }

    @Override
    public boolean isActive() {
        //是否已连接指定类型的设备
        return state == 1;
    }

    private TimedSensorListener scanListener = new TimedSensorListener() {
        @Override
        public long getTimestamp() {
            return settings.interval;
        }

        @Override
        public void onSensorData(int type, List<BluetoothDevice2> data) {
            // Null or empty batches are ignored and leave state unchanged.
            if (data != null && data.size() > 0) {
                boolean connected = false;
                int deviceType = 0;
                for (BluetoothDevice2 bl : data) {
                    if (bl instanceof IBeaconDevice) {
                        IBeaconDevice beacon = (IBeaconDevice) bl;
                        if (beacon.connected) {
                            // Only the first connected beacon counts. Example: with a
                            // settings.subDeviceType of 3, a first connected beacon of type 5
                            // gives 0 even if a later one is type 3. A batch with no connected
                            // beacon also gives 0.
                            deviceType = beacon.subDeviceType;
                            connected = true;
                            break;
                        }
                    }
                }
                state = (connected && deviceType == settings.subDeviceType) ? 1 : 0;
                if (lastState != state) {
                    callback.onChange();
                }
                lastState = state;

            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

}
