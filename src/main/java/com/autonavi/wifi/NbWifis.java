/*
 * A list of neighbouring access points, each an NbWifi, plus one age value for the whole list. The
 * list behavior comes from ArrayList. Both macsAge and each NbWifi age are clamped into the
 * WifiConstants range DEFAULT_MIN to DEFAULT_MAX before being stored as short.
 */
package com.autonavi.wifi;

import com.autonavi.wifi.util.NumberUtils;

import java.util.ArrayList;

/**
 *
 * 周边wifi列表
 *
 */
@SuppressWarnings("serial")
public class NbWifis extends ArrayList<NbWifis.NbWifi> {

  // wifi 列表延迟
  private short macsAge;

  public NbWifis() {
    // macsAge starts at 0 without going through the clamp in setMacsAge.
    macsAge = 0;
  }

  public void setMacsAge(int age) {
    // Uses the same clamp as NbWifi.setAge; macsAge has no getter here, so it is read only through
    // toString.
    if (age > com.autonavi.wifi.common.WifiConstants.DEFAULT_MAX.intValue()) {
      age = com.autonavi.wifi.common.WifiConstants.DEFAULT_MAX.intValue();
    }
    if (age < com.autonavi.wifi.common.WifiConstants.DEFAULT_MIN.intValue()) {
      age = com.autonavi.wifi.common.WifiConstants.DEFAULT_MIN.intValue();
    }
    this.macsAge = (short) age;
  }

  public String toString() {
    // The ArrayList text calls each NbWifi.toString, and macsAge follows it.
    return (new StringBuilder()).append("NbWifis{").append(super.toString())
        .append("macsAge=").append(macsAge).append('}').toString();
  }

  /**
   * 周边wifi
   */
  public static class NbWifi {

    // mac地址
    private MacAddress2 mac;

    private String ssid;

    // 信号强度
    private byte rssi;

    // 扫描到至定位的时间延迟
    private short age;

    // 频率
    private short freq;

    /**
     * Starts with a fresh MacAddress2, an empty SSID, and zero rssi, age and freq.
     */
    public NbWifi() {
      mac = new MacAddress2();
      ssid = "";
      rssi = 0;
      age = 0;
      freq = 0;
    }

    public MacAddress2 getMac() {
      return mac;
    }

    public void setMac(MacAddress2 mac) {
      this.mac = mac;
    }

    public String getSsid() {
      return ssid;
    }

    public void setSsid(String ssid) {
      this.ssid = ssid;
    }

    public byte getRssi() {
      return rssi;
    }

    public void setRssi(byte rssi) {
      this.rssi = rssi;
    }

    public int getAge() {
      return NumberUtils.toInt(age);
    }

    /**
     * 设置 age
     *
     * @param age age
     */
    public void setAge(int age) {
      // For example, a value below DEFAULT_MIN is raised to DEFAULT_MIN before the cast to short.
      if (age > com.autonavi.wifi.common.WifiConstants.DEFAULT_MAX.intValue()) {
        age = com.autonavi.wifi.common.WifiConstants.DEFAULT_MAX.intValue();
      }
      if (age < com.autonavi.wifi.common.WifiConstants.DEFAULT_MIN.intValue()) {
        age = com.autonavi.wifi.common.WifiConstants.DEFAULT_MIN.intValue();
      }
      this.age = (short) age;
    }

    public short getFreq() {
      return freq;
    }

    /**
     * freq is stored as given, with no range check, unlike age.
     */
    public void setFreq(short freq) {
      this.freq = freq;
    }

    /**
     * Prints the raw short age field, not the value from getAge().
     */
    public String toString() {
      return (new StringBuilder()).append("NbWifi{mac=").append(mac)
          .append(", ssid=\'").append(ssid).append('\'').append(", rssi=")
          .append(rssi).append(", age=").append(age).append(", freq=")
          .append(freq).append('}').toString();
    }
  }
}
