/*
 * Keeps a two-level cache of past network locations, in memory and in a database table, with each
 * entry keyed by the primary cell or, failing that, by the first scanned wifi. Callers hand
 * location records to postLocation, which queues them on the handler's looper. updateCache filters
 * them and loads the table into memory on first use. It then skips a scan that is similar to one
 * already cached, and saveToCache writes the scan and location JSON as encoded blobs to the table
 * before mirroring the row into cacheMap. Every read or write of cacheMap holds its own monitor,
 * and every database access holds dbLock.
 */
package com.xiaomi.location.cache;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.location.common.db.LocationCacheEntry;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.LocationValidator;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.nlp.cache.LocationRecord;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationCache {

	final private static String tag = "LocationCache";

	private Context context;
	private Object dbLock;
	/**
	 * Outer key is the cache type (TYPE_CELL_AVAILABLE or TYPE_WIFI_AVAILABLE) and inner key is
	 * the database row id, so removeDbEntries can find a record from a table row alone.
	 */
	private Map<Integer, Map<Long, LocationRecord>> cacheMap;

	/**
	 * Bound to cacheThreadLooper, so inserts and coordinate clears run one at a time on that
	 * thread instead of on the caller's thread.
	 */
	private CacheHandler handler;
	/**
	 * Becomes true only when loadFromDb returns true; a failed load leaves it false, so the next
	 * accepted location retries the load.
	 */
	private boolean dbLoaded = false;
	/**
	 * Holds the newest location that passed validation in updateCache, whether or not it was then
	 * cached.
	 */
	private Location lastLocation;

	private class CacheHandler extends Handler {
		public CacheHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// INS_LOC_CACHE carries the record from postLocation in msg.obj; DEL_LOC_CACHE has no
			// payload and rescans the whole cache.
			switch (msg.what) {
			case INS_LOC_CACHE:
				// Fully qualified because the imported LocationRecord is the nlp.cache type used
				// for cache entries, a different class from the incoming status record.
				com.xiaomi.location.common.status.LocationRecord result = (com.xiaomi.location.common.status.LocationRecord) msg.obj;
				updateCache(result);
				break;
			case DEL_LOC_CACHE:
				clearMismatchedCache();
				break;
			default:
				Logger.warn(tag, "cache error message type: " + msg.what);
			}
		}

	}

	private final static int INS_LOC_CACHE = 10;
	private final static int DEL_LOC_CACHE = 11;

	// cache type: keyed by the primary cell, or by the first scanned wifi
	private final static int TYPE_CELL_AVAILABLE = 1;
	private final static int TYPE_WIFI_AVAILABLE = 2;

	/**
	 * Insert time of the last successful row insert, compared against getCacheMinIntervalMs to
	 * space out cached locations.
	 */
	private long lastCacheTime = 0L;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");

	public LocationCache(Context context, Looper cacheThreadLooper) {
		this.context = context;
		dbLock = new Object();
		cacheMap = new HashMap<Integer, Map<Long, LocationRecord>>();
		handler = new CacheHandler(cacheThreadLooper);
	}

	/**
	 * A null argument leaves the previous location in place.
	 */
	private void setLastLocation(Location location) {
		if (location != null)
			lastLocation = location;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Returns at once; the filtering and database writes happen later on the handler's looper
	 * thread.
	 */
	public void postLocation(com.xiaomi.location.common.status.LocationRecord value) {
		handler.obtainMessage(INS_LOC_CACHE, value).sendToTarget();
	}

	/**
	 * Clears both stores as soon as any cached location carries an "mcoord" extra that differs,
	 * ignoring case, from the configured coordinate system; entries without that extra never
	 * trigger a clear.
	 */
	private void clearMismatchedCache() {
		synchronized (cacheMap) {
			try {
				boolean mismatch = false;
				for (Entry<Integer, Map<Long, LocationRecord>> entry : cacheMap.entrySet()) {
					// The flag ends both loops at the first mismatch, since one mismatch is enough
					// to drop everything.
					if (mismatch)
						break;
					for (Entry<Long, LocationRecord> location : entry.getValue().entrySet()) {
						if (mismatch)
							break;
						Location loc = location.getValue().getLocation();
						if (loc != null) {
							Bundle extra = loc.getExtras();
							if (extra != null && extra != null) {
								String coord = extra.getString("mcoord");
								if (!TextUtils.isEmpty(coord) && !coord.equalsIgnoreCase(NlpConfig.getInstance().getCoordSystem())) {
									mismatch = true;
								}
							}
						}
					}
				}
				if (mismatch) {
					// Memory is emptied before the table delete, so it stays empty even when the
					// delete below fails and is only logged.
					cacheMap.clear();
					synchronized (dbLock) {
						LocationDbHelper db = null;
						try {
							db = LocationDbHelper.open(context);
							// Null where and args delete every row of the cache table, not just
							// the mismatched ones.
							db.getLocationCacheDao().delete(db, null, null);
						} catch (Exception e) {
							Logger.error(tag, "clear db location coord: " + e);
						} finally {
							// In finally so every open is matched by a release, including when
							// open or delete throws.
							LocationDbHelper.release();
						}
					}
				}
			} catch (Exception e) {
				Logger.error(tag, "check location coord: " + e);
			}
		}
	}

	/**
	 * cache the location with its scanned wifis and cells in memory and database
	 * 
	 * the location is cached if it is valid in the current coordinate system, its source is neither 2 nor 3, its
	 * accuracy lies within the configured limits, the configured interval since the last cache has passed and no
	 * similar wifi scan is cached yet
	 */
	private void updateCache(com.xiaomi.location.common.status.LocationRecord value) {
		if (value == null || value.getLocation() == null) {
			return;
		}

		Location location = value.getLocation();
		// A location invalid for the current coordinate system is dropped before it can become
		// lastLocation.
		if (!LocationValidator.isValidLocation(location, NlpConfig.getInstance().getCoordSystem())) {
			return;
		}
		LocationInfo locationStatus = value.getInfo();
		if (locationStatus == null)
			return;

		// Set before the source, accuracy and interval checks, so getLastLocation also returns
		// locations that are then rejected for caching.
		setLastLocation(location);
		long currentTime = System.currentTimeMillis();

		int source = 0;
		Bundle extra = location.getExtras();
		if (extra != null) {
			// Missing extras or a missing "source" key give 0, which passes the source check
			// below.
			source = extra.getInt("source", 0);
		}
		if (source == 2 || source == 3) {
			Logger.debug(tag, "update locationCache over extra");
			return;
		}
		// Accuracy must lie in the closed range [min, max]; with min 10 and max 100, an accuracy
		// of 5 or 150 is rejected and 100 is kept.
		if (location.getAccuracy() > NlpConfig.getInstance().getCacheMaxAccuracy() || location.getAccuracy() < NlpConfig.getInstance().getCacheMinAccuracy()) {
			Logger.debug(tag, "update locationCache over acc");
			return;
		} else if (Math.abs(currentTime - lastCacheTime) < NlpConfig.getInstance().getCacheMinIntervalMs()) {
			Logger.debug(tag, "update locationCache over time");
			return;
		}

		CellTower primaryCell = locationStatus.cellStatus.currentCell;
		// The cell type needs a primary cell with a non-empty cell key; otherwise the wifi type is
		// chosen.
		int type = getLocationType(primaryCell);
		String key = null;

		List<WifiInfo2> scanWifis = DeviceUtils.resolveCandidates(locationStatus, 50, true);
		List<CellTower> scanCells = new ArrayList<CellTower>();
		// The wifi type needs at least one scanned wifi because its key is that list's first
		// bssid; the cell type goes ahead even with no wifis.
		if (type == TYPE_CELL_AVAILABLE || (type == TYPE_WIFI_AVAILABLE && scanWifis != null && !scanWifis.isEmpty())) {
			if (type == TYPE_CELL_AVAILABLE) {
				// The encoded key is used three ways: as the KEY column, as the key bytes for both
				// blobs, and as the cell-type filter in filterCacheByKey.
				key = encodeKey(primaryCell.getCellKey());
				scanCells.add(primaryCell);
			} else {
				key = encodeKey(scanWifis.get(0).bssid);
			}
			// Neighbor cells are appended after the primary cell, so for the cell type the stored
			// cells list starts with the primary cell.
			List<CellTower> remainedCells = DeviceUtils.listValues(locationStatus.cellStatus.neighborCells);
			if (remainedCells.size() > 0) {
				scanCells.addAll(remainedCells);
			} // else we also cache location even though no cached cells
		} else {
			Logger.debug(tag, "update cache location no both type:" + type);
			return;
		}

		if (key != null) {
			// Loading waits until a location has passed every filter and has a key, and happens at
			// most once after success.
			if (!dbLoaded)
				dbLoaded = loadFromDb();

			// A similar cached scan suppresses the insert, so lastCacheTime is not advanced and
			// the next location is checked against the interval from the earlier insert.
			boolean isWifiSimilar = hasSimilarWifis(scanWifis, type, key);
			Logger.debug(tag, "update local locationCache similar " + isWifiSimilar);

			if (!isWifiSimilar) {
				saveToCache(key, scanWifis, scanCells, location, type);
			}
		}
	}

	private void saveToCache(String key, List<WifiInfo2> cachedWifis, List<CellTower> cachedCells,
			Location cachedLocation, int type) {
		// Expired rows are removed first, so the 100-row cap below counts only rows from the last
		// day.
		trimExpiredCache();
		try {
			JSONObject object = buildScanJson(cachedWifis, cachedCells, type);
			JSONObject locObj = locationToJson(cachedLocation);

			if (object != null && locObj != null) {
				// Both blobs use the same key bytes; loadFromDb and dump decode them with the
				// stored KEY column, so the key written here must equal the one passed to Coder.
				byte[] scan = Coder.aesEncrypt(key.getBytes("UTF-8"), "AES", object.toString().getBytes("UTF-8"));
				byte[] loc = Coder.aesEncrypt(key.getBytes("UTF-8"), "AES", locObj.toString().getBytes("UTF-8"));
				if (scan != null && loc != null) {
					synchronized (dbLock) {
						LocationDbHelper db = null;
						try {
							db = LocationDbHelper.open(context);
							// Every row, oldest insert time first, so index 39 below is the 40th
							// oldest.
							List<LocationCacheEntry> selectedForDel = db.getLocationCacheDao()
									.query(db, null, null, null,
											null, null, "ITS asc", null);
							// over 100 entries: drop the oldest ones up to the 40th
							if (selectedForDel != null && selectedForDel.size() > 100) {
								// Example: with 101 rows, rows whose ITS is at most the 40th
								// oldest time are deleted; ties on that time can remove more than
								// 40, and the new insert then brings the table to about 62.
								Long past = selectedForDel.get(39).getInsertTime();
								String where = "ITS<=?";
								String[] selects = new String[] { String.valueOf(past) };
								List<LocationCacheEntry> delItems = db.getLocationCacheDao()
										.query(db, null, where, selects, null, null, null, null);
								if (delItems != null) {
									// Memory records are removed before the rows so cacheMap keeps
									// mirroring the table.
									removeDbEntries(delItems);
								}
								db.getLocationCacheDao().delete(db, where, selects);
							}
							long currentTime = System.currentTimeMillis();
							// ITS is set to the current time, which trimExpiredCache and the
							// 100-row cap both rely on.
							LocationCacheEntry entry = new LocationCacheEntry(null, key, scan, loc, (long) currentTime,
									(long) 0, (int) type, null, null, null, null);
							long id = db.getLocationCacheDao().insert(db, entry);
							Logger.debug(tag, "cache loc in type " + type + " inserId:" + id
									+ " currentTime:" + currentTime);

							// An id of -1 means the insert failed, so lastCacheTime and memory
							// stay unchanged and the next location is not held back by the
							// interval.
							if (id != -1) {
								lastCacheTime = currentTime;
								JSONArray cachedWifisArray = object.optJSONArray("wifis");
								JSONArray cachedCellsArray = object.optJSONArray("cells");
								// The memory record reuses the arrays just built rather than
								// decoding the stored blob, and is keyed by the new row id.
								LocationRecord lr = new LocationRecord(id, key, type, cachedLocation,
										cachedWifisArray, cachedCellsArray);
								putInCache(lr, id, type);
							}
						} catch (Exception e) {
							Logger.error(tag, "cache loc in error: " + e);
						} finally {
							LocationDbHelper.release();
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(tag, "update cache location error:" + e);
		}
	}

	private void trimExpiredCache() {
		synchronized (dbLock) {
			LocationDbHelper db = null;
			try {
				db = LocationDbHelper.open(context);
				// Rows older than 24 hours, or dated more than 24 hours ahead, are expired; with
				// now = T the where clause keeps only ITS in (T − 86,400,000, T + 86,400,000].
				long validTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
				long futureTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
				String where = "ITS<=? or ITS>?";
				String[] selects = new String[] { String.valueOf(validTime), String.valueOf(futureTime) };
				List<LocationCacheEntry> delItems = db.getLocationCacheDao()
						.query(db, null, where, selects, null, null, null, null);
				// Memory entries for the expired rows go before the rows themselves, using each
				// row's type and id.
				removeDbEntries(delItems);
				db.getLocationCacheDao().delete(db, where, selects);
			} catch (Exception e) {
				Logger.error(tag, "cache check db error: " + e);
			} finally {
				LocationDbHelper.release();
			}
		}
	}

	/**
	 * Check if the cache already holds a record with wifis similar to the scanned ones, or, without scanned wifis,
	 * a record without wifis.
	 * 
	 * @return boolean
	 */
	private boolean hasSimilarWifis(List<WifiInfo2> scanWifis, int type, String key) {
		synchronized (cacheMap) {
			// For the cell type only records with the same encoded cell key are compared; the wifi
			// type compares against every wifi-type record, whatever its key.
			Map<Long, LocationRecord> typed = filterCacheByKey(cacheMap, type, key);
			if (typed == null || typed.isEmpty()) {
				return false;
			}

			float similarLimit = NlpConfig.getInstance().getWifiSimilarity();
			boolean isWifiSimilar = false;
			// Since type is always one of the two, this branch runs whenever the scan has wifis;
			// cached records without wifis are skipped here.
			if ((type == TYPE_WIFI_AVAILABLE || type == TYPE_CELL_AVAILABLE)
					&& scanWifis != null && !scanWifis.isEmpty()) {
				for (LocationRecord lcacheRecord : typed.values()) {
					if (lcacheRecord == null) {
						continue;
					}
					JSONArray cachedWifis = lcacheRecord.getWifis();
					if (cachedWifis != null && cachedWifis.length() > 0) {
						isWifiSimilar = isWifiSimilar(cachedWifis, scanWifis, similarLimit);
						if (isWifiSimilar) {
							break;
						} else {
							continue;
						}
					}
				}
			} else if (scanWifis == null || scanWifis.isEmpty()) {
				for (LocationRecord lcacheRecord : typed.values()) {
					if (lcacheRecord != null) {
						JSONArray cachedWifis = lcacheRecord.getWifis();
						if (cachedWifis == null || cachedWifis.length() <= 0) {
							isWifiSimilar = true;
							break;
						}
					}
				}
			}
			return isWifiSimilar;
		}
	}

	private Map<Long, LocationRecord> filterCacheByKey(Map<Integer, Map<Long, LocationRecord>> map,
			int type, String key) {
		// Returns a new filtered map for the cell type but the live inner map for the wifi type,
		// so callers must hold the cacheMap lock while using it.
		Map<Long, LocationRecord> typed = map.get(type);
		if (typed == null || typed.isEmpty()) {
			return null;
		}

		if (type == TYPE_CELL_AVAILABLE) {
			Map<Long, LocationRecord> keyed = new HashMap<Long, LocationRecord>();
			for (LocationRecord lcacheRecord : typed.values()) {
				if (lcacheRecord.getKey().equals(key)) {
					keyed.put(lcacheRecord.getId(), lcacheRecord);
				}
			}
			return keyed;
		} else if (type == TYPE_WIFI_AVAILABLE) {
			return typed;
		}

		return null;
	}

	private boolean isWifiSimilar(JSONArray cachedWifis, List<WifiInfo2> wifis, float similarLimit) {
		if (cachedWifis == null || wifis == null) {
			return false;
		}

		int cwL = cachedWifis.length();
		List<String> bssids = extractBssids(wifis);
		int bL = bssids.size();
		// Leaving early on empty lists also keeps isSimilar from dividing by zero.
		if (cwL == 0 || bL == 0) {
			return false;
		}

		int matchCounter = 0;
		// Counts cached bssids found in the scan; a malformed cached element is logged and counts
		// as unmatched, while still counting toward cwL.
		for (int i = 0; i < cwL; i++) {
			try {
				String bssid = cachedWifis.getJSONObject(i).optString("bssid");
				if (bssid != null && bssids.contains(bssid)) {
					matchCounter++;
				}
			} catch (JSONException e) {
				Logger.error(tag, "wifi similar fail e:" + e.toString());
			}
		}
		if (isSimilar(matchCounter, cwL, bL, similarLimit)) {
			return true;
		} else {
			return false;
		}
	}

	private List<String> extractBssids(List<WifiInfo2> wifis) {
		List<String> ret = new ArrayList<String>();
		for (WifiInfo2 w : wifis) {
			if (w != null && w.bssid != null) {
				ret.add(w.bssid);
			}
		}
		return ret;
	}

	// similarity (0-1) of two wifi lists from their matched count and sizes, compared with the limit
	private static boolean isSimilar(int matched, int cachedCount, int scanCount, float limit) {
		float val = ((float) 2 * matched) / (cachedCount + scanCount);
		return (val > limit);
	}

	private void removeDbEntries(List<LocationCacheEntry> delItems) {
		if (delItems != null) {
			// Each deleted row's type and id locate its memory record, so the map stays in step
			// with the table.
			synchronized (cacheMap) {
				for (LocationCacheEntry delItem : delItems) {
					int typeInt = delItem.getType();
					cacheMap.get(typeInt).remove(delItem.getId());
				}
			}
		}
	}

	private void putInCache(LocationRecord lr, long id, int type) {
		if (lr != null) {
			synchronized (cacheMap) {
				Map<Long, LocationRecord> typedLocCache = cacheMap.get(type);
				// An absent or empty inner map is replaced with a new one holding only this
				// record.
				if (typedLocCache == null || typedLocCache.isEmpty()) {
					typedLocCache = new HashMap<Long, LocationRecord>();
					typedLocCache.put(id, lr);
					cacheMap.put(type, typedLocCache);
				} else {
					typedLocCache.put(id, lr);
				}
			}
		}
	}

	/**
	 * load local cache from database to memory
	 */
	private boolean loadFromDb() {
		synchronized (dbLock) {
			LocationDbHelper db = null;
			try {
				db = LocationDbHelper.open(context);
				List<LocationCacheEntry> rs = db.getLocationCacheDao()
						.query(db, null, null, null, null, null, "TYPE asc", null);
				synchronized (cacheMap) {
					// Memory is cleared first so the load replaces the whole in-memory cache
					// instead of merging into it.
					cacheMap.clear();
					int currentType = -1;
					Map<Long, LocationRecord> typedLocCache = null;
					for (LocationCacheEntry entry : rs) {
						if (currentType != entry.getType()) {
							// A type change stores the finished run before starting a new map;
							// empty runs, where every row failed to decode, are not stored.
							if (typedLocCache != null && !typedLocCache.isEmpty() && currentType != -1) {
								cacheMap.put(currentType, typedLocCache);
							}
							currentType = entry.getType();
							typedLocCache = new HashMap<Long, LocationRecord>();
						}
						if (typedLocCache != null && currentType == entry.getType()) {
							byte[] key = entry.getKey().getBytes("UTF-8");
							if (key != null) {
								byte[] wifis = Coder.aesDecrypt(key, "AES", entry.getScanData());
								byte[] loc = Coder.aesDecrypt(key, "AES", entry.getLocationData());
								// Rows whose blobs fail to decode are skipped quietly, while a
								// JSON parse error aborts the whole load and returns false.
								if (loc != null && wifis != null) {
									JSONObject scan = new JSONObject(new String(wifis, "UTF-8"));
									JSONObject location = new JSONObject(new String(loc, "UTF-8"));
									Location loctaion = jsonToLocation(location);
									if (loctaion != null) {
										LocationRecord lr = new LocationRecord(entry.getId(), entry.getKey(),
												currentType, loctaion,
												scan.optJSONArray("wifis"), scan.optJSONArray("cells"));
										typedLocCache.put(entry.getId(), lr);
									}
								}
							}
						}
					}
					// The last run has no following type change, so it is stored here.
					if (typedLocCache != null && !typedLocCache.isEmpty() && currentType != -1) {
						cacheMap.put(currentType, typedLocCache);
					}
				}
				return true;
			} catch (Exception e) {
				Logger.error(tag, "load cache db error: " + e);
				return false;
			} finally {
				LocationDbHelper.release();
			}
		}
	}

	private Location jsonToLocation(JSONObject json) {
		if (json == null) {
			return null;
		}

		try {
			// The rebuilt location gets NETWORK_PROVIDER and the current time, so the original fix
			// time is not kept.
			Location location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(json.getDouble("lat"));
			location.setLongitude(json.getDouble("lon"));
			// Accuracy comes back as the whole number written by locationToJson; 25.7 is stored
			// and restored as 25.
			location.setAccuracy(json.getInt("acc"));
			location.setTime(System.currentTimeMillis());

			JSONObject extraObj = json.optJSONObject("extra");
			if (extraObj != null && extraObj.length() > 0) {
				Bundle extra = jsonToBundle(extraObj);
				if (extra != null) {
					location.setExtras(extra);
				}
			}
			return location;
		} catch (Exception e) {
			Logger.error(tag, "cache json2Location: " + e);
			return null;
		}
	}

	/**
	 * jsonfy the scanned wifis and cells
	 * 
	 * @return JSONObject
	 */
	private JSONObject buildScanJson(List<WifiInfo2> wifis, List<CellTower> cells, int type) {
		// Both arrays are always present, possibly empty, so readers get "wifis" and "cells" keys
		// even for a cell-only entry.
		JSONObject object = new JSONObject();
		try {
			object.put("wifis", wifisToJson(wifis));
			object.put("cells", cellsToJson(cells));
		} catch (Exception e) {
			Logger.error(tag, "jsonfy cache locinfo:", e);
			return null;
		}
		return object;
	}

	private JSONArray wifisToJson(List<WifiInfo2> wifis) {
		JSONArray array = new JSONArray();
		if (wifis != null && !wifis.isEmpty()) {
			for (WifiInfo2 wifi : wifis) {
				// Elements whose toJson returns null are dropped instead of failing the whole
				// array.
				JSONObject json = wifi.toJson();
				if (json != null)
					array.put(json);
			}
		}
		return array;
	}

	private JSONArray cellsToJson(List<CellTower> cells) {
		JSONArray array = new JSONArray();
		if (cells != null && !cells.isEmpty()) {
			for (CellTower cell : cells) {
				JSONObject json = cell.toJson();
				if (json != null)
					array.put(json);
			}
		}
		return array;
	}

	/**
	 * convert a Location object to a JSONObject
	 * 
	 * @return JSONObject
	 */
	private JSONObject locationToJson(Location loc) {
		JSONObject json = new JSONObject();
		try {
			json.put("lat", loc.getLatitude());
			json.put("lon", loc.getLongitude());
			// The cast truncates the float accuracy, for example 25.7 to 25.
			json.put("acc", (int) loc.getAccuracy());

			Bundle extra = loc.getExtras();
			if (extra != null) {
				JSONObject ret = bundleToJson(extra);
				// "extra" is written only when at least one recognized extra was copied.
				if (ret != null && ret.length() > 0)
					json.put("extra", ret);
			}
		} catch (JSONException e) {
			Logger.error(tag, "jsonfy cache loc:", e);
			return null;
		}

		return json;
	}

	private int getLocationType(CellTower primaryCell) {
		// A null or empty cell key sends the location to the wifi path, which then needs at least
		// one scanned wifi.
		return (primaryCell != null && primaryCell.getCellKey() != null && primaryCell.getCellKey().length() > 0)
				? TYPE_CELL_AVAILABLE
				: TYPE_WIFI_AVAILABLE;
	}

	private String encodeKey(String str) {
		// Returns null for null input, which updateCache treats as no key and skips caching.
		if (str != null)
			return DeviceUtils.toMd5(str);
		return null;
	}

	/**
	 * Copies a fixed list of extras and drops the rest; strings must be non-empty, and mrole and
	 * mdistance must be above 0.
	 */
	private JSONObject bundleToJson(Bundle extra) {
		JSONObject json = new JSONObject();
		if (extra == null)
			return null;

		try {
			String v;

			v = extra.getString("networkLocationType");
			if (!TextUtils.isEmpty(v))
				json.put("networkLocationType", v);

			v = extra.getString("provider");
			if (!TextUtils.isEmpty(v))
				json.put("provider", v);

			int mrole = extra.getInt("mrole");
			if (mrole > 0)
				json.put("mrole", mrole);

			v = extra.getString("mcoord");
			if (!TextUtils.isEmpty(v))
				json.put("mcoord", v);

			v = extra.getString("mdirection");
			if (!TextUtils.isEmpty(v))
				json.put("mdirection", v);

			v = extra.getString("mname");
			if (!TextUtils.isEmpty(v))
				json.put("mname", v);

			v = extra.getString("mid");
			if (!TextUtils.isEmpty(v))
				json.put("mid", v);

			v = extra.getString("mtype");
			if (!TextUtils.isEmpty(v))
				json.put("mtype", v);

			// NaN as the default separates a missing confidence from a real 0.0, which is still
			// stored.
			double mConfId = extra.getDouble("mconfidence", Double.NaN);
			if (!Double.isNaN(mConfId))
				json.put("mconfidence", mConfId);

			v = extra.getString("mcitycode");
			if (!TextUtils.isEmpty(v))
				json.put("mcitycode", v);

			v = extra.getString("madcode");
			if (!TextUtils.isEmpty(v))
				json.put("madcode", v);

			v = extra.getString("mdesc");
			if (!TextUtils.isEmpty(v))
				json.put("mdesc", v);

			v = extra.getString("mcountry");
			if (!TextUtils.isEmpty(v))
				json.put("mcountry", v);

			v = extra.getString("mprovince");
			if (!TextUtils.isEmpty(v))
				json.put("mprovince", v);

			v = extra.getString("mcity");
			if (!TextUtils.isEmpty(v))
				json.put("mcity", v);

			v = extra.getString("mdistrict");
			if (!TextUtils.isEmpty(v))
				json.put("mdistrict", v);

			v = extra.getString("mtownship");
			if (!TextUtils.isEmpty(v))
				json.put("mtownship", v);

			v = extra.getString("mstreet");
			if (!TextUtils.isEmpty(v))
				json.put("mstreet", v);

			v = extra.getString("mnumber");
			if (!TextUtils.isEmpty(v))
				json.put("mnumber", v);

			float mDistance = extra.getFloat("mdistance");
			if (mDistance > 0) {
				// Stored as a string; jsonToBundle parses it back with Float.valueOf.
				json.put("mdistance", String.valueOf(mDistance));
			}
		} catch (JSONException e) {
			Logger.error(tag, "get extra json:", e);
			return null;
		}
		return json;
	}

	/**
	 * Mirrors bundleToJson key for key, so a cached location's extras survive the trip through the
	 * table.
	 */
	private Bundle jsonToBundle(JSONObject json) {
		Bundle extra = new Bundle();
		if (json == null)
			return null;

		try {
			String v;

			v = json.optString("networkLocationType");
			if (!TextUtils.isEmpty(v))
				extra.putString("networkLocationType", v);

			v = json.optString("provider");
			if (!TextUtils.isEmpty(v))
				extra.putString("provider", v);

			// optInt gives 0 for a missing key, which the > 0 test drops just as bundleToJson did.
			int mrole = json.optInt("mrole");
			if (mrole > 0)
				extra.putInt("mrole", mrole);

			v = json.optString("mcoord");
			if (!TextUtils.isEmpty(v))
				extra.putString("mcoord", v);

			v = json.optString("mdirection");
			if (!TextUtils.isEmpty(v))
				extra.putString("mdirection", v);

			v = json.optString("mname");
			if (!TextUtils.isEmpty(v))
				extra.putString("mname", v);

			v = json.optString("mid");
			if (!TextUtils.isEmpty(v))
				extra.putString("mid", v);

			v = json.optString("mtype");
			if (!TextUtils.isEmpty(v))
				extra.putString("mtype", v);

			// optDouble gives NaN for a missing key, so an absent confidence is not added.
			double mConfId = json.optDouble("mconfidence");
			if (!Double.isNaN(mConfId))
				extra.putDouble("mconfidence", mConfId);

			v = json.optString("mcitycode");
			if (!TextUtils.isEmpty(v))
				extra.putString("mcitycode", v);

			v = json.optString("madcode");
			if (!TextUtils.isEmpty(v))
				extra.putString("madcode", v);

			v = json.optString("mdesc");
			if (!TextUtils.isEmpty(v))
				extra.putString("mdesc", v);

			v = json.optString("mcountry");
			if (!TextUtils.isEmpty(v))
				extra.putString("mcountry", v);

			v = json.optString("mprovince");
			if (!TextUtils.isEmpty(v))
				extra.putString("mprovince", v);

			v = json.optString("mcity");
			if (!TextUtils.isEmpty(v))
				extra.putString("mcity", v);

			v = json.optString("mdistrict");
			if (!TextUtils.isEmpty(v))
				extra.putString("mdistrict", v);

			v = json.optString("mtownship");
			if (!TextUtils.isEmpty(v))
				extra.putString("mtownship", v);

			v = json.optString("mstreet");
			if (!TextUtils.isEmpty(v))
				extra.putString("mstreet", v);

			v = json.optString("mnumber");
			if (!TextUtils.isEmpty(v))
				extra.putString("mnumber", v);

			// Its own try means a bad mdistance string loses only that value, not the whole
			// bundle.
			try {
				v = json.optString("mdistance");
				if (!TextUtils.isEmpty(v))
					extra.putFloat("mdistance", Float.valueOf(v));
			} catch (Exception e) {
				Logger.error(tag, "get extra bundle in float:", e);
			}
		} catch (Exception e) {
			Logger.error(tag, "get extra bundle:", e);
			return null;
		}
		return extra;
	}

	/**
	 * Prints the memory cache and then the table; ids are always listed, and per-entry detail,
	 * which for table rows needs decoding both blobs as loadFromDb does, appears only when
	 * LocationSdk.logDebug is set.
	 */
	public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		writer.println("  Location cache:");

		StringBuffer sb = new StringBuffer();
		int mlc = 0;
		synchronized (cacheMap) {
			for (Map<Long, LocationRecord> typed : cacheMap.values()) {
				for (Entry<Long, LocationRecord> c : typed.entrySet()) {
					mlc++;
					sb.append(c.getValue().getId() + "|");
					if (LocationSdk.logDebug) {
						writer.println(
								"    map:" + c.getValue().getId() +
										"-Type:" + c.getValue().getType() +
										"-Key:" + c.getValue().getKey() +
										"-wifis:" +
										(c.getValue().getWifis() != null && c.getValue().getWifis().length() != 0
												? c.getValue().getWifis().length()
												: "null"));
					}
				}
			}
		}
		writer.println("    map:" + sb.toString());
		// Prints the number of types held and the total memory records counted above.
		writer.println("    ms:" + cacheMap.size() + "--" + mlc);

		synchronized (dbLock) {
			LocationDbHelper db = null;
			try {
				db = LocationDbHelper.open(context);
				List<LocationCacheEntry> rs = db.getLocationCacheDao()
						.query(db, null, null, null, null, null,
								"TYPE asc", null);
				StringBuffer sbd = new StringBuffer();
				for (LocationCacheEntry entry : rs) {
					sbd.append(entry.getId() + "|");
					if (LocationSdk.logDebug) {
						byte[] wifis = Coder.aesDecrypt(entry.getKey().getBytes("UTF-8"), "AES", entry.getScanData());
						byte[] loc = Coder.aesDecrypt(entry.getKey().getBytes("UTF-8"), "AES", entry.getLocationData());
						if (wifis != null && loc != null) {
							JSONObject scan = new JSONObject(new String(wifis, "UTF-8"));
							JSONArray wifisJSONArray = scan.optJSONArray("wifis");
							writer.println("    id:" + entry.getId() + ";  key:" + entry.getKey() + "-wifis:"
									+ (wifisJSONArray != null && wifisJSONArray.length() != 0
											? wifisJSONArray.length()
											: "null")
									+ ";  its:" + entry.getInsertTime()
									+ "(" + dateFormat.format(entry.getInsertTime()) + ")");
						}
					}
				}
				writer.println("    db:" + sbd.toString());
				writer.println("    ds:" + rs.size());
			} catch (Exception e) {
				Logger.error(tag, "load cache db dump error: " + e);
			} finally {
				LocationDbHelper.release();
			}
		}
	}

}
