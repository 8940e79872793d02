/*
 * Wraps a live location cache and an offline lookup store behind a process-wide singleton;
 * getInstance returns null until init has run. Passive fixes are forwarded to the live cache, and
 * getCachedLocation reads its last location back. getLocation builds an offline estimate from the
 * current cell and the scanned Wi-Fi list, each looked up in the offline store, then stamps fresh
 * times and a source extra on the result. Queries that get past an empty scan record hits for the
 * matched Wi-Fi keys, and the query path reports an outcome of 1, 0 or -1 to usage statistics.
 */
package com.xiaomi.location.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.xiaomi.location.cache.LocationCache;
import com.xiaomi.location.common.bluetooth.CellMonitor;
import com.xiaomi.location.common.bluetooth.WifiMonitor;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.LocationRecord;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.nlp.UsageStatistics;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class LocationCacheWrapper {
    private Context context;
    private LocationCache cache;
    private com.xiaomi.location.offline2.LocationCache offlineSource;

    private static LocationCacheWrapper instance;

    public static LocationCacheWrapper getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls with another context or looper change
     * nothing.
     */
    public static void init(Context context, Looper looper) {
        if(instance == null) {
            instance = new LocationCacheWrapper(context, looper);
        }
    }

    private LocationCacheWrapper(Context context, Looper looper) {
        this.context = context;
        cache = new LocationCache(this.context, looper);
        offlineSource = new com.xiaomi.location.offline2.LocationCache(this.context);
    }

    public Location getCachedLocation() {
        return cache != null ? cache.getLastLocation() : null;
    }

    public void onPassiveLocation(LocationRecord record) {
        Logger.debug("LocationCacheWapper", "receive passive location of "
                + (record.getLocation().getProvider() != null ? record.getLocation().getProvider() : "null"));
        if(cache != null) {
            cache.postLocation(record);
        }
    }

    /**
     * Returns null when the offline query finds nothing; otherwise overwrites the fix's wall-clock
     * time and elapsed-realtime nanos (the latter needs API 17), keeps any existing extras and
     * adds source=3.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Location getLocation(int offlineMinMatch, boolean positiveNegotive) {
        Location loc = queryOfflineLocation(offlineMinMatch, positiveNegotive);
        if(loc != null) {
            long localtime = System.currentTimeMillis();
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            loc.setTime(localtime);
            loc.setElapsedRealtimeNanos(elapsedRealtimeNanos);
            Bundle extras = loc.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putInt("source", 3);
            loc.setExtras(extras);
        }
        return loc;
    }

    /**
     * Exits are tried in order: nearest Wi-Fi within 200 m of the cell fix, then the
     * too-few-matches fallback, then disagreement above 500 m between any two matches, and last
     * the plain average of all matches.
     */
    private Location queryOfflineLocation(int offlineMinMatch, boolean positiveNegotive) {
        double sumLat, sumLng, minDist;
        sumLat = sumLng = 0;
        // Starts at Integer.MAX_VALUE so the first in-range Wi-Fi location becomes closest;
        // without a cell fix it never changes and closest stays null.
        minDist = Integer.MAX_VALUE;
        Logger.debug("LocationCacheWapper", "getLocation from offline");
        CellTower current = CellMonitor.getInstance().getCurrentCell();
        boolean locCell = false;
        Location cellLoc = null;
        // Without a current cell, locCell stays false, so only Wi-Fi entries whose own extras mark
        // them as type 0 can be counted as matches.
        if(current == null) {
            Logger.warn("LocationCacheWapper", "no sim card");
        } else {
            cellLoc = locateByCell(current);
            if(cellLoc != null) {
                cellLoc.setTime(System.currentTimeMillis());
                locCell = true;
            } else {
                Logger.debug("LocationCacheWapper", "cannot get loc from locCell");
            }
        }

        Location closest = null;
        List<WifiInfo2> wifiList = WifiMonitor.getInstance().getWifiList(10, true);
        // An empty scan counts as outcome 0 and returns before any hit counts are recorded.
        if(wifiList.isEmpty()) {
            UsageStatistics.getInstance(context).countOfflineResult(0);
            return null;
        }
        int maxAccuracy = NlpConfig.getInstance().getOfflineMaxAccuracy();
        int matchWifiCount = 0;
        float sumAccu = 0f;
        int filteredLowAccu = 0;
        int filteredNotInOff = 0;
        int filteredNotToCell = 0;
        int notInCellCount = 0;
        List<Location> matchedLoc = new ArrayList<Location>();
        List<String> matchedKeys = new ArrayList<String>();
        Location toLoc = null;
        for(int i = 0; i < wifiList.size(); i++) {
            WifiInfo2 wifi = wifiList.get(i);
            if(wifi == null) {
                continue;
            }
            com.xiaomi.location.offline2.LocationCache.CacheKey key = com.xiaomi.location.offline2.LocationCache.CacheKey.fromWifi(wifi);
            Location wifiLoc = locateByWifi(key);
            if(wifiLoc == null) {
                filteredNotInOff ++;
            } else {
                float accuracy = wifiLoc.getAccuracy();
                // With positiveNegotive set, negative accuracies are dropped too.
                if(accuracy > maxAccuracy || (positiveNegotive && accuracy < 0)) {
                    filteredLowAccu ++;
                } else {
                    // With a cell fix, a Wi-Fi location more than 5000 m from it is skipped
                    // entirely, so it neither becomes closest nor adds to the sums.
                    if(locCell && (cellLoc != null)) {
                        double geoDist = wifiLoc.distanceTo(cellLoc);
                        if(geoDist > 5000) {
                            filteredNotToCell ++;
                            continue;
                        }
                        if(geoDist < minDist) {
                            minDist = geoDist;
                            closest = wifiLoc;
                        }
                    }

                    // The last type-0 entry seen becomes toLoc, the fallback when matched points
                    // disagree.
                    boolean fromCell = isCellLocation(wifiLoc);
                    if(fromCell) {
                        toLoc = wifiLoc;
                    }
                    if(!locCell && !fromCell) {
                        notInCellCount ++;
                    }
                    if(locCell || fromCell) {
                        sumLat += wifiLoc.getLatitude();
                        sumLng += wifiLoc.getLongitude();
                        // A zero or negative accuracy (negative only reaches here when
                        // positiveNegotive is false) counts as maxAccuracy; with max 100,
                        // accuracies 30 and 0 give sumAccu 130.
                        sumAccu += accuracy > 0 ? accuracy : maxAccuracy;
                        matchWifiCount ++;

                        matchedLoc.add(wifiLoc);
                        matchedKeys.add(key.key);
                    }
                }
            }
        }
        // Hits are recorded for every matched key, even when the query later returns null.
        refreshWifiCache(matchedKeys, 1);

        Logger.debug("LocationCacheWapper", "offline wifi info: matched=" + matchWifiCount
                + ", min matched="+ offlineMinMatch + ", not in offline=" + filteredNotInOff
                + ", low accuracy=" + filteredLowAccu + ", max to cell=" + filteredNotToCell
                + ", offline but no cell=" + notInCellCount + ",min dis=" + minDist);

        // closest can only be set while locCell is true, so this exit needs a cell fix and a Wi-Fi
        // match within 200 m of it.
        if(matchWifiCount > 0 && closest != null && (minDist < 200)) {
            UsageStatistics.getInstance(context).countOfflineResult(1);
            closest.setTime(System.currentTimeMillis());
            return closest;
        }
        // With too few matches, only the first matched entry can be returned, and only if it is
        // itself type 0.
        if(matchWifiCount < offlineMinMatch) {
            if(matchWifiCount > 0) {
                Location one = matchedLoc.get(0);
                if(isCellLocation(one)) {
                    UsageStatistics.getInstance(context).countOfflineResult(1);
                    return one;
                }
            }

            UsageStatistics.getInstance(context).countOfflineResult(0);
            return null;
        }

        // Compares every pair of matched points; one pair more than 500 m apart ends the search
        // with toLoc (outcome 1) or null (outcome -1).
        for(int i = 0; i < matchedLoc.size(); i++) {
            for(int j = i + 1; j < matchedLoc.size(); j++) {
                float[] dis = new float[]{-1};
                Location beg = matchedLoc.get(i);
                Location end = matchedLoc.get(j);
                Location.distanceBetween(beg.getLatitude(), beg.getLongitude(), end.getLatitude(), end.getLongitude(), dis);
                if(dis[0] > 500) {
                    if(toLoc != null) {
                        UsageStatistics.getInstance(context).countOfflineResult(1);
                        return toLoc;
                    } else {
                        UsageStatistics.getInstance(context).countOfflineResult(-1);
                        return null;
                    }
                }
            }
        }
        // Plain arithmetic mean: two matches at latitude 10.000 and 10.002 with accuracies 40 and
        // 60 give latitude 10.001 and accuracy 50.
        Location loc = new Location("network");
        loc.setLatitude(sumLat / ((double) matchWifiCount));
        loc.setLongitude(sumLng / ((double) matchWifiCount));
        loc.setAccuracy(sumAccu / ((float) matchWifiCount));
        loc.setTime(System.currentTimeMillis());

        UsageStatistics.getInstance(context).countOfflineResult(1);
        return loc;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so any location with non-null extras but no
     * "type" entry also counts as type 0.
     */
    private boolean isCellLocation(Location loc) {
        Bundle extras = loc.getExtras();
        return extras != null && extras.getInt("type") == 0;
    }

    private Location locateByCell(CellTower current) {
        return offlineSource != null ? offlineSource.getLocationByCell(current) : null;
    }

    private Location locateByWifi(com.xiaomi.location.offline2.LocationCache.CacheKey key) {
        return offlineSource != null ? offlineSource.getLocation(key) : null;
    }

    private void refreshWifiCache(List<String> keys, int step) {
        if(offlineSource != null) {
            offlineSource.recordWifiHits(keys, step);
        }
    }

    /**
     * Clears expired entries in the offline store only; the live cache is left alone.
     */
    public void clearCache() {
        if(offlineSource != null) {
            offlineSource.cleanExpiredCache();
        }
    }

    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if(cache != null) {
            cache.dump(fd, writer, args);
        }
    }
}
