/*
 * Serializes an outgoing map message into a ProtoWriter2. MapData and each nested class override
 * only writeTo, and each writes its public fields as numbered protobuf fields in ascending
 * field-number order. Nested objects are passed to writeMessage under their parent's field number.
 * List fields write one entry per element under the same number, in list order. Fields are left
 * out when a number is zero, an object is null, or ValueUtil.isNotEmpty rejects a string or byte
 * array, so a receiver sees those values only as absent.
 */
package com.autonavi.protocol.map;

import com.autonavi.location.sdk.core.common.util.ValueUtil;
import com.autonavi.protobuf.encoder.ProtoWriter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level message: header is field 1, segments, labels and tiles are 2 to 4, version, layers and
 * names are 5 to 7, and payload is 15. This writer uses no numbers from 8 to 14.
 */
public class MapData extends ProtoMessage {
    public Header header;
    public Version version;
    public Layers layers;
    public AddressInfo names;

    /**
     * These lists start empty so writeTo can loop without a null check; each writeTo calls size()
     * on them directly, so assigning null to one of these fields would throw NullPointerException
     * when writing.
     */
    public List<Segment> segments = new ArrayList<>();
    public List<Label> labels = new ArrayList<>();
    public List<Tile> tiles = new ArrayList<>();

    /**
     * Starts as an empty array, so by default field 15 is not written; it goes out only once a
     * caller stores bytes that ValueUtil.isNotEmpty accepts.
     */
    public byte[] payload = new byte[0];

    @Override
    public void writeTo(ProtoWriter2 output) {
        // A null header is left out completely. A non-null header is still written as field 1 even
        // if all its own fields are zero or empty, and in that case it is an empty nested message.
        if (header != null) {
            output.writeMessage(1, header);
        }
        // Each element becomes a separate field-2 record. For example, three segments write field
        // 2 three times in list order, and an empty list writes nothing.
        for (int i = 0; i < segments.size(); i++) {
            output.writeMessage(2, segments.get(i));
        }
        for (int i = 0; i < labels.size(); i++) {
            output.writeMessage(3, labels.get(i));
        }
        for (int i = 0; i < tiles.size(); i++) {
            output.writeMessage(4, tiles.get(i));
        }
        if (version != null) {
            output.writeMessage(5, version);
        }
        if (layers != null) {
            output.writeMessage(6, layers);
        }
        if (names != null) {
            output.writeMessage(7, names);
        }
        if (ValueUtil.isNotEmpty(payload)) {
            output.writeBytes(15, payload);
        }
    }

    /**
     * Header's numeric fields are 1 to 10 and its strings are 11 to 15. Each is written only when
     * it is non-zero or accepted by ValueUtil.isNotEmpty, so a freshly constructed Header
     * contributes no bytes.
     */
    public static class Header extends ProtoMessage {
        public int code;
        public int total;
        public int page;
        public long timestamp;
        public long expires;
        public int retries;
        public int flags;
        public int ttl;
        public int size;
        public int mode;
        public String token;
        public String session;
        public String client;
        public String regionCode;
        public String agent;

        @Override
        public void writeTo(ProtoWriter2 output) {
            if (code != 0) {
                output.writeInt32(1, code);
            }
            if (total != 0) {
                output.writeInt32(2, total);
            }
            if (page != 0) {
                output.writeInt32(3, page);
            }
            // timestamp and expires are longs and go through writeInt64; every other numeric field
            // in Header is an int written with writeInt32.
            if (timestamp != 0) {
                output.writeInt64(4, timestamp);
            }
            if (expires != 0) {
                output.writeInt64(5, expires);
            }
            if (retries != 0) {
                output.writeInt32(6, retries);
            }
            if (flags != 0) {
                output.writeInt32(7, flags);
            }
            if (ttl != 0) {
                output.writeInt32(8, ttl);
            }
            if (size != 0) {
                output.writeInt32(9, size);
            }
            if (mode != 0) {
                output.writeInt32(10, mode);
            }
            if (ValueUtil.isNotEmpty(token)) {
                output.writeString(11, token);
            }
            if (ValueUtil.isNotEmpty(session)) {
                output.writeString(12, session);
            }
            if (ValueUtil.isNotEmpty(client)) {
                output.writeString(13, client);
            }
            if (ValueUtil.isNotEmpty(regionCode)) {
                output.writeString(14, regionCode);
            }
            if (ValueUtil.isNotEmpty(agent)) {
                output.writeString(15, agent);
            }
        }
    }

    /**
     * Layers writes three byte blobs as fields 1 to 3, then nodes (Segment) as 4, edges as 5 and
     * paths as 6. edges and paths are both Region lists, and only their distinct field numbers let
     * a receiver tell them apart.
     */
    public static class Layers extends ProtoMessage {
        public byte[] background = new byte[0];
        public byte[] overlay = new byte[0];
        public byte[] mask = new byte[0];

        public List<Segment> nodes = new ArrayList<>();
        public List<Region> edges = new ArrayList<>();
        public List<Region> paths = new ArrayList<>();

        @Override
        public void writeTo(ProtoWriter2 output) {
            if (ValueUtil.isNotEmpty(background)) {
                output.writeBytes(1, background);
            }
            if (ValueUtil.isNotEmpty(overlay)) {
                output.writeBytes(2, overlay);
            }
            if (ValueUtil.isNotEmpty(mask)) {
                output.writeBytes(3, mask);
            }
            for (int i = 0; i < nodes.size(); i++) {
                output.writeMessage(4, nodes.get(i));
            }
            for (int i = 0; i < edges.size(); i++) {
                output.writeMessage(5, edges.get(i));
            }
            for (int i = 0; i < paths.size(); i++) {
                output.writeMessage(6, paths.get(i));
            }
        }
    }

    /**
     * AddressInfo has thirteen string fields numbered 1 to 13 in declaration order. Each is
     * written only when ValueUtil.isNotEmpty accepts it, so setting only city writes a single
     * field 3.
     */
    public static class AddressInfo extends ProtoMessage {
        public String country;
        public String province;
        public String city;
        public String district;
        public String road;
        public String number;
        public String poi;
        public String postal;
        public String landmark;
        public String phone;
        public String website;
        public String note;
        public String extra;

        @Override
        public void writeTo(ProtoWriter2 output) {
            if (ValueUtil.isNotEmpty(country)) {
                output.writeString(1, country);
            }
            if (ValueUtil.isNotEmpty(province)) {
                output.writeString(2, province);
            }
            if (ValueUtil.isNotEmpty(city)) {
                output.writeString(3, city);
            }
            if (ValueUtil.isNotEmpty(district)) {
                output.writeString(4, district);
            }
            if (ValueUtil.isNotEmpty(road)) {
                output.writeString(5, road);
            }
            if (ValueUtil.isNotEmpty(number)) {
                output.writeString(6, number);
            }
            if (ValueUtil.isNotEmpty(poi)) {
                output.writeString(7, poi);
            }
            if (ValueUtil.isNotEmpty(postal)) {
                output.writeString(8, postal);
            }
            if (ValueUtil.isNotEmpty(landmark)) {
                output.writeString(9, landmark);
            }
            if (ValueUtil.isNotEmpty(phone)) {
                output.writeString(10, phone);
            }
            if (ValueUtil.isNotEmpty(website)) {
                output.writeString(11, website);
            }
            if (ValueUtil.isNotEmpty(note)) {
                output.writeString(12, note);
            }
            if (ValueUtil.isNotEmpty(extra)) {
                output.writeString(13, extra);
            }
        }
    }

    /**
     * Segment uses field numbers 1 to 10, skips 11 to 14, and puts priority at 15. bounds is the
     * one nested message in Segment.
     */
    public static class Segment extends ProtoMessage {
        public int from;
        public int to;
        public int weight;
        public long length;
        public int speed;
        public int lanes;
        public int turn;
        public int flags;
        public int segmentLevel;
        public Range bounds;
        public int priority;

        @Override
        public void writeTo(ProtoWriter2 output) {
            // Integer.MAX_VALUE is sent as 65535
            if (from != 0) {
                // Example: from = 2147483647 is written as 65535, from = 65535 is also written as
                // 65535, and from = 0 is not written at all, so a receiver cannot tell the first
                // two cases apart. The same substitution applies to to and weight.
                output.writeInt32(1, from == Integer.MAX_VALUE ? 65535 : from);
            }
            if (to != 0) {
                output.writeInt32(2, to == Integer.MAX_VALUE ? 65535 : to);
            }
            if (weight != 0) {
                output.writeInt32(3, weight == Integer.MAX_VALUE ? 65535 : weight);
            }
            if (length != 0) {
                output.writeInt64(4, length);
            }
            if (speed != 0) {
                // speed is the only Segment field written with writeUInt32; the other int fields
                // use writeInt32.
                output.writeUInt32(5, speed);
            }
            if (lanes != 0) {
                output.writeInt32(6, lanes);
            }
            if (turn != 0) {
                output.writeInt32(7, turn);
            }
            if (flags != 0) {
                output.writeInt32(8, flags);
            }
            if (segmentLevel != 0) {
                output.writeInt32(9, segmentLevel);
            }
            // A non-null Range is nested as field 10 and encodes itself through its own writeTo.
            if (bounds != null) {
                output.writeMessage(10, bounds);
            }
            if (priority != 0) {
                output.writeInt32(15, priority);
            }
        }
    }

    /**
     * Label writes timestamp as an int64 field 1, kind with writeUInt32 as field 2, text as string
     * field 3, originX and originY as fields 4 and 5, and rank at field 15.
     */
    public static class Label extends ProtoMessage {
        public long timestamp;
        public int kind;
        public String text;
        public int originX;
        public int originY;
        public int rank;

        @Override
        public void writeTo(ProtoWriter2 output) {
            if (timestamp != 0) {
                output.writeInt64(1, timestamp);
            }
            if (kind != 0) {
                output.writeUInt32(2, kind);
            }
            if (ValueUtil.isNotEmpty(text)) {
                output.writeString(3, text);
            }
            if (originX != 0) {
                output.writeInt32(4, originX);
            }
            if (originY != 0) {
                output.writeInt32(5, originY);
            }
            if (rank != 0) {
                output.writeInt32(15, rank);
            }
        }
    }

    /**
     * Region writes up to five int fields numbered 1 to 5. Example: left = 0, top = 5, right = 10
     * writes only fields 2 and 3, so the receiver has to treat missing coordinates as 0.
     */
    public static class Region extends ProtoMessage {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int level;

        @Override
        public void writeTo(ProtoWriter2 output) {
            if (left != 0) {
                output.writeInt32(1, left);
            }
            if (top != 0) {
                output.writeInt32(2, top);
            }
            if (right != 0) {
                output.writeInt32(3, right);
            }
            if (bottom != 0) {
                output.writeInt32(4, bottom);
            }
            if (level != 0) {
                output.writeInt32(5, level);
            }
        }
    }

    /**
     * data has no initializer, unlike the byte arrays in MapData and Layers, so it starts null. z
     * is written with writeUInt32 and every other int with writeInt32.
     */
    public static class Tile extends ProtoMessage {
        public long id;
        public byte[] data;
        public int x;
        public int y;
        public int z;
        public int width;
        public int height;
        public String url;
        public int format;
        public int quality;
        public int scale;
        public int ttl;

        @Override
        public void writeTo(ProtoWriter2 output) {
            if (id != 0) {
                output.writeInt64(1, id);
            }
            if (ValueUtil.isNotEmpty(data)) {
                output.writeBytes(2, data);
            }
            if (x != 0) {
                output.writeInt32(3, x);
            }
            if (y != 0) {
                output.writeInt32(4, y);
            }
            if (z != 0) {
                output.writeUInt32(5, z);
            }
            if (width != 0) {
                output.writeInt32(6, width);
            }
            if (height != 0) {
                output.writeInt32(7, height);
            }
            // url is field 8, the only string in Tile, and it sits between the numeric fields 7
            // and 9.
            if (ValueUtil.isNotEmpty(url)) {
                output.writeString(8, url);
            }
            if (format != 0) {
                output.writeInt32(9, format);
            }
            if (quality != 0) {
                output.writeInt32(10, quality);
            }
            if (scale != 0) {
                output.writeInt32(11, scale);
            }
            if (ttl != 0) {
                output.writeInt32(12, ttl);
            }
        }
    }

    public static class Version extends ProtoMessage {
        public int major;
        public int minor;
        public int patch;
        public int build;

        @Override
        public void writeTo(ProtoWriter2 output) {
            if (major != 0) {
                output.writeInt32(1, major);
            }
            if (minor != 0) {
                output.writeInt32(2, minor);
            }
            if (patch != 0) {
                output.writeInt32(3, patch);
            }
            if (build != 0) {
                output.writeInt32(4, build);
            }
        }
    }

    /**
     * Range is nested in Segment.bounds. It writes start, end, step, count and limit as fields 1
     * to 5 and leaves out any that are zero.
     */
    public static class Range extends ProtoMessage {
        public int start;
        public int end;
        public int step;
        public int count;
        public int limit;

        @Override
        public void writeTo(ProtoWriter2 output) {
            if (start != 0) {
                output.writeInt32(1, start);
            }
            if (end != 0) {
                output.writeInt32(2, end);
            }
            if (step != 0) {
                output.writeInt32(3, step);
            }
            if (count != 0) {
                output.writeInt32(4, count);
            }
            if (limit != 0) {
                output.writeInt32(5, limit);
            }
        }
    }
}
