/*
 * Converts a cell positioning context to and from a version-1 byte layout: version byte, flag
 * byte, base latitude and longitude, coordinate offsets, base timestamp, timestamp offsets,
 * quality bytes, serving cell signal and age, then history cell ids. Position entries list the
 * serving cell first and then the window's samples, while history entries carry only a timestamp
 * and a cell id. getData encodes once and caches the bytes. parse keeps its input as those bytes
 * and rebuilds the serving cell, SampleWindow and CellHistory from it.
 */
package com.autonavi.cell.context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.autonavi.location.sdk.core.common.util.IntCodec;
import com.autonavi.location.sdk.core.common.util.JoinUtil;

import net.jafama.FastMath;

public class CellContext {
    private static double SECTOR_ANGLE = 1.0471975511965976;
    private static int CACHE_TTL = 10 * 60;

    public byte[] getData() {
        if (data == null) {
            data = encode();
        }
        return data;
    }

    public void parse(byte[] data) {
        this.data = data;

        // data already holds the input at this point, so after an empty array getData returns that
        // array unchanged, and after null it encodes the current fields.
        if (this.data == null || data.length == 0) {
            return;
        }

        ByteBuffer buffer = ByteBuffer.wrap(this.data);
        byte version = buffer.get();
        setVersion(version);
        // only version 1 is supported
        if (version == 1) {
            byte flag = buffer.get();
            boolean hasServingCell = ((flag & 1) == 1 ? true : false);
            // Example: flag 0x2B has bit 0 set, sampleCount (0x2B & 0x1E) >> 1 = 5 and
            // historyCount (0x2B & 0x60) >> 5 = 1, so totalCount is 7.
            int sampleCount = (flag & 0x1E) >> 1;
            int historyCount = (flag & 0x60) >> 5;
            int totalCount = sampleCount + (hasServingCell ? 1 : 0) + historyCount;
            List<Double> latitudes = new ArrayList<Double>();
            List<Double> longitudes = new ArrayList<Double>();
            List<Integer> timestamps = new ArrayList<Integer>();
            List<Double> qualities = new ArrayList<Double>();

            if (totalCount > 0) {
                // base latitude & longitude
                int baseLat = buffer.getInt();
                int baseLon = buffer.getInt();
                // latitude & longitude
                for (int i = 0; i < sampleCount + (hasServingCell ? 1 : 0); i++) {
                    // Only the serving cell (slot 0 when present) and the samples have
                    // coordinates, stored as offsets from the base in 1e5 units: base 3990000 plus
                    // 923 gives 39.90923.
                    int x = IntCodec.read(buffer);
                    int y = IntCodec.read(buffer);
                    latitudes.add((x + baseLat) * 1.0 / 1e5);
                    longitudes.add((baseLon + y) * 1.0 / 1e5);
                }

                // timestamp
                int baseTimestamp = buffer.getInt();
                // Timestamps cover every entry in the same order, with history entries last, and
                // each is stored as its distance back from the base.
                for (int i = 0; i < sampleCount + (hasServingCell ? 1 : 0) + historyCount; i++) {
                    int timestamp = baseTimestamp - IntCodec.read(buffer);
                    timestamps.add(timestamp);
                }

                // quality
                for (int i = 0; i < sampleCount + (hasServingCell ? 1 : 0); i++) {
                    double quality = buffer.get() * 1.0 / 100.0;
                    qualities.add(quality);
                }
            }

            if (hasServingCell) {
                // serving cell
                byte signal = buffer.get();
                // Adding 32768 undoes encode's subtraction and maps the signed short to 0..65535:
                // an age of 40000 is written as 7232 and read back as 40000.
                int cellAge = buffer.getShort() + 32768;
                // The first timestamp fills the cellId argument, mirroring encode, which writes
                // getCellId into that slot.
                CellInfo2 ci = new CellInfo2(latitudes.get(0), longitudes.get(0), timestamps.get(0), signal, qualities.get(0), cellAge);
                this.setServingCell(ci);
            }

            List<Integer> cellIds = new ArrayList<Integer>();
            for (int i = 0; i < historyCount; i++) {
                // cell history
                int cellId = buffer.getShort() + 32768;
                cellIds.add(cellId);
            }

            // stop if unexpected bytes remain
            if (buffer.hasRemaining()) {
                return;
            }

            SampleWindow samples = new SampleWindow();
            // Starting at 1 when there is a serving cell skips its slot 0.
            for (int i = (hasServingCell ? 1 : 0); i < sampleCount + (hasServingCell ? 1 : 0); i++) {
                Sample s = new Sample(latitudes.get(i), longitudes.get(i), timestamps.get(i), qualities.get(i));
                samples.add(s);
            }

            // commit all samples into samples window
            this.setSamples(samples);

            // Entries are appended to the existing history through add, which also evicts old
            // entries and replaces repeated cell ids.
            for (int i = 0; i < historyCount; i++) {
                // cell history
                this.getCellHistory().add(cellIds.get(i), timestamps.get(i + sampleCount + (hasServingCell ? 1 : 0)));
            }
        }
    }

    public CellHistory getCellHistory() {
        return this.cellHistory;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public SampleWindow getSamples() {
        return samples;
    }

    public void setSamples(SampleWindow samples) {
        this.samples = samples;
    }

    public void setServingCell(CellInfo2 cell) {
        this.servingCell = cell;
    }

    private byte[] encode() {
        if (this.getVersion() != 1) {
            throw new RuntimeException("Unknown context version(" + this.getVersion() + ")");
        }

        ByteBuffer buffer = ByteBuffer.allocate(256);
        buffer.put(this.getVersion());
        // flag: bit 0 serving cell, bits 1-4 sample count, bits 5-6 history count
        boolean hasServingCell = (this.servingCell != null);
        // Iterating a SampleWindow compacts it first, which leaves at most three committed and
        // three pending samples.
        List<Sample> staticFix = new ArrayList<Sample>();
        if (samples != null) {
            for (Sample s : samples) {
                staticFix.add(s);
            }
        }

        // With at most six samples, and add keeping the history at three entries, both counts fit
        // their bit fields; e.g. a serving cell, two samples and one history entry give 1 | 2<<1 |
        // 1<<5 = 0x25.
        byte flag = (byte) ((staticFix.size() << 1) | (hasServingCell ? 1 : 0));
        buffer.put(cellHistory != null ? (byte) (flag | (cellHistory.size() << 5)) : flag);

        // latitude & longitude
        List<Integer> lats = new ArrayList<Integer>();
        List<Integer> lons = new ArrayList<Integer>();
        List<Integer> times = new ArrayList<Integer>();
        List<Integer> qualities = new ArrayList<Integer>();

        if (this.servingCell != null) {
            lats.add((int) (servingCell.getLatitude() * 1e5));
            lons.add((int) (servingCell.getLongitude() * 1e5));
            times.add(servingCell.getCellId());
            qualities.add((int) (servingCell.getConfidence() * 100));
        }

        for (Sample s : staticFix) {
            lats.add((int) (s.getLatitude() * 1e5));
            lons.add((int) (s.getLongitude() * 1e5));
            times.add(s.getTime());
            qualities.add((int) (s.getQuality() * 100));
        }

        // History cell ids are written at the end in the same queue iteration order, which keeps
        // ids and timestamps paired.
        if (cellHistory != null) {
            for (TimedCell entry : cellHistory.entries) {
                times.add(entry.timestamp);
            }
        }

        // The smallest scaled values become the base, so every offset is zero or more; with only
        // history entries no offsets follow and the base stays Integer.MAX_VALUE.
        int minLat = Integer.MAX_VALUE;
        int minLon = Integer.MAX_VALUE;
        for (int i = 0; i < lats.size(); i++) {
            minLat = FastMath.min(minLat, lats.get(i));
            minLon = FastMath.min(minLon, lons.get(i));
        }
        // Example: times 1000, 1030 and 990 give maxTime 1030 and offsets 30, 0 and 40.
        int maxTime = 0;
        for (int i = 0; i < times.size(); i++) {
            maxTime = FastMath.max(maxTime, times.get(i));
        }

        if (times.size() > 0) {
            buffer.putInt(minLat);
            buffer.putInt(minLon);
            for (int i = 0; i < lats.size(); i++) {
                IntCodec.write(buffer, lats.get(i) - minLat);
                IntCodec.write(buffer, lons.get(i) - minLon);
            }
            buffer.putInt(maxTime);
            for (int i = 0; i < times.size(); i++) {
                IntCodec.write(buffer, maxTime - times.get(i));
            }
            for (int i = 0; i < qualities.size(); i++) {
                buffer.put(qualities.get(i).byteValue());
            }

            if (this.servingCell != null) {
                // serving cell signal strength
                buffer.put(servingCell.getSignal());
                // serving cell age
                buffer.putShort((short) (servingCell.getCellAge() - 32768));
            }

            if (cellHistory != null) {
                for (TimedCell entry : cellHistory.entries) {
                    // cell history
                    buffer.putShort((short) (entry.cellId -32768));
                }
            }

            // array() would expose all 256 bytes, so only the bytes written so far are copied out.
            byte[] raw = new byte[buffer.position()];
            ((Buffer) buffer).position(0);
            buffer.get(raw, 0, raw.length);

            return raw;
        }

        // With no entries the result is an empty array, without the version and flag; parse reads
        // empty input as nothing.
        return new byte[0];
    }

    @Override
    public String toString() {
        // Iterating the samples runs SampleWindow compaction, so printing can change the window.
        List<String> builder = new ArrayList<String>();
        for (Sample point : this.getSamples()) {
            builder.add(point.toString());
        }

        List<String> cellBuilder = new ArrayList<String>();
        for (TimedCell cell : this.cellHistory.entries) {
            cellBuilder.add(cell.toString());
        }

        return JoinUtil.join(new Object[]{version, (servingCell == null ? null : servingCell.toString()), JoinUtil.join(builder, ","), JoinUtil.join(cellBuilder, ",")}, ";");
    }

    private byte version = 1;
    private byte[] data = null;

    private CellInfo2 servingCell = null;
    private SampleWindow samples = new SampleWindow();
    private CellHistory cellHistory = new CellHistory();
}
