/*
 * Checks how the cell aging cache prunes what it saves. A helper seeds the cache file with two
 * encoded cell lines, one last seen an hour ago and one seen two seconds ago. The cache loads them
 * on start, a freshly seen cell is added, and after stop the helper reads back the first comma
 * field of every saved line as that cell's key. The two tests differ only in the static TTL and
 * size limit set before the cache is built.
 */
package com.amap.location.support.aging;

import static org.junit.Assert.assertEquals;

import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.model.cell.CdmaCell;
import com.amap.location.support.util.FileUtil;
import com.amap.location.support.util.LineCodec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CellAgingCacheTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Restores a cell unseen for an hour and one seen two seconds ago, adds a new cell, stops the
     * cache and returns the keys it saved.
     */
    private Set<String> savedAfterStop(int ttlMillis, int sizeLimit) {
        // Both limits are static fields, so they are set before the cache is created and are in
        // force when it loads and prunes. Each test sets both, so one test's values never carry
        // into the next.
        AgingConfig.cellTtlMillis = ttlMillis;
        AgingConfig.cellSizeLimit = sizeLimit;
        AppHub.setDirs(dir.getRoot().getPath(), dir.getRoot().getPath());
        // The name joins the cache name passed to the constructor below with the package name,
        // under the directory just given to AppHub, so this seeded file is the one the cache reads
        // and rewrites.
        File file = new File(dir.getRoot(), "cellage_" + HeaderConfig.getPackageName());
        long now = System.currentTimeMillis();
        FileUtil.writeFile(LineCodec.encode("2#9#9#1,50,0," + (now - 3_600_000)) + "\n"
                + LineCodec.encode("2#9#9#2,50,0," + (now - 2000)) + "\n", file, false);

        CellAgingCache cache = new CellAgingCache("cellage", null);
        cache.start();
        CdmaCell cell = new CdmaCell(true, false);
        cell.sid = 9;
        cell.nid = 9;
        cell.bid = 4;
        cache.addAll(Collections.singletonList(cell));
        cache.stop();
        // addAll stamps the new cell with the current time; the one-minute tolerance absorbs
        // however long the test itself takes.
        assertEquals(now, cell.lastUpdateUtcMills, 60_000);

        Set<String> saved = new HashSet<>();
        for (String line : FileUtil.readLines(file)) {
            saved.add(LineCodec.decode(line).split(",")[0]);
        }
        return saved;
    }

    @Test
    public void dropsCellsOlderThanTheTtl() {
        // With a 60 000 ms TTL the hour-old cell 1 is dropped, while cell 2 (2 s old) and the new
        // cell 4 are saved.
        assertEquals(Set.of("2#9#9#2", "2#9#9#4"), savedAfterStop(60_000, 100));
    }

    @Test
    public void keepsOnlyTheMostRecentlySeenCellsOverTheSizeLimit() {
        // A TTL of 0 removes no cell by age here, so only the limit of 2 applies: of three cells,
        // cell 1, the one seen longest ago, is left out.
        assertEquals(Set.of("2#9#9#2", "2#9#9#4"), savedAfterStop(0, 2));
    }
}
