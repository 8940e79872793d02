/*
 * Snapshot of one fingerprint: cell, wifi and Bluetooth readings with their update times, plus
 * pressure, light, satellite counts and a sensor token. Each radio source has its own reset
 * method, which zeroes its time and swaps in a new empty list. copy builds an independent record,
 * while copyFrom carries over only the cell part.
 */
package com.amap.location.support.model;

import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.task2.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 指纹实体类
 *
 */
public class FpsRecord implements Serializable {

    /**
     * 基站更新时间
     */
    public long cellUpdateTime;

    /**
     * wifi更新时间
     */
    public long wifiUpdateTime;

    /**
     * 蓝牙更新时间
     */
    public long bluetoothUpdateTime;

    /**
     * 运营商
     */
    public String networkOperator;

    /**
     * 主基站
     */
    public CellBase mainCell;

    /**
     * 主wifi
     */
    public WifiInfo2 mainWifi;

    /**
     * 基站列表
     */
    public List<CellBase> cellList = new ArrayList<CellBase>();

    /**
     * wifi列表
     */
    public List<WifiInfo2> wifiList = new ArrayList<WifiInfo2>();

    /**
     * 蓝牙设备列表
     */
    public List<BluetoothDevice2> bluetoothList = new ArrayList<BluetoothDevice2>();

    /**
     * 历史cell列表
     */
    public List<CellBase> historyCellList = new ArrayList<CellBase>();

    /**
     * 气压
     */
    public float pressure;

    /**
     * 光强
     */
    public float light;
    /**
     * Set in the constructor; copy calls copy on it, so copy fails if this is set to null.
     */
    public Token sensorValues;

    /**
     * 收星个数
     */
    public int[] cn0Count;

    /**
     * cn0Count starts with two zero slots. copy reads indices 0 and 1, so a replacement array
     * needs at least two entries.
     */
    public FpsRecord() {
        cn0Count = new int[]{0, 0};
        sensorValues = new Token();
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Takes only the cell time, operator, main cell and cell list. It assigns the same list object
     * rather than copying it, so later additions to either record's cellList show in both. A null
     * source is ignored.
     */
    public void copyFrom(FpsRecord from) {
        if (from == null) {
            return;
        }

        cellUpdateTime = from.cellUpdateTime;
        networkOperator = from.networkOperator;
        mainCell = from.mainCell;
        cellList = from.cellList;
    }

    /**
     * Replaces the list instead of clearing it, so a record that shares the old list through
     * copyFrom keeps its contents.
     */
    public void resetCell() {
        cellUpdateTime = 0;
        networkOperator = null;
        mainCell = null;
        cellList = new ArrayList<CellBase>();
    }

    public void resetWifi() {
        wifiUpdateTime = 0;
        mainWifi = null;
        wifiList = new ArrayList<WifiInfo2>();
    }

    public void resetBluetooth() {
        bluetoothUpdateTime = 0;
        bluetoothList = new ArrayList<BluetoothDevice2>();
    }

    /**
     * The main cell and main wifi are copied through their own copy methods. The four lists are
     * new ArrayLists that hold the same element objects, so changing an element affects both
     * records, but adding to a list does not.
     */
    public FpsRecord copy() {
        FpsRecord record = new FpsRecord();

        record.cellUpdateTime = cellUpdateTime;
        record.wifiUpdateTime = wifiUpdateTime;
        record.bluetoothUpdateTime = bluetoothUpdateTime;
        record.networkOperator = networkOperator;
        if (mainCell != null) {
            record.mainCell = mainCell.copy();
        }

        if (mainWifi != null) {
            record.mainWifi = mainWifi.copy();
        }

        record.cellList.addAll(cellList);
        record.wifiList.addAll(wifiList);
        record.bluetoothList.addAll(bluetoothList);
        record.historyCellList.addAll(historyCellList);

        record.pressure = pressure;
        record.light = light;

        record.cn0Count[0] = cn0Count[0];
        record.cn0Count[1] = cn0Count[1];

        record.sensorValues = sensorValues.copy();

        return record;
    }

    @Override
    public String toString() {
        return "AmapFps{"
                + "cellUpdateSystemTime=" + cellUpdateTime
                + ", wifiUpdateSystemTime=" + wifiUpdateTime
                + ", bluetoothUpdateSystemTime=" + bluetoothUpdateTime
                + ", networkOperator='" + networkOperator + '\''
                + ", pressureSensorValue=" + pressure
                + ", lightSensorValue=" + light
                + ", cn0Count=" + Arrays.toString(cn0Count)
                + ", mainAmapCell=" + mainCell
                + ", mainAmapWifi=" + mainWifi
                + ", amapCellList=" + cellList
                + ", amapWifiList=" + wifiList
                + ", amapBluetoothList=" + bluetoothList
                + ", historyCellList=" + historyCellList
                + '}';
    }
}
