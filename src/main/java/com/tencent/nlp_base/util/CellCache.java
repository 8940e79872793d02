/*
 * Decides whether a cell was seen before. Up to 30 recent cells are kept in a static LruCache
 * keyed by the cell's brief string and mirrored into SharedPreferences under a key chosen by the
 * caller. Each call merges the stored entries into memory, looks the cell up, records a hit or
 * inserts the cell, and then rewrites the whole cache under that key. The method holds a
 * class-wide lock, so concurrent callers run one at a time.
 */
package com.tencent.nlp_base.util;

import android.content.SharedPreferences;
import android.util.LruCache;

import com.tencent.base.common.storage.util.SharedPrefs;
import com.tencent.nlp_base.gps.CellEvent;
import com.tencent.nlp_base.log.LogFacade;

import java.util.Map;

public final class CellCache {
	/**
	 * Holds 30 entries, because LruCache counts each entry as size 1 when sizeOf is not
	 * overridden. The one instance serves every key passed to checkOldCell.
	 */
	private static final LruCache<String, Long> cellCache = new LruCache<>(30);
	private static SharedPreferences prefs;

	public static synchronized boolean checkOldCell(final String key, final CellEvent txCellInfo) {
		try {
			LogFacade.infoWithCode("Cells", "Cells -> checkOldCell->key:" + key + ",txCellInfo:" + txCellInfo, -1, false);
			if (txCellInfo != null) {
				final int rssi = txCellInfo.rssi;
				// only cells with a valid RSSI are cached
				if (rssi != 85 && rssi != -1 && rssi != -115 && rssi != -88 && rssi < 65535) {
					if (prefs == null) {
						prefs = SharedPrefs.getPreferences("LocationSDK");
					}
					String oldCellLoc = prefs.getString(key, "");
					LogFacade.infoWithCode("Cells", "Cells -> checkOldCell-> oldCellLoc:" + oldCellLoc, -1, false);
					if (oldCellLoc != null && !oldCellLoc.isEmpty()) {
						// The stored format is "briefString|timeMillis" entries joined by ';', so
						// "A|100;B|200" restores A to 100 and B to 200. A malformed time throws
						// from parseLong, and the method then returns false.
						String[] items = oldCellLoc.split(";");
						for (String item : items) {
							String[] temptStrs = item.split("\\|");
							if (temptStrs != null && temptStrs.length >= 2) {
								cellCache.put(temptStrs[0], Long.parseLong(temptStrs[1]));
							}
						}
					}
					LogFacade.infoWithCode("Cells", "Cells -> checkOldCell-> cell cache size = " + cellCache.size(), -1, false);
					LogFacade.infoWithCode("Cells", "Cells -> checkOldCell-> txCellInfo.toBriefString() = " + txCellInfo.toBriefString(), -1, false);
					Long value = cellCache.get(txCellInfo.toBriefString());
					boolean result;
					if (value != null) {
						// On a hit the cell takes the time stored when it was inserted, not its
						// own current time.
						txCellInfo.hitOldCell = true;
						txCellInfo.cellTime = value;
						LogFacade.infoWithCode("Cells", "Cells -> checkOldCell-> txCellInfo is hit old cell: " + txCellInfo.toBriefString() + "," + value, -1, false);
						result = true;
					} else {
						cellCache.put(txCellInfo.toBriefString(), txCellInfo.cellTime);
						result = false;
					}

					LogFacade.infoWithCode("Cells", "Cells -> checkOldCell-> cell cache size = " + cellCache.size(), -1, false);
					StringBuilder sb = new StringBuilder();
					// Entries come from least to most recently used. The lookup or put above just
					// touched an entry, so the list is never empty and deleteCharAt always finds a
					// trailing ';' to remove.
					Map<String, Long> snapshot = cellCache.snapshot();
					for (Map.Entry<String, Long> entry : snapshot.entrySet()) {
						sb.append(entry.getKey()).append("|").append(entry.getValue()).append(";");
					}
					sb.deleteCharAt(sb.length() - 1);
					LogFacade.infoWithCode("Cells", "Cells -> checkOldCell-> to sp str: " + sb, -1, false);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(key, sb.toString());
					edit.apply();
					LogFacade.infoWithCode("Cells", "Cells -> checkOldCell-> result: " + result, -1, false);
					return result;
				}
			}
			LogFacade.infoWithCode("Cells", "Cells -> checkOldCell->return,due to txCellInfo == null || !Cells.isValidRssi(txCellInfo.RSSI)", -1, false);
			return false;
		} catch (Throwable e) {
			LogFacade.infoWithCode("Cells", "Cells -> checkOldCell-> throwable: " + e, -1, false);
			return false;
		}
	}
}
