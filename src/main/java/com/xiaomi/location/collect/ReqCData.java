/*
 * Defines a tree of Wire protobuf messages: ReqCData carries a repeated CollectInfo list and an
 * optional reportId, each CollectInfo carries two strings and an optional Json, and Json carries
 * scalar values plus repeated CellInfo, WifiInfo and BTInfo lists. Each of the six message types
 * pairs an immutable value class with a builder of public mutable fields and a private
 * ProtoAdapter published as ADAPTER. Encoding walks down the tree, writing each non-null field by
 * tag, nesting children length-prefixed, and appending any retained unknown bytes. Decoding fills
 * a fresh builder tag by tag, then calls its build method.
 */
package com.xiaomi.location.collect;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * Top-level message whose fields are final and set once in the constructor, so one instance can be
 * encoded, compared or hashed repeatedly with the same result. The unknownFields handed to the
 * super constructor hold the raw bytes of tags this class does not model. Decoding and then
 * re-encoding a payload that carries extra tags therefore keeps them instead of dropping them.
 * Instances come from ReqCDataBuilder, from the constructor directly, or from ADAPTER.decode.
 */
public final class ReqCData extends Message<ReqCData, ReqCData.ReqCDataBuilder> {
    public static final ProtoAdapter<ReqCData> ADAPTER = new ReqCDataAdapter();

    /**
     * Zero constant for reportId. Decoding does not apply it: a payload without tag 2 yields a
     * message whose reportId is null, and encoding that message then omits the field entirely.
     */
    public static final Integer DEFAULT_REPORT_ID = 0;

    /**
     * Repeated field 1. After construction the list is non-null and simply empty when no entries
     * were given. Element order is kept on the wire, and decode appends entries in the order their
     * tags arrive.
     */
    @WireField(adapter = "com.xiaomi.location.collect.ReqCData$CollectInfo#ADAPTER", label = WireField.Label.REPEATED, tag = 1)
    public final List<CollectInfo> collectInfo;

    /**
     * Optional int32 field 2; null means absent and nothing is written. Any non-null value, zero
     * included, is written: 5 takes 2 bytes with its key, while any negative value takes 11,
     * because int32 negatives are sign-extended to a 10-byte varint.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 2)
    public final Integer reportId;

    /**
     * Called by ReqCDataBuilder.buildRequest and usable directly. The unknown bytes go to Message
     * for storage, and the list field holds whatever Internal.immutableCopyOf returns, with
     * "collectInfo" as the name the library uses when it reports a problem with that list.
     */
    public ReqCData(List<CollectInfo> collectInfo, Integer reportId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.collectInfo = Internal.immutableCopyOf("collectInfo", collectInfo);
        this.reportId = reportId;
    }

    /**
     * Returns the raw Message.Builder type that the base class declares; callers wanting the typed
     * builder use toBuilder, which this only delegates to.
     */
    @Override
    public Message.Builder newBuilder() {
        return toBuilder();
    }

    /**
     * Starts a builder pre-filled from this message, for producing a modified copy. The list goes
     * through Internal.copyOf so the builder has a list of its own that decode-style appends and
     * redactElements can change, and the unknown bytes are carried across so toBuilder().build()
     * gives back an equal message.
     */
    public ReqCData.ReqCDataBuilder toBuilder() {
        ReqCData.ReqCDataBuilder builder = new ReqCData.ReqCDataBuilder();
        builder.collectInfo = Internal.copyOf("collectInfo", this.collectInfo);
        builder.reportId = this.reportId;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    /**
     * Value equality over both fields plus the retained unknown bytes. Two messages with identical
     * collectInfo and reportId still differ if one was decoded from a payload that carried an
     * extra unknown tag, because unknownFields is part of the comparison and is checked first.
     */
    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof ReqCData)) {
            return false;
        } else {
            ReqCData o = (ReqCData)other;
            // Each "? false :" step acts as a short-circuit AND: unknownFields first, then the
            // list by List.equals, which compares element by element through CollectInfo.equals,
            // then reportId through Internal.equals, which lets two nulls match.
            return !this.unknownFields().equals(o.unknownFields())? false: (!this.collectInfo.equals(o.collectInfo)? false: Internal.equals(this.reportId, o.reportId));
        }
    }

    /**
     * Computed once and cached in the hashCode field inherited from Message; 0 marks "not yet
     * computed", so a message whose hash really is 0 recomputes on every call. The terms are taken
     * from the same fields equals compares, so equal messages produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            // Worked example: with unknown-bytes hash U, an empty list (List.hashCode of an empty
            // list is 1) and reportId 5, the result is (U*37 + 1)*37 + 5. Multiplication overflow
            // just wraps in int arithmetic, which is harmless for hashing.
            result = result * 37 + this.collectInfo.hashCode();
            // A null reportId adds 0, exactly what Integer 0 adds, so null and 0 give the same
            // hash while equals still tells them apart.
            result = result * 37 + (this.reportId != null?this.reportId.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Prints only the fields that are set, each as ", name=value", then swaps the first two
     * characters for the type prefix. For an empty list and reportId 7 the builder holds ",
     * reportId=7" and the result is "ReqCData{reportId=7}"; an empty list is skipped rather than
     * printed as [].
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(!this.collectInfo.isEmpty()) {
            builder.append(", collectInfo=");
            builder.append(this.collectInfo);
        }

        if(this.reportId != null) {
            builder.append(", reportId=");
            builder.append(this.reportId);
        }

        // With no field set the builder is empty; StringBuilder.replace clamps the end index to
        // the current length, so the output is "ReqCData{}" rather than an exception.
        return builder.replace(0, 2, "ReqCData{").append('}').toString();
    }

    /**
     * Codec for ReqCData. FieldEncoding.LENGTH_DELIMITED tells Wire that a ReqCData embedded in
     * another message is written as a length prefix followed by its bytes.
     */
    private static final class ReqCDataAdapter extends ProtoAdapter<ReqCData> {
        ReqCDataAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqCData.class);
        }

        /**
         * Must return exactly the number of bytes encode writes, because an enclosing message
         * writes this value as the length prefix before the body; if the two disagree, everything
         * read after this message lands at the wrong offset.
         */
        @Override
        public int encodedSize(ReqCData value) {
            // Example: two CollectInfo entries of 10 encoded bytes each cost 12 apiece (1 key
            // byte, 1 length byte, 10 body bytes), reportId 5 costs 2 and no unknown bytes add 0,
            // giving 26. An empty list contributes nothing.
            return ReqCData.CollectInfo.ADAPTER.asRepeated().encodedSizeWithTag(1, value.collectInfo) + (value.reportId != null?ProtoAdapter.INT32.encodedSizeWithTag(2, value.reportId):0) + value.unknownFields().size();
        }

        /**
         * Writes tag 1 once per list element in list order, then tag 2 if present, then the
         * unknown bytes. Null or empty fields produce no bytes, so a message with nothing set and
         * no unknown bytes encodes to zero bytes.
         */
        @Override
        public void encode(ProtoWriter writer, ReqCData value) throws IOException {
            ReqCData.CollectInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.collectInfo);
            if(value.reportId != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.reportId);
            }

            // Unknown bytes were stored already tagged, so they are copied out as-is after the
            // known fields; a later reader sees them as ordinary fields that it may or may not
            // recognise.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Parses one ReqCData. The token from beginMessage must be handed to endMessage after the
         * last tag; the two calls bracket this message's bytes, so decoding of an enclosing
         * message resumes at the right place.
         */
        @Override
        public ReqCData decode(ProtoReader reader) throws IOException {
            ReqCData.ReqCDataBuilder builder = new ReqCData.ReqCDataBuilder();
            long token = reader.beginMessage();

            while(true) {
                int tag;
                // nextTag returns -1 once this message's bytes are used up; tags may arrive in any
                // order and any number of times.
                while((tag = reader.nextTag()) != -1) {
                    switch(tag) {
                    case 1:
                        // Each tag-1 occurrence appends one decoded entry to the builder's list,
                        // so entries scattered through the payload are merged in arrival order.
                        builder.collectInfo.add(ReqCData.CollectInfo.ADAPTER.decode(reader));
                        break;
                    case 2:
                        // Singular field: if tag 2 appears more than once, each setter call
                        // overwrites the previous one, so the last value read wins.
                        builder.reportId(ProtoAdapter.INT32.decode(reader));
                        break;
                    default:
                        // Unrecognised tag: its wire type is peeked, the value is read with the
                        // matching raw adapter and stored on the builder with its tag and
                        // encoding, so encode can later write it back unchanged.
                        FieldEncoding arg2 = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, arg2, arg2.rawProtoAdapter().decode(reader));
                    }
                }

                // Runs before the build so the reader leaves this message's bounds cleanly; the
                // builder's contents are final at this point.
                reader.endMessage(token);
                return builder.buildRequest();
            }
        }

        /**
         * No field of ReqCData is marked redacted, so reportId stays as is; only the nested
         * entries are passed through their own adapter, and unknown bytes are dropped.
         */
        @Override
        public ReqCData redact(ReqCData value) {
            ReqCData.ReqCDataBuilder builder = value.toBuilder();
            // Replaces each element of the builder's list in place with CollectInfo.ADAPTER.redact
            // of it; that list came from Internal.copyOf in toBuilder, not from value itself.
            Internal.redactElements(builder.collectInfo, ReqCData.CollectInfo.ADAPTER);
            // Clears the unknown bytes that toBuilder carried over, so the redacted message
            // encodes only the known fields.
            builder.clearUnknownFields();
            return builder.buildRequest();
        }
    }

    /**
     * One entry of the top-level list: two optional strings and an optional nested Json message.
     * Its unknownFields are separate from those of the enclosing ReqCData, so unknown tags are
     * retained at the level of the message where they were found.
     */
    public static final class CollectInfo extends Message<CollectInfo, CollectInfo.CollectInfoBuilder> {
        public static final ProtoAdapter<CollectInfo> ADAPTER = new CollectInfoAdapter();

        /**
         * Optional string, tag 1. Declaration order here differs from tag order: json below is tag
         * 3 and spare is tag 2.
         */
        @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
        public final String ctime;

        /**
         * Optional nested message, tag 3; null means absent. When set, the whole encoded Json is
         * written as a length-prefixed block inside this entry.
         */
        @WireField(adapter = "com.xiaomi.location.collect.ReqCData$CollectInfo$Json#ADAPTER", tag = 3)
        public final Json json;

        /**
         * Optional string, tag 2; encode writes it after json because encode follows declaration
         * order, not tag order.
         */
        @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
        public final String spare;

        /**
         * Stores the three references as passed; there is no list here, so no copying step. Json
         * is itself immutable, which is what lets the same Json be shared by this entry and by
         * builders made from it.
         */
        public CollectInfo(String ctime, Json json, String spare, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.ctime = ctime;
            this.json = json;
            this.spare = spare;
        }

        @Override
        public Message.Builder newBuilder() {
            return toBuilder();
        }

        /**
         * Pre-fills a builder; the same Json instance is handed over rather than rebuilt, and the
         * unknown bytes are carried across.
         */
        public ReqCData.CollectInfo.CollectInfoBuilder toBuilder() {
            ReqCData.CollectInfo.CollectInfoBuilder builder = new ReqCData.CollectInfo.CollectInfoBuilder();
            builder.ctime = this.ctime;
            builder.json = this.json;
            builder.spare = this.spare;
            builder.addUnknownFields(this.unknownFields());
            return builder;
        }

        /**
         * Compares unknown bytes, then ctime, json and spare in that order; json equality recurses
         * into Json.equals, so two entries are equal only when their whole nested trees match.
         */
        @Override
        public boolean equals(Object other) {
            if(other == this) {
                return true;
            } else if(!(other instanceof CollectInfo)) {
                return false;
            } else {
                CollectInfo o = (CollectInfo)other;
                return !this.unknownFields().equals(o.unknownFields())? false: (!Internal.equals(this.ctime, o.ctime)? false: (!Internal.equals(this.json, o.json)? false: Internal.equals(this.spare, o.spare)));
            }
        }

        /**
         * Cached like the other types; the json term calls Json.hashCode, which is itself cached
         * inside that Json, so hashing an entry again does not re-walk the nested tree. A null
         * field adds 0.
         */
        @Override
        public int hashCode() {
            int result = this.hashCode;
            if(result == 0) {
                result = this.unknownFields().hashCode();
                result = result * 37 + (this.ctime != null?this.ctime.hashCode():0);
                result = result * 37 + (this.json != null?this.json.hashCode():0);
                result = result * 37 + (this.spare != null?this.spare.hashCode():0);
                this.hashCode = result;
            }

            return result;
        }

        /**
         * Same ", key=value" scheme as ReqCData; json prints through Json.toString, so a set json
         * appears as "json=Json{...}" nested inside. An entry with nothing set prints
         * "CollectInfo{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if(this.ctime != null) {
                builder.append(", ctime=");
                builder.append(this.ctime);
            }

            if(this.json != null) {
                builder.append(", json=");
                builder.append(this.json);
            }

            if(this.spare != null) {
                builder.append(", spare=");
                builder.append(this.spare);
            }

            return builder.replace(0, 2, "CollectInfo{").append('}').toString();
        }

        /**
         * Codec for CollectInfo; it lays the three fields out as tag 1, then tag 3, then tag 2,
         * followed by unknown bytes.
         */
        private static final class CollectInfoAdapter extends ProtoAdapter<ReqCData.CollectInfo> {
            CollectInfoAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, ReqCData.CollectInfo.class);
            }

            @Override
            public int encodedSize(ReqCData.CollectInfo value) {
                return (value.ctime != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.ctime):0) + (value.json != null?ReqCData.CollectInfo.Json.ADAPTER.encodedSizeWithTag(3, value.json):0) + (value.spare != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.spare):0) + value.unknownFields().size();
            }

            /**
             * Writes ctime (tag 1), json (tag 3), spare (tag 2) in that sequence, then the unknown
             * bytes. Out-of-order tags are valid protobuf and decode below accepts any order, but
             * anything comparing raw bytes sees this sequence.
             */
            @Override
            public void encode(ProtoWriter writer, ReqCData.CollectInfo value) throws IOException {
                if(value.ctime != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ctime);
                }

                if(value.json != null) {
                    ReqCData.CollectInfo.Json.ADAPTER.encodeWithTag(writer, 3, value.json);
                }

                if(value.spare != null) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.spare);
                }

                writer.writeBytes(value.unknownFields());
            }

            /**
             * Fills a builder from tags 1, 2 and 3 in whatever order they arrive; a second tag 3
             * replaces the Json read earlier, and other tags go to the unknown fields.
             */
            @Override
            public ReqCData.CollectInfo decode(ProtoReader reader) throws IOException {
                ReqCData.CollectInfo.CollectInfoBuilder builder = new ReqCData.CollectInfo.CollectInfoBuilder();
                long token = reader.beginMessage();

                while(true) {
                    int tag;
                    while((tag = reader.nextTag()) != -1) {
                        switch(tag) {
                        case 1:
                            builder.ctime(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.spare(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 3:
                            // Json.ADAPTER.decode reads the nested message within its
                            // length-prefixed bounds and returns a finished Json for the setter.
                            builder.json(ReqCData.CollectInfo.Json.ADAPTER.decode(reader));
                            break;
                        default:
                            FieldEncoding arg2 = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, arg2, arg2.rawProtoAdapter().decode(reader));
                        }
                    }

                    reader.endMessage(token);
                    return builder.buildCollectInfo();
                }
            }

            /**
             * Only json has structure to recurse into; ctime and spare are kept unchanged. Unknown
             * bytes are cleared at this level, while Json's adapter clears its own.
             */
            @Override
            public ReqCData.CollectInfo redact(ReqCData.CollectInfo value) {
                ReqCData.CollectInfo.CollectInfoBuilder builder = value.toBuilder();
                if(builder.json != null) {
                    builder.json = ReqCData.CollectInfo.Json.ADAPTER.redact(builder.json);
                }

                builder.clearUnknownFields();
                return builder.buildCollectInfo();
            }
        }

        /**
         * Nested message with 27 fields: scalar values at tags 1–8, 11–24, 26 and 27, and three
         * repeated message lists at tags 9, 10 and 25. Tags above 15 need a two-byte key on the
         * wire, so each field from 16 to 27 costs one byte more than the same value would at a
         * lower tag.
         */
        public static final class Json extends Message<CollectInfo.Json, CollectInfo.Json.JsonBuilder> {
            public static final ProtoAdapter<CollectInfo.Json> ADAPTER = new JsonAdapter();

            /**
             * Zero constants published per scalar field. The fields themselves start as null in
             * JsonBuilder and stay null when absent from a payload; decode does not substitute
             * these values.
             */
            public static final Double DEFAULT_ALTITUDE = 0.0;
            public static final Double DEFAULT_ORIENTATION = 0.0;
            public static final Double DEFAULT_ACCURACY = 0.0;
            public static final Long DEFAULT_UPTIME = 0L;
            public static final Double DEFAULT_TIMESTAMP = 0.0;
            public static final Float DEFAULT_SPEED = 0.0f;
            public static final Long DEFAULT_WIFI_TIME = 0L;
            public static final Integer DEFAULT_FLOOR = 0;
            public static final Integer DEFAULT_WEIGHT = 0;
            public static final Integer DEFAULT_CELL_COUNT = 0;
            public static final Long DEFAULT_CELL_TIME = 0L;
            public static final Double DEFAULT_PRESSURE = 0.0;
            public static final Long DEFAULT_BT_LIST_INTERNAL = 0L;
            public static final Long DEFAULT_BT_SELF_INTERNAL = 0L;
            public static final Integer DEFAULT_BATTERY_LEVEL = 0;

            /**
             * Optional string, tag 1, one-byte key. Strings are written as a length varint plus
             * UTF-8 bytes, so the cost depends on byte length, not on character count.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
            public final String imei;

            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
            public final String platform;

            /**
             * altitude, orientation and accuracy (tags 3–5) are DOUBLE fields, always 8 bytes plus
             * the key when set, whatever the value.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", tag = 3)
            public final Double altitude;

            @WireField(adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", tag = 4)
            public final Double orientation;

            @WireField(adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", tag = 5)
            public final Double accuracy;

            /**
             * INT64 varint, tag 6: small non-negative values take one or two value bytes, while
             * any negative value takes 10.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 6)
            public final Long uptime;

            /**
             * DOUBLE, tag 7: a fixed 9 bytes with its key when set.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", tag = 7)
            public final Double timestamp;

            /**
             * FLOAT, tag 8: 4 bytes on the wire, so only float precision survives a round trip.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#FLOAT", tag = 8)
            public final Float speed;

            /**
             * Repeated CellInfo messages, tag 9; each element is written separately with its own
             * key and length prefix. Never null after construction.
             */
            @WireField(adapter = "com.xiaomi.location.collect.ReqCData$CollectInfo$Json$CellInfo#ADAPTER", label = WireField.Label.REPEATED, tag = 9)
            public final List<CollectInfo.Json.CellInfo> cellInfos;

            /**
             * Repeated WifiInfo messages, tag 10, handled the same way as cellInfos.
             */
            @WireField(adapter = "com.xiaomi.location.collect.ReqCData$CollectInfo$Json$WifiInfo#ADAPTER", label = WireField.Label.REPEATED, tag = 10)
            public final List<CollectInfo.Json.WifiInfo> wifiInfos;

            /**
             * INT64, tag 11, the last INT64 with a one-byte key; cellTime, btListInternal and
             * btSelfInternal further down need two-byte keys.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 11)
            public final Long wifiTime;

            /**
             * INT32, tag 12: a value of 3 costs 2 bytes with its key, while -1 costs 11 because
             * negatives are sign-extended to ten bytes.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 12)
            public final Integer floor;

            /**
             * version (tag 13) and versionCode (tag 14) are both STRING fields, so whatever is set
             * on versionCode travels as text, not as a number.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 13)
            public final String version;

            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 14)
            public final String versionCode;

            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 15)
            public final String source;

            /**
             * INT32, tag 16, the first field whose key needs two bytes: a value of 1 costs 3
             * bytes.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 16)
            public final Integer weight;

            /**
             * STRING, tag 17, two-byte key plus length and UTF-8 bytes.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 17)
            public final String locationType;

            /**
             * INT32, tag 18. It is stored independently of cellInfos; nothing in this class keeps
             * it equal to cellInfos.size().
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 18)
            public final Integer cellCount;

            /**
             * INT64, tag 19, two-byte key.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 19)
            public final Long cellTime;

            /**
             * DOUBLE, tag 20: two-byte key plus 8, so 10 bytes when set.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", tag = 20)
            public final Double pressure;

            /**
             * STRING fields at tags 21 and 22 (gaid and mac), written only when non-null.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 21)
            public final String gaid;

            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 22)
            public final String mac;

            /**
             * INT64 fields at tags 23 and 24 (btListInternal and btSelfInternal); both are
             * independent of btInfos.size().
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 23)
            public final Long btListInternal;

            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 24)
            public final Long btSelfInternal;

            /**
             * Repeated BTInfo messages, tag 25. The label passed to the list helpers is "btList",
             * which is also the toString key, not the field name.
             */
            @WireField(adapter = "com.xiaomi.location.collect.ReqCData$CollectInfo$Json$BTInfo#ADAPTER", label = WireField.Label.REPEATED, tag = 25)
            public final List<CollectInfo.Json.BTInfo> btInfos;

            /**
             * INT32, tag 26, two-byte key.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 26)
            public final Integer batteryLevel;

            /**
             * STRING, tag 27, the highest tag in this message; it is written last among known
             * fields, just before unknown bytes.
             */
            @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 27)
            public final String otherApp;

            /**
             * Takes every field positionally; many neighbours share a type (runs of Double, Long,
             * String and Integer), so swapping two arguments still compiles. buildJson is the
             * caller here and must keep exactly this order.
             */
            public Json(String imei, String platform, Double altitude, Double orientation, Double accuracy, Long uptime, Double timestamp, Float speed, List<CollectInfo.Json.CellInfo> cellInfos, List<CollectInfo.Json.WifiInfo> wifiInfos, Long wifiTime, Integer floor, String version, String versionCode, String source, Integer weight, String locationType, Integer cellCount, Long cellTime, Double pressure, String gaid, String mac, Long btListInternal, Long btSelfInternal, List<CollectInfo.Json.BTInfo> btInfos, Integer batteryLevel, String otherApp, ByteString unknownFields) {
                super(ADAPTER, unknownFields);
                this.imei = imei;
                this.platform = platform;
                this.altitude = altitude;
                this.orientation = orientation;
                this.accuracy = accuracy;
                this.uptime = uptime;
                this.timestamp = timestamp;
                this.speed = speed;
                // The three lists hold what Internal.immutableCopyOf returns, labelled "c", "w"
                // and "btList" in anything the library reports about them; the scalar fields are
                // stored as given.
                this.cellInfos = Internal.immutableCopyOf("c", cellInfos);
                this.wifiInfos = Internal.immutableCopyOf("w", wifiInfos);
                this.wifiTime = wifiTime;
                this.floor = floor;
                this.version = version;
                this.versionCode = versionCode;
                this.source = source;
                this.weight = weight;
                this.locationType = locationType;
                this.cellCount = cellCount;
                this.cellTime = cellTime;
                this.pressure = pressure;
                this.gaid = gaid;
                this.mac = mac;
                this.btListInternal = btListInternal;
                this.btSelfInternal = btSelfInternal;
                this.btInfos = Internal.immutableCopyOf("btList", btInfos);
                this.batteryLevel = batteryLevel;
                this.otherApp = otherApp;
            }

            @Override
            public Message.Builder newBuilder() {
                return toBuilder();
            }

            /**
             * Copies all 27 fields into a new builder. The three lists go through Internal.copyOf
             * under the same labels so the builder can append to them or redact them in place, and
             * unknown bytes are carried over.
             */
            public CollectInfo.Json.JsonBuilder toBuilder() {
                CollectInfo.Json.JsonBuilder builder = new CollectInfo.Json.JsonBuilder();
                builder.imei = this.imei;
                builder.platform = this.platform;
                builder.altitude = this.altitude;
                builder.orientation = this.orientation;
                builder.accuracy = this.accuracy;
                builder.uptime = this.uptime;
                builder.timestamp = this.timestamp;
                builder.speed = this.speed;
                builder.cellInfos = Internal.copyOf("c", this.cellInfos);
                builder.wifiInfos = Internal.copyOf("w", this.wifiInfos);
                builder.wifiTime = this.wifiTime;
                builder.floor = this.floor;
                builder.version = this.version;
                builder.versionCode = this.versionCode;
                builder.source = this.source;
                builder.weight = this.weight;
                builder.locationType = this.locationType;
                builder.cellCount = this.cellCount;
                builder.cellTime = this.cellTime;
                builder.pressure = this.pressure;
                builder.gaid = this.gaid;
                builder.mac = this.mac;
                builder.btListInternal = this.btListInternal;
                builder.btSelfInternal = this.btSelfInternal;
                builder.btInfos = Internal.copyOf("btList", this.btInfos);
                builder.batteryLevel = this.batteryLevel;
                builder.otherApp = this.otherApp;
                builder.addUnknownFields(this.unknownFields());
                return builder;
            }

            /**
             * Field-by-field equality in declaration order after the unknown bytes. The Double and
             * Float fields use their equals methods, which compare bit patterns: NaN equals NaN,
             * but 0.0 and -0.0 differ, so two readings on either side of zero make otherwise
             * identical messages unequal.
             */
            @Override
            public boolean equals(Object other) {
                if(other == this) {
                    return true;
                } else if(!(other instanceof CollectInfo.Json)) {
                    return false;
                } else {
                    CollectInfo.Json o = (CollectInfo.Json)other;
                    return !this.unknownFields().equals(o.unknownFields())?false:(!Internal.equals(this.imei, o.imei)? false:(!Internal.equals(this.platform, o.platform)? false:(!Internal.equals(this.altitude, o.altitude)? false:(!Internal.equals(this.orientation, o.orientation)? false:(!Internal.equals(this.accuracy, o.accuracy)? false:(!Internal.equals(this.uptime, o.uptime)? false:(!Internal.equals(this.timestamp, o.timestamp)? false:(!Internal.equals(this.speed, o.speed)? false:(!this.cellInfos.equals(o.cellInfos)? false:(!this.wifiInfos.equals(o.wifiInfos)? false:(!Internal.equals(this.wifiTime, o.wifiTime)? false:(!Internal.equals(this.floor, o.floor)? false:(!Internal.equals(this.version, o.version)? false:(!Internal.equals(this.versionCode, o.versionCode)? false:(!Internal.equals(this.source, o.source)? false:(!Internal.equals(this.weight, o.weight)? false:(!Internal.equals(this.locationType, o.locationType)? false:(!Internal.equals(this.cellCount, o.cellCount)? false:(!Internal.equals(this.cellTime, o.cellTime)? false:(!Internal.equals(this.pressure, o.pressure)? false:(!Internal.equals(this.gaid, o.gaid)? false:(!Internal.equals(this.mac, o.mac)? false:(!Internal.equals(this.btListInternal, o.btListInternal)? false:(!Internal.equals(this.btSelfInternal, o.btSelfInternal)? false:(!this.btInfos.equals(o.btInfos)? false:(!Internal.equals(this.batteryLevel, o.batteryLevel)? false: Internal.equals(this.otherApp, o.otherApp)))))))))))))))))))))))))));
                }
            }

            /**
             * 28 terms folded with the factor 37 and cached as in the other types. Double.hashCode
             * and Float.hashCode also come from the bit pattern, matching equals, so 0.0 and -0.0
             * hash differently.
             */
            @Override
            public int hashCode() {
                int result = this.hashCode;
                if(result == 0) {
                    result = this.unknownFields().hashCode();
                    // With unknown-bytes hash U and only imei set, with hash H, the first two
                    // steps give U*37 + H; each of the 26 null or empty-list terms after it
                    // multiplies by 37 and adds 0 or, for a list, 1.
                    result = result * 37 + (this.imei != null?this.imei.hashCode():0);
                    result = result * 37 + (this.platform != null?this.platform.hashCode():0);
                    result = result * 37 + (this.altitude != null?this.altitude.hashCode():0);
                    result = result * 37 + (this.orientation != null?this.orientation.hashCode():0);
                    result = result * 37 + (this.accuracy != null?this.accuracy.hashCode():0);
                    result = result * 37 + (this.uptime != null?this.uptime.hashCode():0);
                    result = result * 37 + (this.timestamp != null?this.timestamp.hashCode():0);
                    result = result * 37 + (this.speed != null?this.speed.hashCode():0);
                    result = result * 37 + this.cellInfos.hashCode();
                    result = result * 37 + this.wifiInfos.hashCode();
                    result = result * 37 + (this.wifiTime != null?this.wifiTime.hashCode():0);
                    result = result * 37 + (this.floor != null?this.floor.hashCode():0);
                    result = result * 37 + (this.version != null?this.version.hashCode():0);
                    result = result * 37 + (this.versionCode != null?this.versionCode.hashCode():0);
                    result = result * 37 + (this.source != null?this.source.hashCode():0);
                    result = result * 37 + (this.weight != null?this.weight.hashCode():0);
                    result = result * 37 + (this.locationType != null?this.locationType.hashCode():0);
                    result = result * 37 + (this.cellCount != null?this.cellCount.hashCode():0);
                    result = result * 37 + (this.cellTime != null?this.cellTime.hashCode():0);
                    result = result * 37 + (this.pressure != null?this.pressure.hashCode():0);
                    result = result * 37 + (this.gaid != null?this.gaid.hashCode():0);
                    result = result * 37 + (this.mac != null?this.mac.hashCode():0);
                    result = result * 37 + (this.btListInternal != null?this.btListInternal.hashCode():0);
                    result = result * 37 + (this.btSelfInternal != null?this.btSelfInternal.hashCode():0);
                    result = result * 37 + this.btInfos.hashCode();
                    result = result * 37 + (this.batteryLevel != null?this.batteryLevel.hashCode():0);
                    result = result * 37 + (this.otherApp != null?this.otherApp.hashCode():0);
                    this.hashCode = result;
                }

                return result;
            }

            /**
             * Prints set fields under short keys: imei as i, platform p, altitude a, orientation
             * o, accuracy acc, uptime u, timestamp t, speed s, cellInfos c, wifiInfos w, wifiTime
             * wi. Empty lists are skipped, and non-empty ones print through each element's
             * toString.
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                if(this.imei != null) {
                    builder.append(", i=");
                    builder.append(this.imei);
                }

                if(this.platform != null) {
                    builder.append(", p=");
                    builder.append(this.platform);
                }

                if(this.altitude != null) {
                    builder.append(", a=");
                    builder.append(this.altitude);
                }

                if(this.orientation != null) {
                    builder.append(", o=");
                    builder.append(this.orientation);
                }

                if(this.accuracy != null) {
                    builder.append(", acc=");
                    builder.append(this.accuracy);
                }

                if(this.uptime != null) {
                    builder.append(", u=");
                    builder.append(this.uptime);
                }

                if(this.timestamp != null) {
                    builder.append(", t=");
                    builder.append(this.timestamp);
                }

                if(this.speed != null) {
                    builder.append(", s=");
                    builder.append(this.speed);
                }

                if(!this.cellInfos.isEmpty()) {
                    builder.append(", c=");
                    builder.append(this.cellInfos);
                }

                if(!this.wifiInfos.isEmpty()) {
                    builder.append(", w=");
                    builder.append(this.wifiInfos);
                }

                if(this.wifiTime != null) {
                    builder.append(", wi=");
                    builder.append(this.wifiTime);
                }

                // Further keys: floor f, version v, versionCode vv, source is, weight we,
                // locationType lt, cellCount ce, cellTime ci, pressure pp.
                if(this.floor != null) {
                    builder.append(", f=");
                    builder.append(this.floor);
                }

                if(this.version != null) {
                    builder.append(", v=");
                    builder.append(this.version);
                }

                if(this.versionCode != null) {
                    builder.append(", vv=");
                    builder.append(this.versionCode);
                }

                if(this.source != null) {
                    builder.append(", is=");
                    builder.append(this.source);
                }

                if(this.weight != null) {
                    builder.append(", we=");
                    builder.append(this.weight);
                }

                if(this.locationType != null) {
                    builder.append(", lt=");
                    builder.append(this.locationType);
                }

                if(this.cellCount != null) {
                    builder.append(", ce=");
                    builder.append(this.cellCount);
                }

                if(this.cellTime != null) {
                    builder.append(", ci=");
                    builder.append(this.cellTime);
                }

                if(this.pressure != null) {
                    builder.append(", pp=");
                    builder.append(this.pressure);
                }

                // Keys continue with gaid ga and mac ma; the three bt fields print as
                // btListInternal, btSelfInternal and btList, then batteryLevel is be and otherApp
                // oa.
                if(this.gaid != null) {
                    builder.append(", ga=");
                    builder.append(this.gaid);
                }

                if(this.mac != null) {
                    builder.append(", ma=");
                    builder.append(this.mac);
                }

                if(this.btListInternal != null) {
                    builder.append(", btListInternal=");
                    builder.append(this.btListInternal);
                }

                if(this.btSelfInternal != null) {
                    builder.append(", btSelfInternal=");
                    builder.append(this.btSelfInternal);
                }

                if(!this.btInfos.isEmpty()) {
                    builder.append(", btList=");
                    builder.append(this.btInfos);
                }

                if(this.batteryLevel != null) {
                    builder.append(", be=");
                    builder.append(this.batteryLevel);
                }

                if(this.otherApp != null) {
                    builder.append(", oa=");
                    builder.append(this.otherApp);
                }

                // A Json with only floor set to 2 prints "Json{f=2}"; with nothing set it prints
                // "Json{}", since replace clamps on the empty builder.
                return builder.replace(0, 2, "Json{").append('}').toString();
            }

            /**
             * Nested message with twelve optional fields (tags 1–12, all one-byte keys), held in
             * Json.btInfos. It contains no lists and no nested messages, so its adapter's redact
             * has nothing to recurse into.
             */
            public static final class BTInfo extends Message<CollectInfo.Json.BTInfo, CollectInfo.Json.BTInfo.BTInfoBuilder> {
                public static final ProtoAdapter<CollectInfo.Json.BTInfo> ADAPTER = new CollectInfo.Json.BTInfo.BTInfoAdapter();

                /**
                 * Zero and false constants for the scalar fields; absent fields still decode to
                 * null, not to these values.
                 */
                public static final Integer DEFAULT_MAJOR_CLASS = 0;
                public static final Integer DEFAULT_DEVICE_CLASS = 0;
                public static final Integer DEFAULT_STATE = 0;
                public static final Integer DEFAULT_RSSI = 0;
                public static final Integer DEFAULT_TYPE = 0;
                public static final Integer DEFAULT_DESCRIBE = 0;
                public static final Boolean DEFAULT_IS_PAIRED = Boolean.valueOf(false);
                public static final Boolean DEFAULT_IS_CONNECT = Boolean.valueOf(false);
                public static final Boolean DEFAULT_IS_IN_SCAN = Boolean.valueOf(false);

                /**
                 * name and address (tags 1 and 2) are STRING fields, written only when non-null.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
                public final String name;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
                public final String address;

                /**
                 * majorClass, deviceClass and state (tags 3–5) are INT32 varints: 0 to 127 needs
                 * one value byte, larger positives more, negatives ten.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 3)
                public final Integer majorClass;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 4)
                public final Integer deviceClass;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 5)
                public final Integer state;

                /**
                 * rssi, tag 6, INT32: a negative value such as -60 is sign-extended, so the field
                 * costs 11 bytes (key plus 10), against 2 bytes for 60.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 6)
                public final Integer rssi;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 7)
                public final Integer type;

                /**
                 * uuid, tag 8, is a STRING field; type (tag 7) and describe (tag 9) around it are
                 * INT32.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 8)
                public final String uuid;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 9)
                public final Integer describe;

                /**
                 * isPaired, isConnect and isInScan (tags 10–12) are BOOL fields costing 2 bytes
                 * each when set. encode tests only for null, so an explicit false is written too,
                 * and decoding it yields Boolean false rather than null.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 10)
                public final Boolean isPaired;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 11)
                public final Boolean isConnect;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 12)
                public final Boolean isInScan;

                /**
                 * Stores the twelve values as passed; several neighbours share the type Integer,
                 * so argument order must match buildBTInfo exactly.
                 */
                public BTInfo(String name, String address, Integer majorClass, Integer deviceClass, Integer state, Integer rssi, Integer type, String uuid, Integer describe, Boolean isPaired, Boolean isConnect, Boolean isInScan, ByteString unknownFields) {
                    super(ADAPTER, unknownFields);
                    this.name = name;
                    this.address = address;
                    this.majorClass = majorClass;
                    this.deviceClass = deviceClass;
                    this.state = state;
                    this.rssi = rssi;
                    this.type = type;
                    this.uuid = uuid;
                    this.describe = describe;
                    this.isPaired = isPaired;
                    this.isConnect = isConnect;
                    this.isInScan = isInScan;
                }

                @Override
                public Message.Builder newBuilder() {
                    return toBuilder();
                }

                /**
                 * Pre-fills a builder with all twelve fields and the unknown bytes; there are no
                 * lists to copy here.
                 */
                public CollectInfo.Json.BTInfo.BTInfoBuilder toBuilder() {
                    CollectInfo.Json.BTInfo.BTInfoBuilder builder = new CollectInfo.Json.BTInfo.BTInfoBuilder();
                    builder.name = this.name;
                    builder.address = this.address;
                    builder.majorClass = this.majorClass;
                    builder.deviceClass = this.deviceClass;
                    builder.state = this.state;
                    builder.rssi = this.rssi;
                    builder.type = this.type;
                    builder.uuid = this.uuid;
                    builder.describe = this.describe;
                    builder.isPaired = this.isPaired;
                    builder.isConnect = this.isConnect;
                    builder.isInScan = this.isInScan;
                    builder.addUnknownFields(this.unknownFields());
                    return builder;
                }

                /**
                 * Equality over unknown bytes and all twelve fields in declaration order.
                 * Internal.equals lets null match null, but a null field never equals a set one,
                 * so null and 0, or null and false, count as different.
                 */
                @Override
                public boolean equals(Object other) {
                    if(other == this) {
                        return true;
                    } else if(!(other instanceof CollectInfo.Json.BTInfo)) {
                        return false;
                    } else {
                        CollectInfo.Json.BTInfo o = (CollectInfo.Json.BTInfo)other;
                        return !this.unknownFields().equals(o.unknownFields())?false:(!Internal.equals(this.name, o.name)? false:(!Internal.equals(this.address, o.address)? false:(!Internal.equals(this.majorClass, o.majorClass)? false:(!Internal.equals(this.deviceClass, o.deviceClass)? false:(!Internal.equals(this.state, o.state)? false:(!Internal.equals(this.rssi, o.rssi)? false:(!Internal.equals(this.type, o.type)? false:(!Internal.equals(this.uuid, o.uuid)? false:(!Internal.equals(this.describe, o.describe)? false:(!Internal.equals(this.isPaired, o.isPaired)? false:(!Internal.equals(this.isConnect, o.isConnect)? false: Internal.equals(this.isInScan, o.isInScan))))))))))));
                    }
                }

                /**
                 * Hash of unknown bytes and twelve fields, cached. Boolean.hashCode gives 1231 for
                 * true and 1237 for false and null gives 0, so with every other field equal the
                 * last term alone separates isInScan true, false and null.
                 */
                @Override
                public int hashCode() {
                    int result = this.hashCode;
                    if(result == 0) {
                        result = this.unknownFields().hashCode();
                        result = result * 37 + (this.name != null?this.name.hashCode():0);
                        result = result * 37 + (this.address != null?this.address.hashCode():0);
                        result = result * 37 + (this.majorClass != null?this.majorClass.hashCode():0);
                        result = result * 37 + (this.deviceClass != null?this.deviceClass.hashCode():0);
                        result = result * 37 + (this.state != null?this.state.hashCode():0);
                        result = result * 37 + (this.rssi != null?this.rssi.hashCode():0);
                        result = result * 37 + (this.type != null?this.type.hashCode():0);
                        result = result * 37 + (this.uuid != null?this.uuid.hashCode():0);
                        result = result * 37 + (this.describe != null?this.describe.hashCode():0);
                        result = result * 37 + (this.isPaired != null?this.isPaired.hashCode():0);
                        result = result * 37 + (this.isConnect != null?this.isConnect.hashCode():0);
                        result = result * 37 + (this.isInScan != null?this.isInScan.hashCode():0);
                        this.hashCode = result;
                    }

                    return result;
                }

                /**
                 * Uses the full field names as keys; rssi -60 and isPaired true alone print as
                 * "BTInfo{rssi=-60, isPaired=true}".
                 */
                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    if(this.name != null) {
                        builder.append(", name=");
                        builder.append(this.name);
                    }

                    if(this.address != null) {
                        builder.append(", address=");
                        builder.append(this.address);
                    }

                    if(this.majorClass != null) {
                        builder.append(", majorClass=");
                        builder.append(this.majorClass);
                    }

                    if(this.deviceClass != null) {
                        builder.append(", deviceClass=");
                        builder.append(this.deviceClass);
                    }

                    if(this.state != null) {
                        builder.append(", state=");
                        builder.append(this.state);
                    }

                    if(this.rssi != null) {
                        builder.append(", rssi=");
                        builder.append(this.rssi);
                    }

                    if(this.type != null) {
                        builder.append(", type=");
                        builder.append(this.type);
                    }

                    if(this.uuid != null) {
                        builder.append(", uuid=");
                        builder.append(this.uuid);
                    }

                    if(this.describe != null) {
                        builder.append(", describe=");
                        builder.append(this.describe);
                    }

                    if(this.isPaired != null) {
                        builder.append(", isPaired=");
                        builder.append(this.isPaired);
                    }

                    if(this.isConnect != null) {
                        builder.append(", isConnect=");
                        builder.append(this.isConnect);
                    }

                    if(this.isInScan != null) {
                        builder.append(", isInScan=");
                        builder.append(this.isInScan);
                    }

                    return builder.replace(0, 2, "BTInfo{").append('}').toString();
                }

                /**
                 * Codec for BTInfo, used by Json's adapter for each element of btInfos.
                 */
                private static final class BTInfoAdapter extends ProtoAdapter<CollectInfo.Json.BTInfo> {
                    BTInfoAdapter() {
                        super(FieldEncoding.LENGTH_DELIMITED, CollectInfo.Json.BTInfo.class);
                    }

                    @Override
                    public int encodedSize(CollectInfo.Json.BTInfo value) {
                        // Example: name "ab" costs 4 (key, length, two bytes), rssi -60 costs 11,
                        // isPaired true costs 2, everything else null, giving 17 plus unknown
                        // bytes. Json's adapter then wraps each element in a two-byte key for tag
                        // 25 and a length byte.
                        return (value.name != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.name):0) + (value.address != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.address):0) + (value.majorClass != null?ProtoAdapter.INT32.encodedSizeWithTag(3, value.majorClass):0) + (value.deviceClass != null?ProtoAdapter.INT32.encodedSizeWithTag(4, value.deviceClass):0) + (value.state != null?ProtoAdapter.INT32.encodedSizeWithTag(5, value.state):0) + (value.rssi != null?ProtoAdapter.INT32.encodedSizeWithTag(6, value.rssi):0) + (value.type != null?ProtoAdapter.INT32.encodedSizeWithTag(7, value.type):0) + (value.uuid != null?ProtoAdapter.STRING.encodedSizeWithTag(8, value.uuid):0) + (value.describe != null?ProtoAdapter.INT32.encodedSizeWithTag(9, value.describe):0) + (value.isPaired != null?ProtoAdapter.BOOL.encodedSizeWithTag(10, value.isPaired):0) + (value.isConnect != null?ProtoAdapter.BOOL.encodedSizeWithTag(11, value.isConnect):0) + (value.isInScan != null?ProtoAdapter.BOOL.encodedSizeWithTag(12, value.isInScan):0) + value.unknownFields().size();
                    }

                    /**
                     * Writes tags 1 to 12 in ascending order, each only when non-null, then the
                     * unknown bytes; every branch here must have a matching term in encodedSize
                     * above.
                     */
                    @Override
                    public void encode(ProtoWriter writer, CollectInfo.Json.BTInfo value) throws IOException {
                        if(value.name != null) {
                            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
                        }

                        if(value.address != null) {
                            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.address);
                        }

                        if(value.majorClass != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.majorClass);
                        }

                        if(value.deviceClass != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 4, value.deviceClass);
                        }

                        if(value.state != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 5, value.state);
                        }

                        if(value.rssi != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 6, value.rssi);
                        }

                        if(value.type != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 7, value.type);
                        }

                        if(value.uuid != null) {
                            ProtoAdapter.STRING.encodeWithTag(writer, 8, value.uuid);
                        }

                        if(value.describe != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 9, value.describe);
                        }

                        if(value.isPaired != null) {
                            ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.isPaired);
                        }

                        if(value.isConnect != null) {
                            ProtoAdapter.BOOL.encodeWithTag(writer, 11, value.isConnect);
                        }

                        if(value.isInScan != null) {
                            ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.isInScan);
                        }

                        writer.writeBytes(value.unknownFields());
                    }

                    /**
                     * Reads tags 1–12 into a fresh builder; a repeated tag overwrites the earlier
                     * value, and any other tag is kept as an unknown field.
                     */
                    @Override
                    public CollectInfo.Json.BTInfo decode(ProtoReader reader) throws IOException {
                        CollectInfo.Json.BTInfo.BTInfoBuilder builder = new CollectInfo.Json.BTInfo.BTInfoBuilder();
                        long token = reader.beginMessage();

                        while(true) {
                            int tag;
                            while((tag = reader.nextTag()) != -1) {
                                switch(tag) {
                                case 1:
                                    builder.name(ProtoAdapter.STRING.decode(reader));
                                    break;
                                case 2:
                                    builder.address(ProtoAdapter.STRING.decode(reader));
                                    break;
                                case 3:
                                    builder.majorClass(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 4:
                                    builder.deviceClass(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 5:
                                    builder.state(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 6:
                                    builder.rssi(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 7:
                                    builder.type(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 8:
                                    builder.uuid(ProtoAdapter.STRING.decode(reader));
                                    break;
                                case 9:
                                    builder.describe(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 10:
                                    builder.isPaired(ProtoAdapter.BOOL.decode(reader));
                                    break;
                                case 11:
                                    builder.isConnect(ProtoAdapter.BOOL.decode(reader));
                                    break;
                                case 12:
                                    builder.isInScan(ProtoAdapter.BOOL.decode(reader));
                                    break;
                                default:
                                    FieldEncoding arg2 = reader.peekFieldEncoding();
                                    builder.addUnknownField(tag, arg2, arg2.rawProtoAdapter().decode(reader));
                                }
                            }

                            reader.endMessage(token);
                            return builder.buildBTInfo();
                        }
                    }

                    /**
                     * There is nothing to recurse into and no field marked for redaction, so the
                     * result differs from value only in carrying no unknown bytes.
                     */
                    @Override
                    public CollectInfo.Json.BTInfo redact(CollectInfo.Json.BTInfo value) {
                        CollectInfo.Json.BTInfo.BTInfoBuilder builder = value.toBuilder();
                        builder.clearUnknownFields();
                        return builder.buildBTInfo();
                    }
                }

                /**
                 * Mutable counterpart of BTInfo. Fields are public, so they can be assigned
                 * directly, as toBuilder does, or through the setters, which return this for
                 * chaining; all start null.
                 */
                public static final class BTInfoBuilder extends Message.Builder<CollectInfo.Json.BTInfo, CollectInfo.Json.BTInfo.BTInfoBuilder> {
                    public String name;
                    public String address;
                    public Integer majorClass;
                    public Integer deviceClass;
                    public Integer state;
                    public Integer rssi;
                    public Integer type;
                    public String uuid;
                    public Integer describe;
                    public Boolean isPaired;
                    public Boolean isConnect;
                    public Boolean isInScan;

                    public CollectInfo.Json.BTInfo.BTInfoBuilder name(String name) {
                        this.name = name;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder address(String address) {
                        this.address = address;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder majorClass(Integer majorClass) {
                        this.majorClass = majorClass;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder deviceClass(Integer deviceClass) {
                        this.deviceClass = deviceClass;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder uuid(String uuid) {
                        this.uuid = uuid;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder state(Integer state) {
                        this.state = state;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder rssi(Integer rssi) {
                        this.rssi = rssi;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder type(Integer type) {
                        this.type = type;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder describe(Integer describe) {
                        this.describe = describe;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder isPaired(Boolean isPaired) {
                        this.isPaired = isPaired;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder isConnect(Boolean isConnect) {
                        this.isConnect = isConnect;
                        return this;
                    }

                    public CollectInfo.Json.BTInfo.BTInfoBuilder isInScan(Boolean isInScan) {
                        this.isInScan = isInScan;
                        return this;
                    }

                    /**
                     * Builds without any validation: every field may be null, and the unknown
                     * fields collected on the builder come from buildUnknownFields in
                     * Message.Builder.
                     */
                    public CollectInfo.Json.BTInfo buildBTInfo() {
                        return new CollectInfo.Json.BTInfo(this.name, this.address, this.majorClass, this.deviceClass, this.state, this.rssi, this.type, this.uuid, this.describe, this.isPaired, this.isConnect, this.isInScan, super.buildUnknownFields());
                    }

                    /**
                     * The override Message.Builder requires; the adapter calls buildBTInfo
                     * directly, and both give the same result.
                     */
                    @Override
                    public CollectInfo.Json.BTInfo build() {
                        return this.buildBTInfo();
                    }
                }
            }

            /**
             * Nested message with fifteen optional fields (tags 1–15, all one-byte keys), held in
             * Json.cellInfos. Like BTInfo it has no lists or nested messages.
             */
            public static final class CellInfo extends Message<CollectInfo.Json.CellInfo, CollectInfo.Json.CellInfo.CellInfoBuilder> {
                public static final ProtoAdapter<CollectInfo.Json.CellInfo> ADAPTER = new CollectInfo.Json.CellInfo.CellInfoAdapter();

                /**
                 * Zero and false constants for the scalar fields; the fields themselves stay null
                 * when absent from the payload.
                 */
                public static final Integer DEFAULT_MCC = 0;
                public static final Integer DEFAULT_MNC = 0;
                public static final Integer DEFAULT_LAC = 0;
                public static final Integer DEFAULT_CID = 0;
                public static final Boolean DEFAULT_REGISTERED = Boolean.valueOf(false);
                public static final Integer DEFAULT_DBM = 0;
                public static final Double DEFAULT_LON = 0.0;
                public static final Double DEFAULT_LAT = 0.0;
                public static final Integer DEFAULT_PCI = 0;
                public static final Integer DEFAULT_TA = 0;
                public static final Integer DEFAULT_PSC = 0;
                public static final Integer DEFAULT_NTYPE = 0;
                public static final Integer DEFAULT_SOURCE = 0;
                public static final Integer DEFAULT_SID = 0;

                /**
                 * radio, tag 1, is the only STRING here; every other field except registered, lon
                 * and lat is INT32.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
                public final String radio;

                /**
                 * mcc, mnc, lac and cid (tags 2–5) are INT32 varints: 300 needs two value bytes,
                 * so 3 with its key, and positive values of 2^28 or more need five.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 2)
                public final Integer mcc;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 3)
                public final Integer mnc;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 4)
                public final Integer lac;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 5)
                public final Integer cid;

                /**
                 * BOOL, tag 6; an explicit false is written and decodes back as false, distinct
                 * from null.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 6)
                public final Boolean registered;

                /**
                 * INT32, tag 7: negative values cost 11 bytes with key, since int32 negatives are
                 * sign-extended to ten varint bytes.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 7)
                public final Integer dbm;

                /**
                 * lon (tag 8) and lat (tag 9) are DOUBLE fields, 9 bytes each when set; lon comes
                 * first in tag, field and parameter order.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", tag = 8)
                public final Double lon;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", tag = 9)
                public final Double lat;

                /**
                 * pci, ta, psc, ntype, source and sid (tags 10–15) are INT32 fields with one-byte
                 * keys, written only when non-null.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 10)
                public final Integer pci;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 11)
                public final Integer ta;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 12)
                public final Integer psc;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 13)
                public final Integer ntype;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 14)
                public final Integer source;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 15)
                public final Integer sid;

                /**
                 * Fifteen positional arguments, mostly Integer, so a swapped pair still compiles;
                 * buildCellInfo must pass them in exactly this order.
                 */
                public CellInfo(String radio, Integer mcc, Integer mnc, Integer lac, Integer cid, Boolean registered, Integer dbm, Double lon, Double lat, Integer pci, Integer ta, Integer psc, Integer ntype, Integer source, Integer sid, ByteString unknownFields) {
                    super(ADAPTER, unknownFields);
                    this.radio = radio;
                    this.mcc = mcc;
                    this.mnc = mnc;
                    this.lac = lac;
                    this.cid = cid;
                    this.registered = registered;
                    this.dbm = dbm;
                    this.lon = lon;
                    this.lat = lat;
                    this.pci = pci;
                    this.ta = ta;
                    this.psc = psc;
                    this.ntype = ntype;
                    this.source = source;
                    this.sid = sid;
                }

                @Override
                public Message.Builder newBuilder() {
                    return toBuilder();
                }

                /**
                 * Pre-fills a builder with all fifteen fields and the unknown bytes; no lists are
                 * involved.
                 */
                public CollectInfo.Json.CellInfo.CellInfoBuilder toBuilder() {
                    CollectInfo.Json.CellInfo.CellInfoBuilder builder = new CollectInfo.Json.CellInfo.CellInfoBuilder();
                    builder.radio = this.radio;
                    builder.mcc = this.mcc;
                    builder.mnc = this.mnc;
                    builder.lac = this.lac;
                    builder.cid = this.cid;
                    builder.registered = this.registered;
                    builder.dbm = this.dbm;
                    builder.lon = this.lon;
                    builder.lat = this.lat;
                    builder.pci = this.pci;
                    builder.ta = this.ta;
                    builder.psc = this.psc;
                    builder.ntype = this.ntype;
                    builder.source = this.source;
                    builder.sid = this.sid;
                    builder.addUnknownFields(this.unknownFields());
                    return builder;
                }

                /**
                 * Equality over unknown bytes then all fifteen fields in declaration order; lon
                 * and lat use Double.equals, so NaN matches NaN while 0.0 and -0.0 do not.
                 */
                @Override
                public boolean equals(Object other) {
                    if(other == this) {
                        return true;
                    } else if(!(other instanceof CollectInfo.Json.CellInfo)) {
                        return false;
                    } else {
                        CollectInfo.Json.CellInfo o = (CollectInfo.Json.CellInfo)other;
                        return !this.unknownFields().equals(o.unknownFields())?false:(!Internal.equals(this.radio, o.radio)? false:(!Internal.equals(this.mcc, o.mcc)? false:(!Internal.equals(this.mnc, o.mnc)? false:(!Internal.equals(this.lac, o.lac)? false:(!Internal.equals(this.cid, o.cid)? false:(!Internal.equals(this.registered, o.registered)? false:(!Internal.equals(this.dbm, o.dbm)? false:(!Internal.equals(this.lon, o.lon)? false:(!Internal.equals(this.lat, o.lat)? false:(!Internal.equals(this.pci, o.pci)? false:(!Internal.equals(this.ta, o.ta)? false:(!Internal.equals(this.psc, o.psc)? false:(!Internal.equals(this.ntype, o.ntype)? false:(!Internal.equals(this.source, o.source)? false: Internal.equals(this.sid, o.sid)))))))))))))));
                    }
                }

                /**
                 * Cached hash folding unknown bytes and fifteen fields with factor 37; a null
                 * field adds 0, so a null mcc and an mcc of 0 hash alike though equals separates
                 * them.
                 */
                @Override
                public int hashCode() {
                    int result = this.hashCode;
                    if(result == 0) {
                        result = this.unknownFields().hashCode();
                        result = result * 37 + (this.radio != null?this.radio.hashCode():0);
                        result = result * 37 + (this.mcc != null?this.mcc.hashCode():0);
                        result = result * 37 + (this.mnc != null?this.mnc.hashCode():0);
                        result = result * 37 + (this.lac != null?this.lac.hashCode():0);
                        result = result * 37 + (this.cid != null?this.cid.hashCode():0);
                        result = result * 37 + (this.registered != null?this.registered.hashCode():0);
                        result = result * 37 + (this.dbm != null?this.dbm.hashCode():0);
                        result = result * 37 + (this.lon != null?this.lon.hashCode():0);
                        result = result * 37 + (this.lat != null?this.lat.hashCode():0);
                        result = result * 37 + (this.pci != null?this.pci.hashCode():0);
                        result = result * 37 + (this.ta != null?this.ta.hashCode():0);
                        result = result * 37 + (this.psc != null?this.psc.hashCode():0);
                        result = result * 37 + (this.ntype != null?this.ntype.hashCode():0);
                        result = result * 37 + (this.source != null?this.source.hashCode():0);
                        result = result * 37 + (this.sid != null?this.sid.hashCode():0);
                        this.hashCode = result;
                    }

                    return result;
                }

                /**
                 * Uses full field names as keys; mcc 300 and dbm -90 alone print as
                 * "CellInfo{mcc=300, dbm=-90}".
                 */
                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    if(this.radio != null) {
                        builder.append(", radio=");
                        builder.append(this.radio);
                    }

                    if(this.mcc != null) {
                        builder.append(", mcc=");
                        builder.append(this.mcc);
                    }

                    if(this.mnc != null) {
                        builder.append(", mnc=");
                        builder.append(this.mnc);
                    }

                    if(this.lac != null) {
                        builder.append(", lac=");
                        builder.append(this.lac);
                    }

                    if(this.cid != null) {
                        builder.append(", cid=");
                        builder.append(this.cid);
                    }

                    if(this.registered != null) {
                        builder.append(", registered=");
                        builder.append(this.registered);
                    }

                    if(this.dbm != null) {
                        builder.append(", dbm=");
                        builder.append(this.dbm);
                    }

                    if(this.lon != null) {
                        builder.append(", lon=");
                        builder.append(this.lon);
                    }

                    if(this.lat != null) {
                        builder.append(", lat=");
                        builder.append(this.lat);
                    }

                    if(this.pci != null) {
                        builder.append(", pci=");
                        builder.append(this.pci);
                    }

                    if(this.ta != null) {
                        builder.append(", ta=");
                        builder.append(this.ta);
                    }

                    if(this.psc != null) {
                        builder.append(", psc=");
                        builder.append(this.psc);
                    }

                    if(this.ntype != null) {
                        builder.append(", ntype=");
                        builder.append(this.ntype);
                    }

                    if(this.source != null) {
                        builder.append(", source=");
                        builder.append(this.source);
                    }

                    if(this.sid != null) {
                        builder.append(", sid=");
                        builder.append(this.sid);
                    }

                    return builder.replace(0, 2, "CellInfo{").append('}').toString();
                }

                /**
                 * Codec for CellInfo, used by Json's adapter for each element of cellInfos.
                 */
                private static final class CellInfoAdapter extends ProtoAdapter<CollectInfo.Json.CellInfo> {
                    CellInfoAdapter() {
                        super(FieldEncoding.LENGTH_DELIMITED, CollectInfo.Json.CellInfo.class);
                    }

                    @Override
                    public int encodedSize(CollectInfo.Json.CellInfo value) {
                        // Example: a radio string of 4 UTF-8 bytes costs 6, mcc 300 costs 3, lon
                        // 1.5 costs 9 and dbm -90 costs 11, so the result is 29 plus unknown
                        // bytes.
                        return (value.radio != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.radio):0) + (value.mcc != null?ProtoAdapter.INT32.encodedSizeWithTag(2, value.mcc):0) + (value.mnc != null?ProtoAdapter.INT32.encodedSizeWithTag(3, value.mnc):0) + (value.lac != null?ProtoAdapter.INT32.encodedSizeWithTag(4, value.lac):0) + (value.cid != null?ProtoAdapter.INT32.encodedSizeWithTag(5, value.cid):0) + (value.registered != null?ProtoAdapter.BOOL.encodedSizeWithTag(6, value.registered):0) + (value.dbm != null?ProtoAdapter.INT32.encodedSizeWithTag(7, value.dbm):0) + (value.lon != null?ProtoAdapter.DOUBLE.encodedSizeWithTag(8, value.lon):0) + (value.lat != null?ProtoAdapter.DOUBLE.encodedSizeWithTag(9, value.lat):0) + (value.pci != null?ProtoAdapter.INT32.encodedSizeWithTag(10, value.pci):0) + (value.ta != null?ProtoAdapter.INT32.encodedSizeWithTag(11, value.ta):0) + (value.psc != null?ProtoAdapter.INT32.encodedSizeWithTag(12, value.psc):0) + (value.ntype != null?ProtoAdapter.INT32.encodedSizeWithTag(13, value.ntype):0) + (value.source != null?ProtoAdapter.INT32.encodedSizeWithTag(14, value.source):0) + (value.sid != null?ProtoAdapter.INT32.encodedSizeWithTag(15, value.sid):0) + value.unknownFields().size();
                    }

                    /**
                     * Writes tags 1 to 15 in ascending order, each only when non-null, then the
                     * unknown bytes; this must match encodedSize term for term.
                     */
                    @Override
                    public void encode(ProtoWriter writer, CollectInfo.Json.CellInfo value) throws IOException {
                        if(value.radio != null) {
                            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.radio);
                        }

                        if(value.mcc != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.mcc);
                        }

                        if(value.mnc != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.mnc);
                        }

                        if(value.lac != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 4, value.lac);
                        }

                        if(value.cid != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 5, value.cid);
                        }

                        if(value.registered != null) {
                            ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.registered);
                        }

                        if(value.dbm != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 7, value.dbm);
                        }

                        if(value.lon != null) {
                            ProtoAdapter.DOUBLE.encodeWithTag(writer, 8, value.lon);
                        }

                        if(value.lat != null) {
                            ProtoAdapter.DOUBLE.encodeWithTag(writer, 9, value.lat);
                        }

                        if(value.pci != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 10, value.pci);
                        }

                        if(value.ta != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 11, value.ta);
                        }

                        if(value.psc != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 12, value.psc);
                        }

                        if(value.ntype != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 13, value.ntype);
                        }

                        if(value.source != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 14, value.source);
                        }

                        if(value.sid != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 15, value.sid);
                        }

                        writer.writeBytes(value.unknownFields());
                    }

                    /**
                     * Reads tags 1–15 into a fresh builder; duplicates overwrite, and any other
                     * tag is kept as an unknown field for re-encoding.
                     */
                    @Override
                    public CollectInfo.Json.CellInfo decode(ProtoReader reader) throws IOException {
                        CollectInfo.Json.CellInfo.CellInfoBuilder builder = new CollectInfo.Json.CellInfo.CellInfoBuilder();
                        long token = reader.beginMessage();

                        while(true) {
                            int tag;
                            while((tag = reader.nextTag()) != -1) {
                                switch(tag) {
                                case 1:
                                    builder.radio(ProtoAdapter.STRING.decode(reader));
                                    break;
                                case 2:
                                    builder.mcc(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 3:
                                    builder.mnc(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 4:
                                    builder.lac(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 5:
                                    builder.cid(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 6:
                                    builder.registered(ProtoAdapter.BOOL.decode(reader));
                                    break;
                                case 7:
                                    builder.dbm(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 8:
                                    builder.lon(ProtoAdapter.DOUBLE.decode(reader));
                                    break;
                                case 9:
                                    builder.lat(ProtoAdapter.DOUBLE.decode(reader));
                                    break;
                                case 10:
                                    builder.pci(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 11:
                                    builder.ta(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 12:
                                    builder.psc(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 13:
                                    builder.ntype(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 14:
                                    builder.source(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 15:
                                    builder.sid(ProtoAdapter.INT32.decode(reader));
                                    break;
                                default:
                                    FieldEncoding arg2 = reader.peekFieldEncoding();
                                    builder.addUnknownField(tag, arg2, arg2.rawProtoAdapter().decode(reader));
                                }
                            }

                            reader.endMessage(token);
                            return builder.buildCellInfo();
                        }
                    }

                    /**
                     * No nested messages and no redacted fields, so only the unknown bytes are
                     * removed.
                     */
                    @Override
                    public CollectInfo.Json.CellInfo redact(CollectInfo.Json.CellInfo value) {
                        CollectInfo.Json.CellInfo.CellInfoBuilder builder = value.toBuilder();
                        builder.clearUnknownFields();
                        return builder.buildCellInfo();
                    }
                }

                /**
                 * Mutable counterpart of CellInfo; fields are public and start null, and each
                 * setter returns this for chaining.
                 */
                public static final class CellInfoBuilder extends Message.Builder<CollectInfo.Json.CellInfo, CollectInfo.Json.CellInfo.CellInfoBuilder> {
                    public String radio;
                    public Integer mcc;
                    public Integer mnc;
                    public Integer lac;
                    public Integer cid;
                    public Boolean registered;
                    public Integer dbm;
                    public Double lon;
                    public Double lat;
                    public Integer pci;
                    public Integer ta;
                    public Integer psc;
                    public Integer ntype;
                    public Integer source;
                    public Integer sid;

                    public CollectInfo.Json.CellInfo.CellInfoBuilder radio(String radio) {
                        this.radio = radio;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder mcc(Integer mcc) {
                        this.mcc = mcc;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder mnc(Integer mnc) {
                        this.mnc = mnc;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder lac(Integer lac) {
                        this.lac = lac;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder cid(Integer cid) {
                        this.cid = cid;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder registered(Boolean registered) {
                        this.registered = registered;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder dbm(Integer dbm) {
                        this.dbm = dbm;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder lon(Double lon) {
                        this.lon = lon;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder lat(Double lat) {
                        this.lat = lat;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder pci(Integer pci) {
                        this.pci = pci;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder ta(Integer ta) {
                        this.ta = ta;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder psc(Integer psc) {
                        this.psc = psc;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder ntype(Integer ntype) {
                        this.ntype = ntype;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder source(Integer source) {
                        this.source = source;
                        return this;
                    }

                    public CollectInfo.Json.CellInfo.CellInfoBuilder sid(Integer sid) {
                        this.sid = sid;
                        return this;
                    }

                    /**
                     * Builds without validation, passing the fifteen fields in constructor order
                     * plus the unknown fields gathered on the builder.
                     */
                    public CollectInfo.Json.CellInfo buildCellInfo() {
                        return new CollectInfo.Json.CellInfo(this.radio, this.mcc, this.mnc, this.lac, this.cid, this.registered, this.dbm, this.lon, this.lat, this.pci, this.ta, this.psc, this.ntype, this.source, this.sid, super.buildUnknownFields());
                    }

                    /**
                     * Required override; same result as buildCellInfo, which the adapter calls
                     * directly.
                     */
                    @Override
                    public CollectInfo.Json.CellInfo build() {
                        return this.buildCellInfo();
                    }
                }
            }

            /**
             * Nested message with nine optional fields (tags 1–9), held in Json.wifiInfos; no
             * lists or nested messages.
             */
            public static final class WifiInfo extends Message<CollectInfo.Json.WifiInfo, CollectInfo.Json.WifiInfo.WifiInfoBuilder> {
                public static final ProtoAdapter<CollectInfo.Json.WifiInfo> ADAPTER = new CollectInfo.Json.WifiInfo.WifiInfoAdapter();

                /**
                 * Zero and false constants for the scalar fields; absent fields still decode to
                 * null.
                 */
                public static final Boolean DEFAULT_REGISTERED = Boolean.valueOf(false);
                public static final Integer DEFAULT_DBM = 0;
                public static final Integer DEFAULT_FREQUENCY = 0;
                public static final Boolean DEFAULT_IS_RTT = Boolean.valueOf(false);
                public static final Integer DEFAULT_DISTANCE_MM = 0;
                public static final Integer DEFAULT_DISTANCE_STD_DEV_MM = 0;

                /**
                 * radio, bssid and ssid (tags 1–3) are STRING fields; their wire size depends on
                 * UTF-8 byte length.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
                public final String radio;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
                public final String bssid;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
                public final String ssid;

                /**
                 * BOOL, tag 4; explicit false is written and kept distinct from null.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 4)
                public final Boolean registered;

                /**
                 * INT32, tag 5: negative values cost 11 bytes with key.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 5)
                public final Integer dbm;

                /**
                 * INT32, tag 6: 2412 fits a two-byte varint (under 16384), so 3 bytes with key;
                 * 16384 and above needs three value bytes.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 6)
                public final Integer frequency;

                /**
                 * BOOL, tag 7, 2 bytes when set.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 7)
                public final Boolean isRtt;

                /**
                 * distanceMm (tag 8) and distanceStdDevMm (tag 9) are INT32 fields, written only
                 * when non-null.
                 */
                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 8)
                public final Integer distanceMm;

                @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 9)
                public final Integer distanceStdDevMm;

                /**
                 * Nine positional arguments with adjacent Integer and Boolean runs, so
                 * buildWifiInfo must keep this exact order.
                 */
                public WifiInfo(String radio, String bssid, String ssid, Boolean registered, Integer dbm, Integer frequency, Boolean isRtt, Integer distanceMm, Integer distanceStdDevMm, ByteString unknownFields) {
                    super(ADAPTER, unknownFields);
                    this.radio = radio;
                    this.bssid = bssid;
                    this.ssid = ssid;
                    this.registered = registered;
                    this.dbm = dbm;
                    this.frequency = frequency;
                    this.isRtt = isRtt;
                    this.distanceMm = distanceMm;
                    this.distanceStdDevMm = distanceStdDevMm;
                }

                @Override
                public Message.Builder newBuilder() {
                    return toBuilder();
                }

                /**
                 * Pre-fills a builder with all nine fields and the unknown bytes.
                 */
                public CollectInfo.Json.WifiInfo.WifiInfoBuilder toBuilder() {
                    CollectInfo.Json.WifiInfo.WifiInfoBuilder builder = new CollectInfo.Json.WifiInfo.WifiInfoBuilder();
                    builder.radio = this.radio;
                    builder.bssid = this.bssid;
                    builder.ssid = this.ssid;
                    builder.registered = this.registered;
                    builder.dbm = this.dbm;
                    builder.frequency = this.frequency;
                    builder.isRtt = this.isRtt;
                    builder.distanceMm = this.distanceMm;
                    builder.distanceStdDevMm = this.distanceStdDevMm;
                    builder.addUnknownFields(this.unknownFields());
                    return builder;
                }

                /**
                 * Equality over unknown bytes then the nine fields in declaration order;
                 * Internal.equals lets null match null.
                 */
                @Override
                public boolean equals(Object other) {
                    if(other == this) {
                        return true;
                    } else if(!(other instanceof CollectInfo.Json.WifiInfo)) {
                        return false;
                    } else {
                        CollectInfo.Json.WifiInfo o = (CollectInfo.Json.WifiInfo)other;
                        return !this.unknownFields().equals(o.unknownFields())?false:(!Internal.equals(this.radio, o.radio)? false:(!Internal.equals(this.bssid, o.bssid)? false:(!Internal.equals(this.ssid, o.ssid)? false:(!Internal.equals(this.registered, o.registered)? false:(!Internal.equals(this.dbm, o.dbm)? false:(!Internal.equals(this.frequency, o.frequency)? false:(!Internal.equals(this.isRtt, o.isRtt)? false:(!Internal.equals(this.distanceMm, o.distanceMm)? false: Internal.equals(this.distanceStdDevMm, o.distanceStdDevMm)))))))));
                    }
                }

                /**
                 * Cached hash folding unknown bytes and nine fields with factor 37; isRtt true and
                 * false add 1231 and 1237 through Boolean.hashCode before the last two steps
                 * multiply.
                 */
                @Override
                public int hashCode() {
                    int result = this.hashCode;
                    if(result == 0) {
                        result = this.unknownFields().hashCode();
                        result = result * 37 + (this.radio != null?this.radio.hashCode():0);
                        result = result * 37 + (this.bssid != null?this.bssid.hashCode():0);
                        result = result * 37 + (this.ssid != null?this.ssid.hashCode():0);
                        result = result * 37 + (this.registered != null?this.registered.hashCode():0);
                        result = result * 37 + (this.dbm != null?this.dbm.hashCode():0);
                        result = result * 37 + (this.frequency != null?this.frequency.hashCode():0);
                        result = result * 37 + (this.isRtt != null?this.isRtt.hashCode():0);
                        result = result * 37 + (this.distanceMm != null?this.distanceMm.hashCode():0);
                        result = result * 37 + (this.distanceStdDevMm != null?this.distanceStdDevMm.hashCode():0);
                        this.hashCode = result;
                    }

                    return result;
                }

                /**
                 * Keys are the field names except isRtt as "isrtt", distanceMm as "dismm" and
                 * distanceStdDevMm as "disstddevmm"; with nothing set it prints "WifiInfo{}".
                 */
                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    if(this.radio != null) {
                        builder.append(", radio=");
                        builder.append(this.radio);
                    }

                    if(this.bssid != null) {
                        builder.append(", bssid=");
                        builder.append(this.bssid);
                    }

                    if(this.ssid != null) {
                        builder.append(", ssid=");
                        builder.append(this.ssid);
                    }

                    if(this.registered != null) {
                        builder.append(", registered=");
                        builder.append(this.registered);
                    }

                    if(this.dbm != null) {
                        builder.append(", dbm=");
                        builder.append(this.dbm);
                    }

                    if(this.frequency != null) {
                        builder.append(", frequency=");
                        builder.append(this.frequency);
                    }

                    if(this.isRtt != null) {
                        builder.append(", isrtt=");
                        builder.append(this.isRtt);
                    }

                    if(this.distanceMm != null) {
                        builder.append(", dismm=");
                        builder.append(this.distanceMm);
                    }

                    if(this.distanceStdDevMm != null) {
                        builder.append(", disstddevmm=");
                        builder.append(this.distanceStdDevMm);
                    }

                    return builder.replace(0, 2, "WifiInfo{").append('}').toString();
                }

                /**
                 * Codec for WifiInfo, used by Json's adapter for each element of wifiInfos.
                 */
                private static final class WifiInfoAdapter extends ProtoAdapter<CollectInfo.Json.WifiInfo> {
                    WifiInfoAdapter() {
                        super(FieldEncoding.LENGTH_DELIMITED, CollectInfo.Json.WifiInfo.class);
                    }

                    @Override
                    public int encodedSize(CollectInfo.Json.WifiInfo value) {
                        // Example: an ssid of 5 UTF-8 bytes costs 7, frequency 2412 costs 3 and
                        // isRtt false costs 2, giving 12 plus unknown bytes.
                        return (value.radio != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.radio):0) + (value.bssid != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.bssid):0) + (value.ssid != null?ProtoAdapter.STRING.encodedSizeWithTag(3, value.ssid):0) + (value.registered != null?ProtoAdapter.BOOL.encodedSizeWithTag(4, value.registered):0) + (value.dbm != null?ProtoAdapter.INT32.encodedSizeWithTag(5, value.dbm):0) + (value.frequency != null?ProtoAdapter.INT32.encodedSizeWithTag(6, value.frequency):0) + (value.isRtt != null?ProtoAdapter.BOOL.encodedSizeWithTag(7, value.isRtt):0) + (value.distanceMm != null?ProtoAdapter.INT32.encodedSizeWithTag(8, value.distanceMm):0) + (value.distanceStdDevMm != null?ProtoAdapter.INT32.encodedSizeWithTag(9, value.distanceStdDevMm):0) + value.unknownFields().size();
                    }

                    /**
                     * Writes tags 1 to 9 in ascending order, each only when non-null, then the
                     * unknown bytes.
                     */
                    @Override
                    public void encode(ProtoWriter writer, CollectInfo.Json.WifiInfo value) throws IOException {
                        if(value.radio != null) {
                            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.radio);
                        }

                        if(value.bssid != null) {
                            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.bssid);
                        }

                        if(value.ssid != null) {
                            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.ssid);
                        }

                        if(value.registered != null) {
                            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.registered);
                        }

                        if(value.dbm != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 5, value.dbm);
                        }

                        if(value.frequency != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 6, value.frequency);
                        }

                        if(value.isRtt != null) {
                            ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.isRtt);
                        }

                        if(value.distanceMm != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 8, value.distanceMm);
                        }

                        if(value.distanceStdDevMm != null) {
                            ProtoAdapter.INT32.encodeWithTag(writer, 9, value.distanceStdDevMm);
                        }

                        writer.writeBytes(value.unknownFields());
                    }

                    /**
                     * Reads tags 1–9 into a fresh builder; duplicates overwrite, and unrecognised
                     * tags are kept as unknown fields.
                     */
                    @Override
                    public CollectInfo.Json.WifiInfo decode(ProtoReader reader) throws IOException {
                        CollectInfo.Json.WifiInfo.WifiInfoBuilder builder = new CollectInfo.Json.WifiInfo.WifiInfoBuilder();
                        long token = reader.beginMessage();

                        while(true) {
                            int tag;
                            while((tag = reader.nextTag()) != -1) {
                                switch(tag) {
                                case 1:
                                    builder.radio(ProtoAdapter.STRING.decode(reader));
                                    break;
                                case 2:
                                    builder.bssid(ProtoAdapter.STRING.decode(reader));
                                    break;
                                case 3:
                                    builder.ssid(ProtoAdapter.STRING.decode(reader));
                                    break;
                                case 4:
                                    builder.registered(ProtoAdapter.BOOL.decode(reader));
                                    break;
                                case 5:
                                    builder.dbm(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 6:
                                    builder.frequency(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 7:
                                    builder.isRtt(ProtoAdapter.BOOL.decode(reader));
                                    break;
                                case 8:
                                    builder.distanceMm(ProtoAdapter.INT32.decode(reader));
                                    break;
                                case 9:
                                    builder.distanceStdDevMm(ProtoAdapter.INT32.decode(reader));
                                    break;
                                default:
                                    FieldEncoding arg2 = reader.peekFieldEncoding();
                                    builder.addUnknownField(tag, arg2, arg2.rawProtoAdapter().decode(reader));
                                }
                            }

                            reader.endMessage(token);
                            return builder.buildWifiInfo();
                        }
                    }

                    /**
                     * Nothing to recurse into and no redacted fields, so the copy only loses its
                     * unknown bytes.
                     */
                    @Override
                    public CollectInfo.Json.WifiInfo redact(CollectInfo.Json.WifiInfo value) {
                        CollectInfo.Json.WifiInfo.WifiInfoBuilder builder = value.toBuilder();
                        builder.clearUnknownFields();
                        return builder.buildWifiInfo();
                    }
                }

                /**
                 * Mutable counterpart of WifiInfo; public fields start null, and setters return
                 * this for chaining.
                 */
                public static final class WifiInfoBuilder extends Message.Builder<CollectInfo.Json.WifiInfo, CollectInfo.Json.WifiInfo.WifiInfoBuilder> {
                    public String radio;
                    public String bssid;
                    public String ssid;
                    public Boolean registered;
                    public Integer dbm;
                    public Integer frequency;
                    public Boolean isRtt;
                    public Integer distanceMm;
                    public Integer distanceStdDevMm;

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder radio(String radio) {
                        this.radio = radio;
                        return this;
                    }

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder bssid(String bssid) {
                        this.bssid = bssid;
                        return this;
                    }

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder ssid(String ssid) {
                        this.ssid = ssid;
                        return this;
                    }

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder registered(Boolean registered) {
                        this.registered = registered;
                        return this;
                    }

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder dbm(Integer dbm) {
                        this.dbm = dbm;
                        return this;
                    }

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder frequency(Integer frequency) {
                        this.frequency = frequency;
                        return this;
                    }

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder isRtt(Boolean isRtt) {
                        this.isRtt = isRtt;
                        return this;
                    }

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder distanceMm(Integer distanceMm) {
                        this.distanceMm = distanceMm;
                        return this;
                    }

                    public CollectInfo.Json.WifiInfo.WifiInfoBuilder distanceStdDevMm(Integer distanceStdDevMm) {
                        this.distanceStdDevMm = distanceStdDevMm;
                        return this;
                    }

                    /**
                     * Builds without validation from the nine fields in constructor order plus the
                     * builder's unknown fields.
                     */
                    public CollectInfo.Json.WifiInfo buildWifiInfo() {
                        return new CollectInfo.Json.WifiInfo(this.radio, this.bssid, this.ssid, this.registered, this.dbm, this.frequency, this.isRtt, this.distanceMm, this.distanceStdDevMm, super.buildUnknownFields());
                    }

                    @Override
                    public CollectInfo.Json.WifiInfo build() {
                        return this.buildWifiInfo();
                    }
                }
            }

            /**
             * Codec for Json; its size and encode methods visit the 27 fields in tag order and
             * delegate the three lists to the nested adapters.
             */
            private static final class JsonAdapter extends ProtoAdapter<CollectInfo.Json> {
                JsonAdapter() {
                    super(FieldEncoding.LENGTH_DELIMITED, CollectInfo.Json.class);
                }

                @Override
                public int encodedSize(CollectInfo.Json value) {
                    // Example: imei "abc" costs 5, timestamp 9, two cellInfos with 20-byte bodies
                    // 22 each (key, length, body), and weight 1 at tag 16 costs 3 (two-byte key),
                    // giving 61 plus unknown bytes. Lists contribute nothing when empty.
                    return (value.imei != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.imei):0) + (value.platform != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.platform):0) + (value.altitude != null?ProtoAdapter.DOUBLE.encodedSizeWithTag(3, value.altitude):0) + (value.orientation != null?ProtoAdapter.DOUBLE.encodedSizeWithTag(4, value.orientation):0) + (value.accuracy != null?ProtoAdapter.DOUBLE.encodedSizeWithTag(5, value.accuracy):0) + (value.uptime != null?ProtoAdapter.INT64.encodedSizeWithTag(6, value.uptime):0) + (value.timestamp != null?ProtoAdapter.DOUBLE.encodedSizeWithTag(7, value.timestamp):0) + (value.speed != null?ProtoAdapter.FLOAT.encodedSizeWithTag(8, value.speed):0) + CollectInfo.Json.CellInfo.ADAPTER.asRepeated().encodedSizeWithTag(9, value.cellInfos) + CollectInfo.Json.WifiInfo.ADAPTER.asRepeated().encodedSizeWithTag(10, value.wifiInfos) + (value.wifiTime != null?ProtoAdapter.INT64.encodedSizeWithTag(11, value.wifiTime):0) + (value.floor != null?ProtoAdapter.INT32.encodedSizeWithTag(12, value.floor):0) + (value.version != null?ProtoAdapter.STRING.encodedSizeWithTag(13, value.version):0) + (value.versionCode != null?ProtoAdapter.STRING.encodedSizeWithTag(14, value.versionCode):0) + (value.source != null?ProtoAdapter.STRING.encodedSizeWithTag(15, value.source):0) + (value.weight != null?ProtoAdapter.INT32.encodedSizeWithTag(16, value.weight):0) + (value.locationType != null?ProtoAdapter.STRING.encodedSizeWithTag(17, value.locationType):0) + (value.cellCount != null?ProtoAdapter.INT32.encodedSizeWithTag(18, value.cellCount):0) + (value.cellTime != null?ProtoAdapter.INT64.encodedSizeWithTag(19, value.cellTime):0) + (value.pressure != null?ProtoAdapter.DOUBLE.encodedSizeWithTag(20, value.pressure):0) + (value.gaid != null?ProtoAdapter.STRING.encodedSizeWithTag(21, value.gaid):0) + (value.mac != null?ProtoAdapter.STRING.encodedSizeWithTag(22, value.mac):0) + (value.btListInternal != null?ProtoAdapter.INT64.encodedSizeWithTag(23, value.btListInternal):0) + (value.btSelfInternal != null?ProtoAdapter.INT64.encodedSizeWithTag(24, value.btSelfInternal):0) + CollectInfo.Json.BTInfo.ADAPTER.asRepeated().encodedSizeWithTag(25, value.btInfos) + (value.batteryLevel != null?ProtoAdapter.INT32.encodedSizeWithTag(26, value.batteryLevel):0) + (value.otherApp != null?ProtoAdapter.STRING.encodedSizeWithTag(27, value.otherApp):0) + value.unknownFields().size();
                }

                /**
                 * Writes fields in ascending tag order, 1 to 27, with the lists at positions 9, 10
                 * and 25, then the unknown bytes; every branch must have a matching term in
                 * encodedSize.
                 */
                @Override
                public void encode(ProtoWriter writer, CollectInfo.Json value) throws IOException {
                    if(value.imei != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.imei);
                    }

                    if(value.platform != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.platform);
                    }

                    if(value.altitude != null) {
                        ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.altitude);
                    }

                    if(value.orientation != null) {
                        ProtoAdapter.DOUBLE.encodeWithTag(writer, 4, value.orientation);
                    }

                    if(value.accuracy != null) {
                        ProtoAdapter.DOUBLE.encodeWithTag(writer, 5, value.accuracy);
                    }

                    if(value.uptime != null) {
                        ProtoAdapter.INT64.encodeWithTag(writer, 6, value.uptime);
                    }

                    if(value.timestamp != null) {
                        ProtoAdapter.DOUBLE.encodeWithTag(writer, 7, value.timestamp);
                    }

                    if(value.speed != null) {
                        ProtoAdapter.FLOAT.encodeWithTag(writer, 8, value.speed);
                    }

                    // asRepeated writes one tagged, length-prefixed entry per element in list
                    // order, and nothing for an empty list.
                    CollectInfo.Json.CellInfo.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.cellInfos);
                    CollectInfo.Json.WifiInfo.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.wifiInfos);
                    if(value.wifiTime != null) {
                        ProtoAdapter.INT64.encodeWithTag(writer, 11, value.wifiTime);
                    }

                    if(value.floor != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 12, value.floor);
                    }

                    if(value.version != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 13, value.version);
                    }

                    if(value.versionCode != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 14, value.versionCode);
                    }

                    if(value.source != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 15, value.source);
                    }

                    if(value.weight != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 16, value.weight);
                    }

                    if(value.locationType != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 17, value.locationType);
                    }

                    if(value.cellCount != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 18, value.cellCount);
                    }

                    if(value.cellTime != null) {
                        ProtoAdapter.INT64.encodeWithTag(writer, 19, value.cellTime);
                    }

                    if(value.pressure != null) {
                        ProtoAdapter.DOUBLE.encodeWithTag(writer, 20, value.pressure);
                    }

                    if(value.gaid != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 21, value.gaid);
                    }

                    if(value.mac != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 22, value.mac);
                    }

                    if(value.btListInternal != null) {
                        ProtoAdapter.INT64.encodeWithTag(writer, 23, value.btListInternal);
                    }

                    if(value.btSelfInternal != null) {
                        ProtoAdapter.INT64.encodeWithTag(writer, 24, value.btSelfInternal);
                    }

                    // btInfos sits between tag 24 and tag 26 so the output stays in tag order.
                    CollectInfo.Json.BTInfo.ADAPTER.asRepeated().encodeWithTag(writer, 25, value.btInfos);
                    if(value.batteryLevel != null) {
                        ProtoAdapter.INT32.encodeWithTag(writer, 26, value.batteryLevel);
                    }

                    if(value.otherApp != null) {
                        ProtoAdapter.STRING.encodeWithTag(writer, 27, value.otherApp);
                    }

                    writer.writeBytes(value.unknownFields());
                }

                /**
                 * Reads tags 1–27 into a fresh builder; singular tags overwrite on repetition,
                 * list tags append, and others are kept as unknown fields.
                 */
                @Override
                public CollectInfo.Json decode(ProtoReader reader) throws IOException {
                    CollectInfo.Json.JsonBuilder builder = new CollectInfo.Json.JsonBuilder();
                    long token = reader.beginMessage();

                    while(true) {
                        int tag;
                        while((tag = reader.nextTag()) != -1) {
                            switch(tag) {
                            case 1:
                                builder.imei(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 2:
                                builder.platform(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 3:
                                builder.altitude(ProtoAdapter.DOUBLE.decode(reader));
                                break;
                            case 4:
                                builder.orientation(ProtoAdapter.DOUBLE.decode(reader));
                                break;
                            case 5:
                                builder.accuracy(ProtoAdapter.DOUBLE.decode(reader));
                                break;
                            case 6:
                                builder.uptime(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 7:
                                builder.timestamp(ProtoAdapter.DOUBLE.decode(reader));
                                break;
                            case 8:
                                builder.speed(ProtoAdapter.FLOAT.decode(reader));
                                break;
                            case 9:
                                // Appends into the builder's list, which JsonBuilder creates
                                // mutable, so decode needs no setter call for lists.
                                builder.cellInfos.add(CollectInfo.Json.CellInfo.ADAPTER.decode(reader));
                                break;
                            case 10:
                                builder.wifiInfos.add(CollectInfo.Json.WifiInfo.ADAPTER.decode(reader));
                                break;
                            case 11:
                                builder.wifiTime(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 12:
                                builder.floor(ProtoAdapter.INT32.decode(reader));
                                break;
                            case 13:
                                builder.version(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 14:
                                builder.versionCode(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 15:
                                builder.source(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 16:
                                builder.weight(ProtoAdapter.INT32.decode(reader));
                                break;
                            case 17:
                                builder.locationType(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 18:
                                builder.cellCount(ProtoAdapter.INT32.decode(reader));
                                break;
                            case 19:
                                builder.cellTime(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 20:
                                builder.pressure(ProtoAdapter.DOUBLE.decode(reader));
                                break;
                            case 21:
                                builder.gaid(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 22:
                                builder.mac(ProtoAdapter.STRING.decode(reader));
                                break;
                            case 23:
                                builder.btListInternal(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 24:
                                builder.btSelfInternal(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 25:
                                // Same appending pattern for tag 25; each occurrence adds one
                                // BTInfo in arrival order.
                                builder.btInfos.add(CollectInfo.Json.BTInfo.ADAPTER.decode(reader));
                                break;
                            case 26:
                                builder.batteryLevel(ProtoAdapter.INT32.decode(reader));
                                break;
                            case 27:
                                builder.otherApp(ProtoAdapter.STRING.decode(reader));
                                break;
                            default:
                                FieldEncoding arg2 = reader.peekFieldEncoding();
                                // Unknown tags are read with the raw adapter for their wire type
                                // and kept on the builder for re-encoding.
                                builder.addUnknownField(tag, arg2, arg2.rawProtoAdapter().decode(reader));
                            }
                        }

                        reader.endMessage(token);
                        return builder.buildJson();
                    }
                }

                /**
                 * Redacts each element of the three lists in place on the builder's copies from
                 * toBuilder, then drops unknown bytes; the scalar fields are kept unchanged.
                 */
                @Override
                public CollectInfo.Json redact(CollectInfo.Json value) {
                    CollectInfo.Json.JsonBuilder builder = value.toBuilder();
                    Internal.redactElements(builder.cellInfos, CollectInfo.Json.CellInfo.ADAPTER);
                    Internal.redactElements(builder.wifiInfos, CollectInfo.Json.WifiInfo.ADAPTER);
                    Internal.redactElements(builder.btInfos, CollectInfo.Json.BTInfo.ADAPTER);
                    builder.clearUnknownFields();
                    return builder.buildJson();
                }
            }

            /**
             * Mutable counterpart of Json with public fields; scalars start null and the three
             * lists start empty and mutable.
             */
            public static final class JsonBuilder extends Message.Builder<CollectInfo.Json, CollectInfo.Json.JsonBuilder> {
                /**
                 * Declared first although it is tag 27; declaration order here has no effect,
                 * since buildJson passes fields by name in constructor order.
                 */
                public String otherApp;
                public String imei;
                public String platform;
                public Double altitude;
                public Double orientation;
                public Double accuracy;
                public Long uptime;
                public Double timestamp;
                public Float speed;
                /**
                 * Created with Internal.newMutableList so decode can append directly; these lists
                 * stay empty when no list tag arrives.
                 */
                public List<CollectInfo.Json.CellInfo> cellInfos = Internal.newMutableList();
                public List<CollectInfo.Json.WifiInfo> wifiInfos = Internal.newMutableList();
                public Long wifiTime;
                public Integer floor;
                public String version;
                public String versionCode;
                public String source;
                public Integer weight;
                public String locationType;
                public Integer cellCount;
                public Long cellTime;
                public Double pressure;
                public String gaid;
                public String mac;
                public Long btListInternal;
                public Long btSelfInternal;
                public List<CollectInfo.Json.BTInfo> btInfos = Internal.newMutableList();
                public Integer batteryLevel;

                public CollectInfo.Json.JsonBuilder imei(String imei) {
                    this.imei = imei;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder platform(String platform) {
                    this.platform = platform;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder altitude(Double altitude) {
                    this.altitude = altitude;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder orientation(Double orientation) {
                    this.orientation = orientation;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder accuracy(Double accuracy) {
                    this.accuracy = accuracy;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder uptime(Long uptime) {
                    this.uptime = uptime;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder timestamp(Double timestamp) {
                    this.timestamp = timestamp;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder speed(Float speed) {
                    this.speed = speed;
                    return this;
                }

                /**
                 * Checks the list with Internal.checkElementsNotNull, then keeps the caller's list
                 * object itself: later appends on the builder land in the caller's list, and an
                 * unmodifiable list would make such appends throw. buildJson runs it through
                 * Internal.immutableCopyOf.
                 */
                public CollectInfo.Json.JsonBuilder cellInfos(List<CollectInfo.Json.CellInfo> cellInfos) {
                    Internal.checkElementsNotNull(cellInfos);
                    this.cellInfos = cellInfos;
                    return this;
                }

                /**
                 * Same handling as cellInfos for the wifiInfos list.
                 */
                public CollectInfo.Json.JsonBuilder wifiInfos(List<CollectInfo.Json.WifiInfo> wifiInfos) {
                    Internal.checkElementsNotNull(wifiInfos);
                    this.wifiInfos = wifiInfos;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder wifiTime(Long wifiTime) {
                    this.wifiTime = wifiTime;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder floor(Integer floor) {
                    this.floor = floor;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder version(String version) {
                    this.version = version;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder versionCode(String versionCode) {
                    this.versionCode = versionCode;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder source(String source) {
                    this.source = source;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder weight(Integer weight) {
                    this.weight = weight;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder locationType(String locationType) {
                    this.locationType = locationType;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder cellCount(Integer cellCount) {
                    this.cellCount = cellCount;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder cellTime(Long cellTime) {
                    this.cellTime = cellTime;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder pressure(Double pressure) {
                    this.pressure = pressure;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder gaid(String gaid) {
                    this.gaid = gaid;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder mac(String mac) {
                    this.mac = mac;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder btListInternal(Long btListInternal) {
                    this.btListInternal = btListInternal;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder btSelfInternal(Long btSelfInternal) {
                    this.btSelfInternal = btSelfInternal;
                    return this;
                }

                /**
                 * Same handling as cellInfos for the btInfos list.
                 */
                public CollectInfo.Json.JsonBuilder btInfos(List<CollectInfo.Json.BTInfo> btInfos) {
                    Internal.checkElementsNotNull(btInfos);
                    this.btInfos = btInfos;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder batteryLevel(Integer batteryLevel) {
                    this.batteryLevel = batteryLevel;
                    return this;
                }

                public CollectInfo.Json.JsonBuilder otherApp(String otherApp) {
                    this.otherApp = otherApp;
                    return this;
                }

                /**
                 * Builds without validation, passing all 27 fields in constructor order plus the
                 * builder's unknown fields; the lists are copied by the constructor.
                 */
                public CollectInfo.Json buildJson() {
                    return new CollectInfo.Json(this.imei, this.platform, this.altitude, this.orientation, this.accuracy, this.uptime, this.timestamp, this.speed, this.cellInfos, this.wifiInfos, this.wifiTime, this.floor, this.version, this.versionCode, this.source, this.weight, this.locationType, this.cellCount, this.cellTime, this.pressure, this.gaid, this.mac, this.btListInternal, this.btSelfInternal, this.btInfos, this.batteryLevel, this.otherApp, super.buildUnknownFields());
                }

                /**
                 * Required override; same result as buildJson, which the adapter calls directly.
                 */
                @Override
                public CollectInfo.Json build() {
                    return this.buildJson();
                }
            }
        }

        /**
         * Mutable counterpart of CollectInfo; the three public fields start null and each setter
         * returns this for chaining.
         */
        public static final class CollectInfoBuilder extends Message.Builder<ReqCData.CollectInfo, ReqCData.CollectInfo.CollectInfoBuilder> {
            public String ctime;
            public CollectInfo.Json json;
            public String spare;

            public ReqCData.CollectInfo.CollectInfoBuilder ctime(String ctime) {
                this.ctime = ctime;
                return this;
            }

            public ReqCData.CollectInfo.CollectInfoBuilder json(CollectInfo.Json json) {
                this.json = json;
                return this;
            }

            public ReqCData.CollectInfo.CollectInfoBuilder spare(String spare) {
                this.spare = spare;
                return this;
            }

            /**
             * Builds without validation, passing ctime, json and spare in constructor order, which
             * differs from their tag order.
             */
            public ReqCData.CollectInfo buildCollectInfo() {
                return new ReqCData.CollectInfo(this.ctime, this.json, this.spare, super.buildUnknownFields());
            }

            /**
             * Required override; same result as buildCollectInfo, which the adapter calls
             * directly.
             */
            @Override
            public ReqCData.CollectInfo build() {
                return this.buildCollectInfo();
            }
        }
    }

    /**
     * Mutable counterpart of ReqCData, used by decode, redact and toBuilder; reportId starts null
     * and the list starts empty.
     */
    public static final class ReqCDataBuilder extends Message.Builder<ReqCData, ReqCData.ReqCDataBuilder> {
        /**
         * Created mutable so decode can append entries directly as tag 1 arrives.
         */
        public List<CollectInfo> collectInfo = Internal.newMutableList();
        public Integer reportId;

        /**
         * Checks the list with Internal.checkElementsNotNull, then keeps the caller's list object
         * itself; later appends on the builder go into that list, and buildRequest copies it
         * through the constructor.
         */
        public ReqCData.ReqCDataBuilder collectInfo(List<CollectInfo> collectInfo) {
            Internal.checkElementsNotNull(collectInfo);
            this.collectInfo = collectInfo;
            return this;
        }

        public ReqCData.ReqCDataBuilder reportId(Integer reportId) {
            this.reportId = reportId;
            return this;
        }

        /**
         * Builds without validation from the list, reportId and the builder's unknown fields;
         * decode and redact call this directly.
         */
        public ReqCData buildRequest() {
            return new ReqCData(this.collectInfo, this.reportId, super.buildUnknownFields());
        }

        /**
         * Required override; same result as buildRequest.
         */
        @Override
        public ReqCData build() {
            return this.buildRequest();
        }
    }
}
