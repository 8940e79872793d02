/*
 * Records one Wi-Fi scan: its results, its time, a scan state and whether it is valid for the
 * server. It can compare itself with another scan and list its BSSIDs for logs.
 */
package com.tencent.nlp_base.gps;

import android.net.wifi.ScanResult;

import com.tencent.nlp_base.location.wifi.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class WifiScanSnapshot {
  
  /**
   * A shared empty instance with time 0 that is marked not valid.
   */
  public static final WifiScanSnapshot EMPTY = new WifiScanSnapshot(Collections.<ScanResult>emptyList(), 0, 0, false);
  
  public final List<ScanResult> scanResults;
  public final long timestamp;
  private final int scanState;
  public final boolean valid;
  
  public WifiScanSnapshot(List<ScanResult> scanResults, long timestamp, int scanState, boolean validForServer) {
    this.timestamp = timestamp;
    this.scanState = scanState;
    // The results are copied, so later changes to the caller's list do not reach this snapshot; a
    // null list throws here.
    this.scanResults = new ArrayList<ScanResult>(scanResults);
    this.valid = validForServer;
  }

  /**
   * 两次扫描都至少有3个结果时, 才交给WifiUtils比较
   */
  public boolean isSimilarTo(WifiScanSnapshot p2) {
    return p2.scanResults != null && this.scanResults!=null 
        && p2.scanResults.size() >= 3 && this.scanResults.size() >= 3
        && !WifiUtils.differsSignificantly(this.scanResults, p2.scanResults);
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    Iterator<ScanResult> iterator = scanResults.iterator();
    while (iterator.hasNext()) {
      // Each BSSID is followed by a comma, so two results give "a,b," and no results give an empty
      // string.
      sb.append(iterator.next().BSSID+",");
    }
    return sb.toString();
  }
  
}
