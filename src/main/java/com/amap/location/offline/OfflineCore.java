/*
 * Estimates a position from the visible cells using positions stored for them earlier, and stores
 * new locations under those cells. locate weights each fresh cell by signal and looks up rows for
 * the main cells. Only when that fails and the accepted accuracy exceeds 1000 does it look up the
 * other cells under a confidence threshold, then it averages the rows. saveLocation stores the
 * location under every fresh cell id along with the strongest Wi-Fi ids. Both use the
 * OfflineDatabase singleton, which is pruned at construction and on every 102nd save.
 */
package com.amap.location.offline;

import com.amap.location.offline.db.OfflineDatabase;
import com.amap.location.offline.mini.model.OfflineRecord;
import com.amap.location.scan.sort.ScanUtil;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.log.Logger;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.util.LocationFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OfflineCore {
   /**
    * Counts saves since the last size prune; see saveLocation.
    */
   private int writeCount;
   /**
    * Coordinates are stored as integers of degrees times this factor, e.g. 39.908765 becomes
    * 39908765.
    */
   private double scale = 1000000.0D;
   private SignalComparator comparator = new SignalComparator();
   private int counter = 0;

   public OfflineCore() {
      OfflineDatabase.getInstance().removeExpired();
      OfflineDatabase.getInstance().removeExcess();
   }

   public TaskRequest locate(FpsRecord fps, int accuracy) {
      try {
         if(fps != null && fps.cellList != null && fps.cellList.size() > 0) {
            TaskRequest result = null;
            AppHub.getTimeProvider().refresh();
            HashMap<Long, Integer> scores = new HashMap<>();
            Iterator cellIterator = fps.cellList.iterator();

            String mainCellIds = "";
            String otherCellIds = "";
            while (cellIterator.hasNext()) {
               CellBase cellBase = (CellBase) cellIterator.next();
               // Only valid cells whose last update is at most cellAge milliseconds old take part;
               // saveLocation applies the same filter.
               if (cellBase != null && cellBase.isValid() && AppHub.getTimeProvider().currentTimeMillis() - cellBase.lastUpdateUtcMills <= OfflineConfig.cellAge) {
                  long cellIdLong = ScanUtil.macToLong(cellBase.getFullKey());
                  String cellIdStr = String.valueOf(cellIdLong);
                  if (cellBase.main) {
                     // Ids are joined with commas because they go directly into an SQL IN list.
                     mainCellIds = mainCellIds + (LocationFormatter.isEmpty(mainCellIds) ? cellIdStr : ("," + cellIdStr));
                  } else {
                     otherCellIds = otherCellIds + (LocationFormatter.isEmpty(otherCellIds) ? cellIdStr : ("," + cellIdStr));
                  }
                  // The score per cell id later weights each stored row in buildResult; a repeated
                  // id keeps the last score.
                  scores.put(cellIdLong, rssiToScore(cellBase.signalStrength));
               }
            }

            List<Long> recentWifiIds = this.selectRecentIds(fps);
            if (!LocationFormatter.isEmpty(mainCellIds)) {
               // minScore 100 keeps only rows at full confidence: main rows, rows whose neighbour
               // list holds a current Wi-Fi id, or rows stored with conf 100.
               List<OfflineRecord> mainCandidates = OfflineDatabase.getInstance().queryCandidates(mainCellIds, recentWifiIds, 100);
               if (mainCandidates.size() > 0) {
                  result = buildResult(scores, mainCandidates, accuracy);
               }
            }

            if (result != null) {
               LogHolder.setLevel(100807);
            }

            // The non-main cells are used only when the main cells gave no result and the caller
            // accepts more than 1000.
            if (result == null && accuracy > 1000 && !LocationFormatter.isEmpty(otherCellIds)) {
               // A coarser accepted accuracy lowers the bar: 1800 selects conf20 (60 by default),
               // and above 3000 the threshold stays 0, so every row passes.
               int confThreshold = 0;
               if (accuracy <= 1500) {
                  confThreshold = OfflineConfig.conf15;
                  LogHolder.setLevel(100812);
               } else if (accuracy <= 2000) {
                  confThreshold = OfflineConfig.conf20;
                  LogHolder.setLevel(100813);
               } else if (accuracy <= 3000) {
                  confThreshold = OfflineConfig.conf30;
                  LogHolder.setLevel(100814);
               } else {
                  LogHolder.setLevel(100815);
               }

               List<OfflineRecord> otherCandidates = OfflineDatabase.getInstance().queryCandidates(otherCellIds, recentWifiIds, confThreshold);
               if (otherCandidates.size() > 0) {
                  result = buildResult(scores, otherCandidates, accuracy);
               }

               if (result != null) {
                  // The threshold is matched against the config values in order, so if two of them
                  // are equal the earlier branch's code wins.
                  if (confThreshold == OfflineConfig.conf15) {
                     LogHolder.setLevel(100808);
                  } else if (confThreshold == OfflineConfig.conf20) {
                     LogHolder.setLevel(100809);
                  } else if (confThreshold == OfflineConfig.conf30) {
                     LogHolder.setLevel(100810);
                  } else {
                     LogHolder.setLevel(100811);
                  }
               }
            }

            return result;
         } else {
            return null;
         }
      } catch (Throwable e) {
         Logger.error("MiniOfflineCore", e);
         return null;
      }
   }

   // Weighted average of the candidate positions, weighted by signal score plus stored confidence
   private TaskRequest buildResult(HashMap<Long, Integer> scores, List<OfflineRecord> records, int accuracy) {
      TaskRequest result = null;
      if(records != null && records.size() >= 0) {
         double lngSum = 0.0D;
         double latSum = 0.0D;
         int weightSum = 0;

         int weight;
         for(Iterator<OfflineRecord> iterator = records.iterator(); iterator.hasNext(); weightSum += weight) {
            OfflineRecord record = iterator.next();
            // The id comes from the query's IN list, so locate recorded its score; with score 80
            // and conf 100 the weight is 180.
            weight = scores.get(record.id) + record.conf;

            // Example: A at lat 30.0 with weight 180 and B at 30.1 with weight 120 give (5400 +
            // 3612) / 300 = 30.04.
            latSum += (double)record.lat / this.scale * (double)weight;
            lngSum += (double)record.lng / this.scale * (double)weight;
         }

         // An empty list leaves the sum at zero; returning null avoids dividing by it.
         if(weightSum == 0) {
            return null;
         }

         result = new TaskRequest();
         result.setTime(AppHub.getTimeProvider().currentTimeMillis());
         result.setErrorCode(String.valueOf(0));
         result.setProvider("mini");
         result.setLongitude(lngSum / (double)weightSum);
         result.setLatitude(latSum / (double)weightSum);
         result.setAccuracy((float)accuracy);
      }

      return result;
   }

   public void saveLocation(FpsRecord fps, TaskRequest location) {
      try {
         if(fps == null || fps.cellList == null || fps.cellList.size() <= 0 || location == null || fps.cellList.size() > 100) {
            return;
         }

         if(location.getLocationType() == 14 || location.getLocationType() == 4) {
            return;
         }

         // Only locations reported within 550 are stored, so the cache holds positions at least
         // that precise.
         if(location.getAccuracy() > 550.0F) {
            return;
         }

         HashMap<Long, OfflineRecord> records = new HashMap<>();
         // The same strongest Wi-Fi ids become the neighbour list of every cell of this location;
         // queryCandidates later matches current ids against them.
         String neighborIds = this.buildIdList(fps);
         String cellIds = "";
         Iterator cellIterator = fps.cellList.iterator();

         while(cellIterator.hasNext()) {
            CellBase cellBase = (CellBase)cellIterator.next();
            if(cellBase != null && cellBase.isValid() && AppHub.getTimeProvider().currentTimeMillis() - cellBase.lastUpdateUtcMills <= OfflineConfig.cellAge) {
               long cellId = ScanUtil.macToLong(cellBase.getFullKey());
               String cellIdStr = String.valueOf(cellId);
               cellIds = cellIds + (LocationFormatter.isEmpty(cellIds)?cellIdStr:"," + cellIdStr);
               // Every cell of one location gets the same scaled position and a timestamp in
               // seconds; only the main flag and the signal score differ per cell.
               int lat = (int)Math.round(location.getLatitude() * this.scale);
               int lng = (int)Math.round(location.getLongitude() * this.scale);
               long timestamp = location.getTime() / 1000L;
               int score = this.rssiToScore(cellBase.signalStrength);
               int acc = (int)location.getAccuracy();
               OfflineRecord record = new OfflineRecord(cellBase.main, false, cellId, lat, lng, acc, score, neighborIds, timestamp);
               records.put(Long.valueOf(cellId), record);
            }
         }

         if(!LocationFormatter.isEmpty(cellIds)) {
            // Sets stored on records whose id already has a row, so saveAll updates those rows and
            // inserts the rest.
            OfflineDatabase.getInstance().markMainRows(cellIds, records);
         }

         OfflineDatabase.getInstance().saveAll(records);
         // Because of the post-increment the check sees 0 to 101, so the size prune runs on every
         // 102nd save.
         if(this.writeCount++ > 100) {
            this.writeCount = 0;
            OfflineDatabase.getInstance().removeExcess();
         }
      } catch (Exception e) {
         Logger.error("MiniOfflineCore", e);
      }

   }

   // Ids of up to 30 of the strongest recently seen Wi-Fi access points
   private List<Long> selectRecentIds(FpsRecord fps) {
      ArrayList<Long> ids = new ArrayList<>();
      if(fps != null && fps.wifiList.size() > 0) {
         ArrayList<WifiInfo2> recent = new ArrayList<>();
         Iterator wifiIterator = fps.wifiList.iterator();

         while(wifiIterator.hasNext()) {
            WifiInfo2 wifi = (WifiInfo2)wifiIterator.next();
            // Wi-Fi must be strictly younger than wifiAge, while cells may be exactly cellAge old.
            if((int)(AppHub.getTimeProvider().currentTimeMillis() - wifi.lastUpdateUtcMills) < OfflineConfig.wifiAge) {
               recent.add(wifi);
            }
         }

         Collections.sort(recent, this.comparator);
         int count = Math.min(recent.size(), 30);

         for(int i = 0; i < count; ++i) {
            long id = ScanUtil.longToMac(recent.get(i).mac);
            // Entries whose conversion gives -1 are dropped, so fewer than 30 ids can result.
            if(id != -1L) {
               ids.add(Long.valueOf(id));
            }
         }
      }

      return ids;
   }

   /**
    * Joins the selected Wi-Fi ids with commas, e.g. [11, 22] gives "11,22"; with no ids the result
    * is an empty string.
    */
   private String buildIdList(FpsRecord fps) {
      List<Long> ids = this.selectRecentIds(fps);
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < ids.size(); ++i) {
         buffer.append(ids.get(i));
         if(i < ids.size() - 1) {
            buffer.append(",");
         }
      }

      return buffer.toString();
   }

   // Maps a signal strength in dBm to a score between 10 and 100; 99 means unknown
   private int rssiToScore(int rssi) {
      // Above the floor the score is rssi + 130: -85 dBm gives 45, -120 or lower gives 10, -30 or
      // higher gives 100, and 99 gives 1.
      return rssi==99?1: rssi <= -120?10: rssi >= -30?100:rssi + 130;
   }

   /**
    * Orders access points by rssi descending, so -40 sorts before -70 and the 30-entry cut keeps
    * the strongest.
    */
   private static class SignalComparator implements Comparator<WifiInfo2>{
      @Override
      public int compare(WifiInfo2 firstWifi, WifiInfo2 secondWifi) {
         return compareStrength(firstWifi, secondWifi);
      }

      public int compareStrength(WifiInfo2 firstWifi, WifiInfo2 secondWifi) {
         return Integer.compare(secondWifi.rssi, firstWifi.rssi);
      }
   }

}
