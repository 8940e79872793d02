/*
 * Holds Bluetooth reference readings as an ArrayList of Bluetooth entries. Each entry carries a
 * MacAddress2, a UUID, major and minor identifiers, RSSI, transmit power, estimated accuracy and
 * descriptive device fields. Most setters store their argument as given; setUuid alone checks its
 * input, keeping the previous UUID when the hyphen-stripped text is not 32 UTF-8 bytes. Both
 * toString methods build their text field by field, and the list's version adds ArrayList's
 * modCount after the elements.
 */
package com.autonavi.location.model.bluetooth;

import com.autonavi.wifi.MacAddress2;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Bluetooth参考数据列表
 * 
 */
public class BluetoothList extends ArrayList<BluetoothList.Bluetooth> {
    
    /**
     * Bluetooth参考数据
     */
    public static class Bluetooth {
        
        /**
         * Starts as a new MacAddress2 rather than null, so getMac returns an object before any
         * setMac call.
         */
        private MacAddress2 mac = new MacAddress2();
        
        /**
         * The default already meets setUuid's rule of 32 bytes once hyphens are removed.
         */
        private String uuid = "00000000000000000000000000000000"; // 32个Char
        
        private int major = 0;
        
        private int minor = 0;
        
        /**
         * A signed byte holding -128..127.
         */
        private byte rssi = 0;
        
        private int power = 0;
        
        private int accuracy = 0;
        
        /** Bluetooth描述名称 */
        private String name;
        
        /** Bluetooth蓝牙类型 */
        private int type;
        
        /** Bluetooth连接状态 */
        private int connect;
        
        /** Bluetooth 设备主要类别 */
        private int mainDeviceType;
        
        /** Bluetooth 设备次要类别 */
        private int subDeviceType;
        
        /**
         * 蓝牙的媒介访问控制地址
         * 
         * @return the mac
         */
        public MacAddress2 getMac() {
            return mac;
        }
        
        /**
         * 蓝牙的媒介访问控制地址
         * 
         * @param mac
         *            the mac to set
         */
        public void setMac(MacAddress2 mac) {
            // Replaces the reference without copying; a null passed here is stored and later
            // prints as null.
            this.mac = mac;
        }
        
        /**
         * 蓝牙的统一识别码
         * 
         * @return the uuid
         */
        public String getUuid() {
            return uuid;
        }
        
        /**
         * 蓝牙的统一识别码，去掉"-"后不是32字节时忽略
         * 
         * @param uuid
         *            the uuid to set
         */
        public void setUuid(String uuid) {
            // Hyphens are removed only for the length test, and the stored value is the argument
            // as passed: 12345678-1234-1234-1234-123456789abc (36 characters, 32 after stripping)
            // is kept with its hyphens. Non-ASCII characters count as several UTF-8 bytes, and a
            // null argument throws NullPointerException from replaceAll.
            int length = uuid.replaceAll("-", "").getBytes(Charset.forName("UTF-8")).length;
            // Any other length leaves the previous UUID, initially 32 zeros, in place.
            if (length == 32) {
                this.uuid = uuid;
            }
        }
        
        /**
         * 蓝牙的主要识别信息
         * 
         * @return the major
         */
        public int getMajor() {
            return major;
        }
        
        /**
         * 蓝牙的主要识别信息
         * 
         * @param major
         *            the major to set
         */
        public void setMajor(int major) {
            this.major = major;
        }
        
        /**
         * 蓝牙的次要识别信息
         * 
         * @return the minor
         */
        public int getMinor() {
            return minor;
        }
        
        /**
         * 蓝牙的次要识别信息
         * 
         * @param minor
         *            the minor to set
         */
        public void setMinor(int minor) {
            this.minor = minor;
        }
        
        /**
         * 蓝牙RSSI值
         * 
         * @return the rssi
         */
        public byte getRssi() {
            return rssi;
        }
        
        /**
         * 蓝牙RSSI值
         * 
         * <p>
         * 此处没有验证存储RSSI时是否合理，请使用者自行验证
         * </p>
         * 
         * @param rssi
         *            the rssi to set
         */
        public void setRssi(byte rssi) {
            this.rssi = rssi;
        }
        
        /**
         * 蓝牙发射功率
         * 
         * @return the power
         */
        public int getPower() {
            return power;
        }
        
        /**
         * 蓝牙发射功率
         * 
         * @param power
         *            the power to set
         */
        public void setPower(int power) {
            this.power = power;
        }
        
        /**
         * 估算的距离精度
         * 
         * @return the accuracy
         */
        public int getAccuracy() {
            return accuracy;
        }
        
        /**
         * Bluetooth描述名称
         * 
         * @return
         */
        public String getName() {
            return name;
        }
        
        /**
         * Bluetooth描述名称
         * 
         * @param name
         */
        public void setName(String name) {
            this.name = name;
        }
        
        /**
         * Bluetooth蓝牙类型
         * 
         * @return
         */
        public int getType() {
            return type;
        }
        
        /**
         * Bluetooth蓝牙类型
         * 
         * @param type
         */
        public void setType(int type) {
            // type and connect hold ints as given with no range check; like mainDeviceType and
            // subDeviceType, they start at 0, and name starts null.
            this.type = type;
        }
        
        /**
         * Bluetooth连接状态
         * 
         * @return
         */
        public int getConnect() {
            return connect;
        }
        
        /**
         * Bluetooth连接状态
         * 
         * @param connect
         */
        public void setConnect(int connect) {
            this.connect = connect;
        }
        
        /**
         * Bluetooth 设备主要类别
         * 
         * @return
         */
        public int getMainDeviceType() {
            return mainDeviceType;
        }
        
        /**
         * Bluetooth 设备主要类别
         * 
         * @param mainDeviceType
         */
        public void setMainDeviceType(int mainDeviceType) {
            this.mainDeviceType = mainDeviceType;
        }
        
        /**
         * Bluetooth 设备次要类别
         * 
         * @return
         */
        public int getSubDeviceType() {
            return subDeviceType;
        }
        
        /**
         * Bluetooth 设备次要类别
         * 
         * @param subDeviceType
         */
        public void setSubDeviceType(int subDeviceType) {
            this.subDeviceType = subDeviceType;
        }
        
        @Override
        public String toString() {
            // Strings are quoted; an unset name prints as 'null' because StringBuffer.append
            // writes a null String as the text null.
            StringBuffer buffer = new StringBuffer();
            buffer.append("Bluetooth{");
            // mac is printed through MacAddress2's own toString.
            buffer.append("mac=").append(mac);
            buffer.append(", uuid='").append(uuid).append('\'');
            buffer.append(", major=").append(major);
            buffer.append(", minor=").append(minor);
            buffer.append(", rssi=").append(rssi);
            buffer.append(", power=").append(power);
            buffer.append(", accuracy=").append(accuracy);
            buffer.append(", name='").append(name).append('\'');
            buffer.append(", type=").append(type);
            buffer.append(", connect=").append(connect);
            buffer.append(", mainDeviceType=").append(mainDeviceType);
            buffer.append(", subDeviceType=").append(subDeviceType);
            buffer.append('}');
            return buffer.toString();
        }
        
    }
    
    @Override
    public String toString() {
        // Output is Bluetooths{, then ArrayList's bracketed elements, then modCount=N with no
        // separator. modCount is AbstractList's count of structural changes such as add and
        // remove, e.g. Bluetooths{[]modCount=0} for a new empty list.
        StringBuffer buffer = new StringBuffer();
        buffer.append("Bluetooths{");
        buffer.append(super.toString());
        buffer.append("modCount=").append(modCount);
        buffer.append('}');
        return buffer.toString();
    }
    
}
