/*
 * Holds a protobuf response message and its nested messages, encoded and decoded with the Wire
 * library. The top-level message has eleven optional fields: a boolean, INT32 and INT64 numbers,
 * strings, and three submessages (a pair of doubles, a group of strings that nests another string
 * group, and a double-plus-strings group that nests a string triple). Every message class follows
 * one pattern: final public fields, a mutable Builder, and a private ProtoAdapter. Decoding fills
 * a Builder tag by tag and ends with buildMessage; encoding walks the same fields in tag order and
 * appends retained unknown fields last. toBuilder and buildMessage round-trip a message with its
 * unknown bytes, and redact rebuilds the whole tree with unknown fields removed at every level.
 */
package com.xiaomi.location.reqdata;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Top-level message. All eleven fields are nullable boxed values, and null means the tag was
 * absent. None of this class's methods substitute the DEFAULT_ constants for null, so a decoded
 * message keeps null for every tag that did not appear on the wire. A maintainer who adds a field
 * must update the constructor, toBuilder, equals, hashCode, toString, all four adapter methods and
 * the Builder together, or round-trips lose that field.
 */
public final class RespData extends Message<RespData, RespData.Builder> {
    /**
     * Shared codec for every instance. Each constructor call passes it to the Message superclass,
     * so all RespData objects serialise through this one adapter object.
     */
    public static final ProtoAdapter<RespData> ADAPTER = new RespDataAdapter();

    /**
     * These defaults match protobuf's zero values for their types (false, 0, 0L). encode and
     * encodedSize test fields against null, not against these constants, so an explicit false or 0
     * is still written. For example, infocode set to 0 costs 2 bytes: key 16 for tag 2 with varint
     * type, then one zero byte.
     */
    public static final Boolean DEFAULT_ERR = Boolean.valueOf(false);
    public static final Integer DEFAULT_INFOCODE = Integer.valueOf(0);
    public static final Long DEFAULT_TS = Long.valueOf(0);
    /**
     * Reuses the same boxed Long object as DEFAULT_TS. Likewise DEFAULT_ACCURACY and DEFAULT_ROLE
     * chain back to DEFAULT_INFOCODE, so all three Integer defaults are one instance.
     */
    public static final Long DEFAULT_UTS = DEFAULT_TS;
    public static final Integer DEFAULT_ACCURACY = DEFAULT_INFOCODE;
    public static final Integer DEFAULT_ROLE = DEFAULT_ACCURACY;

    /**
     * The tag numbers in these annotations must match the case labels in RespDataAdapter.decode
     * and the tags passed in encode and encodedSize. If one changes without the others, a value is
     * written under one tag and read back into a different field or into unknownFields.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            tag = 1
    )
    public final Boolean err;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 2
    )
    public final Integer infocode;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 3
    )
    public final String info;

    /**
     * Written as a plain INT64 varint. The value 1000 costs 3 bytes in encodedSize: key byte 32
     * for tag 4, then two varint bytes. Any negative value takes the full ten varint bytes.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            tag = 4
    )
    public final Long ts;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            tag = 5
    )
    public final Long uts;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 6
    )
    public final String coord;

    /**
     * Nested submessage, length-delimited under tag 7. Null omits the whole block; a non-null
     * value with no fields set still costs 2 bytes (key plus a zero length).
     */
    @WireField(
            adapter = "com.xiaomi.location.nlp.online.RespData$PositionInfo#ADAPTER",
            tag = 7
    )
    public final PositionInfo position;

    /**
     * INT32 varint. Values 0 to 127 take one byte after the key, while negative values are
     * sign-extended to ten bytes as the protobuf encoding requires.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 8
    )
    public final Integer accuracy;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 9
    )
    public final Integer role;

    /**
     * Nested submessage under tag 10. It carries its own nested submessage, so decoding it opens a
     * second bounded region inside this one.
     */
    @WireField(
            adapter = "com.xiaomi.location.nlp.online.RespData$RegeoInfo#ADAPTER",
            tag = 10
    )
    public final RegeoInfo regeo;

    @WireField(
            adapter = "com.xiaomi.location.nlp.online.RespData$IndoorInfo#ADAPTER",
            tag = 11
    )
    public final IndoorInfo indoor;

    /**
     * Delegates to toBuilder, so the returned Builder already holds this message's values and
     * unknown fields instead of starting empty.
     */
    @Override
    public Builder newBuilder() {
        return toBuilder();
    }

    /**
     * Stores every argument by reference with no checks, so nulls, and whatever the Builder or
     * adapter supplies, land directly in the final fields. unknownFields goes to the superclass,
     * which returns it from unknownFields() for equals, hashCode, encode and toBuilder.
     */
    public RespData(
            Boolean err,
            Integer infocode,
            String info,
            Long ts,
            Long uts,
            String coord,
            PositionInfo position,
            Integer accuracy,
            Integer role,
            RegeoInfo regeo,
            IndoorInfo indoor, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.err = err;
        this.infocode = infocode;
        this.info = info;
        this.ts = ts;
        this.uts = uts;
        this.coord = coord;
        this.position = position;
        this.accuracy = accuracy;
        this.role = role;
        this.regeo = regeo;
        this.indoor = indoor;
    }

    /**
     * Copies each field reference into a fresh Builder. Nested messages are shared, not cloned;
     * their fields are final, so neither side can alter them. addUnknownFields carries the
     * retained bytes across, so building the result gives a message equal to this one.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.err = err;
        builder.infocode = infocode;
        builder.info = info;
        builder.ts = ts;
        builder.uts = uts;
        builder.coord = coord;
        builder.position = position;
        builder.accuracy = accuracy;
        builder.role = role;
        builder.regeo = regeo;
        builder.indoor = indoor;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Compares unknownFields first, then each field with Internal.equals, which treats two nulls
     * as equal. Two messages with the same known fields but different retained unknown bytes are
     * therefore unequal. Nested messages are compared with their own equals, recursively.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        // RespData is final, so this instanceof test is the same as an exact class match and
        // cannot admit a subclass.
        if (!(other instanceof RespData)) return false;
        RespData o = (RespData) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(err, o.err)
                && Internal.equals(infocode, o.infocode)
                && Internal.equals(info, o.info)
                && Internal.equals(ts, o.ts)
                && Internal.equals(uts, o.uts)
                && Internal.equals(coord, o.coord)
                && Internal.equals(position, o.position)
                && Internal.equals(accuracy, o.accuracy)
                && Internal.equals(role, o.role)
                && Internal.equals(regeo, o.regeo)
                && Internal.equals(indoor, o.indoor);
    }

    /**
     * Caches the result in the hashCode field inherited from Message, where 0 means not yet
     * computed. A combination that happens to hash to exactly 0 is recomputed on each call but
     * still gives the same value. Each step multiplies the running total by 37 before adding the
     * next field's hash, and int overflow wraps silently. Field order therefore matters, and the
     * order here must stay consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // A null field adds 0 after the multiply, so it still shifts every later term. A null
            // field and a field whose own hash is 0 collide here; equals still tells them apart.
            result = result * 37 + (err != null ? err.hashCode() : 0);
            result = result * 37 + (infocode != null ? infocode.hashCode() : 0);
            result = result * 37 + (info != null ? info.hashCode() : 0);
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            result = result * 37 + (uts != null ? uts.hashCode() : 0);
            result = result * 37 + (coord != null ? coord.hashCode() : 0);
            result = result * 37 + (position != null ? position.hashCode() : 0);
            result = result * 37 + (accuracy != null ? accuracy.hashCode() : 0);
            result = result * 37 + (role != null ? role.hashCode() : 0);
            result = result * 37 + (regeo != null ? regeo.hashCode() : 0);
            result = result * 37 + (indoor != null ? indoor.hashCode() : 0);
            // A plain int store. Two threads that race here both compute and store the same value,
            // so a reader sees either 0, which triggers a recompute, or the final hash.
            hashCode = result;
        }
        return result;
    }

    /**
     * Appends only non-null fields, each prefixed with ", ", and replace(0, 2, ...) then swaps the
     * first separator for the class name. For err=true and ts=5 the buffer ", err=true, ts=5"
     * becomes "RespData{err=true, ts=5}". If every field is null the buffer is empty; replace
     * clamps its end index to the length, so the result is "RespData{}" rather than an exception.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (err != null) builder.append(", err=").append(err);
        if (infocode != null) builder.append(", infocode=").append(infocode);
        // Strings are appended raw, with no quotes or escaping, so a value that itself contains ",
        // " makes the printed form ambiguous to parse back.
        if (info != null) builder.append(", info=").append(info);
        if (ts != null) builder.append(", ts=").append(ts);
        if (uts != null) builder.append(", uts=").append(uts);
        if (coord != null) builder.append(", coord=").append(coord);
        // Nested messages print through their own toString, so the output nests braces, such as
        // "position=PositionInfo{lng=1.0, lat=2.0}".
        if (position != null) builder.append(", position=").append(position);
        if (accuracy != null) builder.append(", accuracy=").append(accuracy);
        if (role != null) builder.append(", role=").append(role);
        if (regeo != null) builder.append(", regeo=").append(regeo);
        if (indoor != null) builder.append(", indoor=").append(indoor);
        return builder.replace(0, 2, "RespData{").append('}').toString();
    }

    /**
     * Codec for RespData. LENGTH_DELIMITED makes Wire write this message as a length-prefixed
     * block wherever it is embedded. Wire writes that prefix from encodedSize before calling
     * encode, so the two methods must agree byte for byte, or the reader's bounds fall in the
     * wrong place.
     */
    private static final class RespDataAdapter extends ProtoAdapter<RespData> {
        RespDataAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, RespData.class);
        }

        @Override
        public int encodedSize(RespData value) {
            // Sums encodedSizeWithTag over the non-null fields, plus the raw length of the unknown
            // bytes. err=true costs 2 bytes (key 8, value 1). A PositionInfo with both doubles
            // costs 20 at tag 7: key 58, one length byte holding 18, then two 9-byte doubles. A
            // message with every field null and no unknown bytes has size 0.
            return (value.err != null ? ProtoAdapter.BOOL.encodedSizeWithTag(1, value.err) : 0)
                    + (value.infocode != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.infocode) : 0)
                    + (value.info != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.info) : 0)
                    + (value.ts != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.ts) : 0)
                    + (value.uts != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.uts) : 0)
                    + (value.coord != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.coord) : 0)
                    + (value.position != null ? PositionInfo.ADAPTER.encodedSizeWithTag(7, value.position) : 0)
                    + (value.accuracy != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.accuracy) : 0)
                    + (value.role != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.role) : 0)
                    + (value.regeo != null ? RegeoInfo.ADAPTER.encodedSizeWithTag(10, value.regeo) : 0)
                    + (value.indoor != null ? IndoorInfo.ADAPTER.encodedSizeWithTag(11, value.indoor) : 0)
                            + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RespData value) throws IOException {
            if (value.err != null) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.err);
            if (value.infocode != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.infocode);
            if (value.info != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.info);
            if (value.ts != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.ts);
            if (value.uts != null) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.uts);
            if (value.coord != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.coord);
            if (value.position != null) PositionInfo.ADAPTER.encodeWithTag(writer, 7, value.position);
            if (value.accuracy != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.accuracy);
            if (value.role != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.role);
            if (value.regeo != null) RegeoInfo.ADAPTER.encodeWithTag(writer, 10, value.regeo);
            if (value.indoor != null) IndoorInfo.ADAPTER.encodeWithTag(writer, 11, value.indoor);
            // unknownFields() already holds fully tagged key/value bytes, so they are copied out
            // with writeBytes instead of being re-tagged.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RespData decode(ProtoReader reader) throws IOException {
            // Reads tags until nextTag returns -1, which marks the end of the region opened by
            // beginMessage. A repeated scalar tag overwrites the earlier value. A repeated message
            // tag such as 7 replaces the earlier PositionInfo outright instead of merging into it.
            // Fields whose tags never appear stay null.
            Builder builder = new Builder();
            // The token records the enclosing limit. endMessage must receive this same token after
            // the loop so the reader restores that limit when this message sits inside a larger
            // one.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // Each case decodes exactly one value with the adapter matching the field's
                    // declared wire type. A submessage case such as 7 recurses into that type's
                    // decode, which opens and closes its own bounded region.
                    case 1: builder.setErr(ProtoAdapter.BOOL.decode(reader)); break;
                    case 2: builder.setInfocode(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.setInfo(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.setTs(ProtoAdapter.INT64.decode(reader)); break;
                    case 5: builder.setUts(ProtoAdapter.INT64.decode(reader)); break;
                    case 6: builder.setCoord(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.setPosition(PositionInfo.ADAPTER.decode(reader)); break;
                    case 8: builder.setAccuracy(ProtoAdapter.INT32.decode(reader)); break;
                    case 9: builder.setRole(ProtoAdapter.INT32.decode(reader)); break;
                    case 10: builder.setRegeo(RegeoInfo.ADAPTER.decode(reader)); break;
                    case 11: builder.setIndoor(IndoorInfo.ADAPTER.decode(reader)); break;
                    // Any tag outside 1 to 11 is kept. peekFieldEncoding reports its wire type,
                    // the matching raw adapter consumes the value, and addUnknownField stores it
                    // for encode to write back. If the value were not consumed, the next nextTag
                    // call would misread its bytes as a tag.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Calls buildMessage directly, which is the same path build() takes.
            return builder.buildMessage();
        }

        @Override
        public RespData redact(RespData value) {
            Builder builder = value.toBuilder();
            // Redacting depth-first means unknown bytes inside the submessages are stripped too,
            // not only those at the top level.
            if (builder.position != null) builder.position = PositionInfo.ADAPTER.redact(builder.position);
            if (builder.regeo != null) builder.regeo = RegeoInfo.ADAPTER.redact(builder.regeo);
            if (builder.indoor != null) builder.indoor = IndoorInfo.ADAPTER.redact(builder.indoor);
            // Without this line, retained unknown bytes would pass through redaction unchanged,
            // because their content is never inspected.
            builder.clearUnknownFields();
            return builder.buildMessage();
        }
    }

    /**
     * Mutable counterpart of RespData with matching public fields. Fields can be set directly or
     * through the chaining setters, and nothing is validated, so a Builder with every field null
     * builds a valid empty message. There is no synchronisation, so a Builder must not be modified
     * while another thread builds from it.
     */
    public static final class Builder extends Message.Builder<RespData, Builder> {
        public Boolean err;

        public Integer infocode;

        public String info;

        public Long ts;

        public Long uts;

        public String coord;

        public PositionInfo position;

        public Integer accuracy;

        public Integer role;

        public RegeoInfo regeo;

        public IndoorInfo indoor;

        /**
         * Starts with every field null and no unknown bytes. Built as is, it encodes to zero
         * bytes.
         */
        public Builder() {
        }

        /**
         * Each setter stores its argument as given, null included, and returns this so calls can
         * chain. Passing null clears a value that toBuilder copied in.
         */
        public Builder setErr(Boolean err) {
            this.err = err;
            return this;
        }

        public Builder setInfocode(Integer infocode) {
            this.infocode = infocode;
            return this;
        }

        public Builder setInfo(String info) {
            this.info = info;
            return this;
        }

        public Builder setTs(Long ts) {
            this.ts = ts;
            return this;
        }

        public Builder setUts(Long uts) {
            this.uts = uts;
            return this;
        }

        public Builder setCoord(String coord) {
            this.coord = coord;
            return this;
        }

        /**
         * Replaces the whole submessage. To change one coordinate, start from
         * position.newBuilder() and set the rebuilt result here.
         */
        public Builder setPosition(PositionInfo position) {
            this.position = position;
            return this;
        }

        public Builder setAccuracy(Integer accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setRole(Integer role) {
            this.role = role;
            return this;
        }

        public Builder setRegeo(RegeoInfo regeo) {
            this.regeo = regeo;
            return this;
        }

        public Builder setIndoor(IndoorInfo indoor) {
            this.indoor = indoor;
            return this;
        }

        /**
         * Delegates to buildMessage. decode and redact call buildMessage directly, so logic added
         * only to build() would not affect them.
         */
        @Override
        public RespData build() {
            return buildMessage();
        }

        public RespData buildMessage() {
            // buildUnknownFields joins everything added through addUnknownField or
            // addUnknownFields into one ByteString for the constructor. The argument order must
            // match the constructor's parameter order; swapping ts and uts, for instance, would
            // compile and silently exchange them.
            return new RespData(err, infocode, info, ts, uts, coord, position, accuracy, role, regeo, indoor, super.buildUnknownFields());
        }
    }

    /**
     * Submessage carried under RespData tag 10: three strings at tags 1 to 3 and a ComponentInfo
     * submessage at tag 4. Field handling, hashing, printing and redaction follow the same rules
     * as RespData.
     */
    public static final class RegeoInfo extends Message<RegeoInfo, RegeoInfo.Builder> {
        /**
         * Codec shared by every RegeoInfo. RespData's adapter reaches it for tag 10 sizing,
         * encoding, decoding and redaction.
         */
        public static final ProtoAdapter<RegeoInfo> ADAPTER = new RegeoInfoAdapter();

        @WireField(
                adapter = "com.squareup.wire.ProtoAdapter#STRING",
                tag = 1
        )
        public final String citycode;

        @WireField(
                adapter = "com.squareup.wire.ProtoAdapter#STRING",
                tag = 2
        )
        public final String adcode;

        @WireField(
                adapter = "com.squareup.wire.ProtoAdapter#STRING",
                tag = 3
        )
        public final String desc;

        /**
         * Nested submessage, length-delimited under tag 4 of this message. It is therefore two
         * levels below RespData.
         */
        @WireField(
                adapter = "com.xiaomi.location.nlp.online.RespData$RegeoInfo$ComponentInfo#ADAPTER",
                tag = 4
        )
        public final ComponentInfo component;

        @Override
        public Builder newBuilder() {
            return toBuilder();
        }

        public RegeoInfo(
                String citycode,
                String adcode,
                String desc,
                ComponentInfo component, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.citycode = citycode;
            this.adcode = adcode;
            this.desc = desc;
            this.component = component;
        }

        /**
         * Shares the component reference with the new Builder. Its fields are final, so the copy
         * cannot change it.
         */
        public Builder toBuilder() {
            Builder builder = new Builder();
            builder.citycode = citycode;
            builder.adcode = adcode;
            builder.desc = desc;
            builder.component = component;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * String fields compare by content. component compares through ComponentInfo.equals, so
         * any difference deep in the nested strings or the float makes two RegeoInfo unequal.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof RegeoInfo)) return false;
            RegeoInfo o = (RegeoInfo) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(citycode, o.citycode)
                    && Internal.equals(adcode, o.adcode)
                    && Internal.equals(desc, o.desc)
                    && Internal.equals(component, o.component);
        }

        /**
         * The component term calls ComponentInfo.hashCode, which keeps its own cache, so a
         * repeated hash of this object also reuses the nested result.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (citycode != null ? citycode.hashCode() : 0);
                result = result * 37 + (adcode != null ? adcode.hashCode() : 0);
                result = result * 37 + (desc != null ? desc.hashCode() : 0);
                result = result * 37 + (component != null ? component.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Same separator trick as RespData.toString. Only citycode set to "abc" prints
         * "RegeoInfo{citycode=abc}", and no fields set prints "RegeoInfo{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (citycode != null) builder.append(", citycode=").append(citycode);
            if (adcode != null) builder.append(", adcode=").append(adcode);
            if (desc != null) builder.append(", desc=").append(desc);
            if (component != null) builder.append(", component=").append(component);
            return builder.replace(0, 2, "RegeoInfo{").append('}').toString();
        }

        /**
         * Codec for RegeoInfo, length-delimited when embedded. encodedSize and encode must list
         * the same fields with the same tags.
         */
        private static final class RegeoInfoAdapter extends ProtoAdapter<RegeoInfo> {
            RegeoInfoAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, RegeoInfo.class);
            }

            @Override
            public int encodedSize(RegeoInfo value) {
                // Each string costs key plus length varint plus UTF-8 bytes. citycode "abc" costs
                // 5 bytes (key 10, length 3, three bytes), while two CJK characters take 6 UTF-8
                // bytes plus 2 overhead. The component term includes that submessage's own length
                // prefix.
                return (value.citycode != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.citycode) : 0)
                        + (value.adcode != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.adcode) : 0)
                        + (value.desc != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.desc) : 0)
                        + (value.component != null ? ComponentInfo.ADAPTER.encodedSizeWithTag(4, value.component) : 0)
                                + value.unknownFields().size();
            }

            /**
             * Writes tags 1 to 4 in order, then the retained unknown bytes, matching the size
             * computed above.
             */
            @Override
            public void encode(ProtoWriter writer, RegeoInfo value) throws IOException {
                if (value.citycode != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.citycode);
                if (value.adcode != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.adcode);
                if (value.desc != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.desc);
                if (value.component != null) ComponentInfo.ADAPTER.encodeWithTag(writer, 4, value.component);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Tags 1 to 4 fill the Builder, and a later duplicate replaces an earlier one.
             * Everything else is preserved as unknown so that re-encoding keeps it.
             */
            @Override
            public RegeoInfo decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                // The loop stops only at the end of this message's bounded region, so
                // ComponentInfo's inner tags are consumed inside its own decode and never reach
                // this switch.
                for (int tag; (tag = reader.nextTag()) != -1;) {
                    switch (tag) {
                        case 1: builder.setCitycode(ProtoAdapter.STRING.decode(reader)); break;
                        case 2: builder.setAdcode(ProtoAdapter.STRING.decode(reader)); break;
                        case 3: builder.setDesc(ProtoAdapter.STRING.decode(reader)); break;
                        case 4: builder.setComponent(ComponentInfo.ADAPTER.decode(reader)); break;
                        default: {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                        }
                    }
                }
                reader.endMessage(token);
                return builder.buildMessage();
            }

            /**
             * Redacts component recursively and drops unknown bytes here. The three string fields
             * are kept because none is marked redacted.
             */
            @Override
            public RegeoInfo redact(RegeoInfo value) {
                Builder builder = value.toBuilder();
                if (builder.component != null) builder.component = ComponentInfo.ADAPTER.redact(builder.component);
                builder.clearUnknownFields();
                return builder.buildMessage();
            }
        }

        /**
         * Builder for RegeoInfo. It has public fields and chaining setters, does no checks, and
         * builds through buildMessage.
         */
        public static final class Builder extends Message.Builder<RegeoInfo, Builder> {
            public String citycode;

            public String adcode;

            public String desc;

            public ComponentInfo component;

            public Builder() {
            }

            public Builder setCitycode(String citycode) {
                this.citycode = citycode;
                return this;
            }

            /**
             * Replaces the whole nested ComponentInfo. To edit one part, rebuild it from
             * component.newBuilder() first.
             */
            public Builder setComponent(ComponentInfo component) {
                this.component = component;
                return this;
            }

            public Builder setAdcode(String adcode) {
                this.adcode = adcode;
                return this;
            }

            public Builder setDesc(String desc) {
                this.desc = desc;
                return this;
            }

            @Override
            public RegeoInfo build() {
                return buildMessage();
            }

            /**
             * Arguments go in constructor order (citycode, adcode, desc, component), which differs
             * from the order of the setters above.
             */
            public RegeoInfo buildMessage() {
                return new RegeoInfo(citycode, adcode, desc, component, super.buildUnknownFields());
            }
        }

        /**
         * Leaf submessage under RegeoInfo tag 4: seven strings at tags 1 to 7 and a FLOAT at tag
         * 8. It has no nested messages, so decoding it never opens another region.
         */
        public static final class ComponentInfo extends Message<ComponentInfo, ComponentInfo.Builder> {
            public static final ProtoAdapter<ComponentInfo> ADAPTER = new ComponentInfoAdapter();

            /**
             * Not applied on decode. A missing distance stays null, while an explicit 0.0 is still
             * encoded.
             */
            public static final Float DEFAULT_DISTANCE = Float.valueOf(0);

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 1
            )
            public final String country;

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 2
            )
            public final String province;

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 3
            )
            public final String city;

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 4
            )
            public final String district;

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 5
            )
            public final String township;

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 6
            )
            public final String street;

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 7
            )
            public final String number;

            /**
             * FLOAT is fixed 32-bit, so a set value always costs 5 bytes: key 69 for tag 8 with
             * that wire type, then four bytes.
             */
            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
                    tag = 8
            )
            public final Float distance;

            @Override
            public Builder newBuilder() {
                return toBuilder();
            }

            public ComponentInfo(
                    String country,
                    String province,
                    String city,
                    String district,
                    String township,
                    String street,
                    String number,
                    Float distance, ByteString unknownFields) {
                super(ADAPTER, unknownFields);
                this.country = country;
                this.province = province;
                this.city = city;
                this.district = district;
                this.township = township;
                this.street = street;
                this.number = number;
                this.distance = distance;
            }

            public Builder toBuilder() {
                Builder builder = new Builder();
                builder.country = country;
                builder.province = province;
                builder.city = city;
                builder.district = district;
                builder.township = township;
                builder.street = street;
                builder.number = number;
                builder.distance = distance;
                builder.addUnknownFields(unknownFields());
                return builder;
            }

            /**
             * distance compares with Float.equals, which treats NaN as equal to NaN but 0.0f as
             * unequal to -0.0f. Both results feed the equals and hashCode contract.
             */
            @Override
            public boolean equals(Object other) {
                if (other == this) return true;
                if (!(other instanceof ComponentInfo)) return false;
                ComponentInfo o = (ComponentInfo) other;
                return unknownFields().equals(o.unknownFields())
                        && Internal.equals(country, o.country)
                        && Internal.equals(province, o.province)
                        && Internal.equals(city, o.city)
                        && Internal.equals(district, o.district)
                        && Internal.equals(township, o.township)
                        && Internal.equals(street, o.street)
                        && Internal.equals(number, o.number)
                        && Internal.equals(distance, o.distance);
            }

            /**
             * Eight field terms after the unknown-field hash. The memoisation behaves as in
             * RespData: 0 means not yet computed.
             */
            @Override
            public int hashCode() {
                int result = hashCode;
                if (result == 0) {
                    result = unknownFields().hashCode();
                    result = result * 37 + (country != null ? country.hashCode() : 0);
                    result = result * 37 + (province != null ? province.hashCode() : 0);
                    result = result * 37 + (city != null ? city.hashCode() : 0);
                    result = result * 37 + (district != null ? district.hashCode() : 0);
                    result = result * 37 + (township != null ? township.hashCode() : 0);
                    result = result * 37 + (street != null ? street.hashCode() : 0);
                    result = result * 37 + (number != null ? number.hashCode() : 0);
                    result = result * 37 + (distance != null ? distance.hashCode() : 0);
                    hashCode = result;
                }
                return result;
            }

            /**
             * Strings print unquoted, so a street value containing ", " is indistinguishable from
             * a separator in the output.
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                if (country != null) builder.append(", country=").append(country);
                if (province != null) builder.append(", province=").append(province);
                if (city != null) builder.append(", city=").append(city);
                if (district != null) builder.append(", district=").append(district);
                if (township != null) builder.append(", township=").append(township);
                if (street != null) builder.append(", street=").append(street);
                if (number != null) builder.append(", number=").append(number);
                if (distance != null) builder.append(", distance=").append(distance);
                return builder.replace(0, 2, "ComponentInfo{").append('}').toString();
            }

            private static final class ComponentInfoAdapter extends ProtoAdapter<ComponentInfo> {
                ComponentInfoAdapter() {
                    super(FieldEncoding.LENGTH_DELIMITED, ComponentInfo.class);
                }

                /**
                 * Seven string terms plus a fixed 5 bytes when distance is set. For instance
                 * country "abc" with distance 1.5 gives 5 + 5 = 10 bytes, plus any unknown bytes.
                 */
                @Override
                public int encodedSize(ComponentInfo value) {
                    return (value.country != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.country) : 0)
                            + (value.province != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.province) : 0)
                            + (value.city != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.city) : 0)
                            + (value.district != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.district) : 0)
                            + (value.township != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.township) : 0)
                            + (value.street != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.street) : 0)
                            + (value.number != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.number) : 0)
                            + (value.distance != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(8, value.distance) : 0)
                                    + value.unknownFields().size();
                }

                /**
                 * Fields go out in tag order 1 to 8, skipping nulls, then the unknown bytes.
                 */
                @Override
                public void encode(ProtoWriter writer, ComponentInfo value) throws IOException {
                    if (value.country != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.country);
                    if (value.province != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.province);
                    if (value.city != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.city);
                    if (value.district != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.district);
                    if (value.township != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.township);
                    if (value.street != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.street);
                    if (value.number != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.number);
                    if (value.distance != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 8, value.distance);
                    writer.writeBytes(value.unknownFields());
                }

                /**
                 * The switch must cover tags 1 to 8 exactly as the annotations declare. A tag
                 * dropped from it would land in unknownFields and still round-trip, but its field
                 * would read as null.
                 */
                @Override
                public ComponentInfo decode(ProtoReader reader) throws IOException {
                    Builder builder = new Builder();
                    long token = reader.beginMessage();
                    for (int tag; (tag = reader.nextTag()) != -1;) {
                        switch (tag) {
                            case 1: builder.setCountry(ProtoAdapter.STRING.decode(reader)); break;
                            case 2: builder.setProvince(ProtoAdapter.STRING.decode(reader)); break;
                            case 3: builder.setCity(ProtoAdapter.STRING.decode(reader)); break;
                            case 4: builder.setDistrict(ProtoAdapter.STRING.decode(reader)); break;
                            case 5: builder.setTownship(ProtoAdapter.STRING.decode(reader)); break;
                            case 6: builder.setStreet(ProtoAdapter.STRING.decode(reader)); break;
                            case 7: builder.setNumber(ProtoAdapter.STRING.decode(reader)); break;
                            // Decodes four fixed bytes into a Float. If the sender used a
                            // different wire type for tag 8, the reader would reject or misread
                            // it.
                            case 8: builder.setDistance(ProtoAdapter.FLOAT.decode(reader)); break;
                            default: {
                                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                                builder.addUnknownField(tag, fieldEncoding, value);
                            }
                        }
                    }
                    reader.endMessage(token);
                    return builder.buildMessage();
                }

                /**
                 * With no nested messages, redaction only drops unknown fields; all eight known
                 * values survive.
                 */
                @Override
                public ComponentInfo redact(ComponentInfo value) {
                    Builder builder = value.toBuilder();
                    builder.clearUnknownFields();
                    return builder.buildMessage();
                }
            }

            /**
             * Builder with public fields for the seven strings and the float. Setting nothing
             * builds an empty ComponentInfo that encodes to zero bytes.
             */
            public static final class Builder extends Message.Builder<ComponentInfo, Builder> {
                public String country;

                public String province;

                public String city;

                public String district;

                public String township;

                public String street;

                public String number;

                public Float distance;

                public Builder() {
                }

                public Builder setCountry(String country) {
                    this.country = country;
                    return this;
                }

                public Builder setProvince(String province) {
                    this.province = province;
                    return this;
                }

                public Builder setCity(String city) {
                    this.city = city;
                    return this;
                }

                public Builder setDistrict(String district) {
                    this.district = district;
                    return this;
                }

                public Builder setTownship(String township) {
                    this.township = township;
                    return this;
                }

                public Builder setStreet(String street) {
                    this.street = street;
                    return this;
                }

                public Builder setNumber(String number) {
                    this.number = number;
                    return this;
                }

                public Builder setDistance(Float distance) {
                    this.distance = distance;
                    return this;
                }

                @Override
                public ComponentInfo build() {
                    return buildMessage();
                }

                /**
                 * Constructor argument order must follow the field order (country through
                 * distance). Strings are all the same type, so a swap would compile unnoticed.
                 */
                public ComponentInfo buildMessage() {
                    return new ComponentInfo(country, province, city, district, township, street, number, distance, super.buildUnknownFields());
                }
            }
        }
    }

    /**
     * Submessage under RespData tag 11: a DOUBLE at tag 1, a PoiInfo submessage at tag 2 and a
     * string at tag 3. confidence is fixed 64-bit, so it costs 9 bytes whenever non-null.
     */
    public static final class IndoorInfo extends Message<IndoorInfo, IndoorInfo.Builder> {
        public static final ProtoAdapter<IndoorInfo> ADAPTER = new IndoorInfoAdapter();

        /**
         * Equals 0.0. Like the other defaults, the adapter never applies it, so an absent
         * confidence remains null.
         */
        public static final Double DEFAULT_CONFIDENCE = Double.valueOf(0.00000000000000000000);

        @WireField(
                adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
                tag = 1
        )
        public final Double confidence;

        /**
         * Nested PoiInfo, two levels below RespData. It is decoded inside this message's bounded
         * region.
         */
        @WireField(
                adapter = "com.xiaomi.location.nlp.online.RespData$IndoorInfo$PoiInfo#ADAPTER",
                tag = 2
        )
        public final PoiInfo poi;

        @WireField(
                adapter = "com.squareup.wire.ProtoAdapter#STRING",
                tag = 3
        )
        public final String direction;

        @Override
        public Builder newBuilder() {
            return toBuilder();
        }

        public IndoorInfo(
                Double confidence,
                PoiInfo poi,
                String direction, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.confidence = confidence;
            this.poi = poi;
            this.direction = direction;
        }

        /**
         * Shares the poi reference with the new Builder; PoiInfo has final fields, so neither side
         * can change it.
         */
        public Builder toBuilder() {
            Builder builder = new Builder();
            builder.confidence = confidence;
            builder.poi = poi;
            builder.direction = direction;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * confidence compares with Double.equals: NaN equals NaN, but 0.0 and -0.0 differ. poi
         * compares recursively.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof IndoorInfo)) return false;
            IndoorInfo o = (IndoorInfo) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(confidence, o.confidence)
                    && Internal.equals(poi, o.poi)
                    && Internal.equals(direction, o.direction);
        }

        /**
         * Same 37-multiplier scheme and cache as the other messages; poi contributes its own
         * cached hash.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (confidence != null ? confidence.hashCode() : 0);
                result = result * 37 + (poi != null ? poi.hashCode() : 0);
                result = result * 37 + (direction != null ? direction.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Only non-null fields print, in tag order. No fields set prints "IndoorInfo{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (confidence != null) builder.append(", confidence=").append(confidence);
            if (poi != null) builder.append(", poi=").append(poi);
            if (direction != null) builder.append(", direction=").append(direction);
            return builder.replace(0, 2, "IndoorInfo{").append('}').toString();
        }

        /**
         * Codec for IndoorInfo, length-delimited when embedded. Its size and encode must cover the
         * same three fields.
         */
        private static final class IndoorInfoAdapter extends ProtoAdapter<IndoorInfo> {
            IndoorInfoAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, IndoorInfo.class);
            }

            @Override
            public int encodedSize(IndoorInfo value) {
                // confidence costs 9 bytes. A PoiInfo holding only name "abc" has a 5-byte body,
                // so it costs 7 at tag 2 (key, length, body). Together with direction null, the
                // total is 16 bytes plus unknown bytes.
                return (value.confidence != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(1, value.confidence) : 0)
                        + (value.poi != null ? PoiInfo.ADAPTER.encodedSizeWithTag(2, value.poi) : 0)
                        + (value.direction != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.direction) : 0)
                                + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, IndoorInfo value) throws IOException {
                if (value.confidence != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 1, value.confidence);
                if (value.poi != null) PoiInfo.ADAPTER.encodeWithTag(writer, 2, value.poi);
                if (value.direction != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.direction);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Tags 1 to 3 fill the Builder, and anything else is preserved. A second poi tag
             * replaces the first rather than merging into it.
             */
            @Override
            public IndoorInfo decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1;) {
                    switch (tag) {
                        case 1: builder.setConfidence(ProtoAdapter.DOUBLE.decode(reader)); break;
                        case 2: builder.setPoi(PoiInfo.ADAPTER.decode(reader)); break;
                        case 3: builder.setDirection(ProtoAdapter.STRING.decode(reader)); break;
                        default: {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                        }
                    }
                }
                reader.endMessage(token);
                return builder.buildMessage();
            }

            /**
             * Redacts poi recursively and clears unknown bytes here. confidence and direction keep
             * their values.
             */
            @Override
            public IndoorInfo redact(IndoorInfo value) {
                Builder builder = value.toBuilder();
                if (builder.poi != null) builder.poi = PoiInfo.ADAPTER.redact(builder.poi);
                builder.clearUnknownFields();
                return builder.buildMessage();
            }
        }

        /**
         * Leaf submessage of three strings at tags 1 to 3, nested under IndoorInfo tag 2.
         */
        public static final class PoiInfo extends Message<PoiInfo, PoiInfo.Builder> {
            public static final ProtoAdapter<PoiInfo> ADAPTER = new PoiInfoAdapter();

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 1
            )
            public final String name;

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 2
            )
            public final String id;

            @WireField(
                    adapter = "com.squareup.wire.ProtoAdapter#STRING",
                    tag = 3
            )
            public final String type;

            @Override
            public Builder newBuilder() {
                return toBuilder();
            }

            /**
             * Stores the three strings and unknown bytes as given; null is allowed for each.
             */
            public PoiInfo(
                    String name,
                    String id,
                    String type, ByteString unknownFields) {
                super(ADAPTER, unknownFields);
                this.name = name;
                this.id = id;
                this.type = type;
            }

            public Builder toBuilder() {
                Builder builder = new Builder();
                builder.name = name;
                builder.id = id;
                builder.type = type;
                builder.addUnknownFields(unknownFields());
                return builder;
            }

            /**
             * All three fields are strings compared by content, with two nulls counting as equal.
             */
            @Override
            public boolean equals(Object other) {
                if (other == this) return true;
                if (!(other instanceof PoiInfo)) return false;
                PoiInfo o = (PoiInfo) other;
                return unknownFields().equals(o.unknownFields())
                        && Internal.equals(name, o.name)
                        && Internal.equals(id, o.id)
                        && Internal.equals(type, o.type);
            }

            @Override
            public int hashCode() {
                int result = hashCode;
                if (result == 0) {
                    result = unknownFields().hashCode();
                    result = result * 37 + (name != null ? name.hashCode() : 0);
                    result = result * 37 + (id != null ? id.hashCode() : 0);
                    result = result * 37 + (type != null ? type.hashCode() : 0);
                    hashCode = result;
                }
                return result;
            }

            /**
             * Values print unquoted in tag order, with null fields left out.
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                if (name != null) builder.append(", name=").append(name);
                if (id != null) builder.append(", id=").append(id);
                if (type != null) builder.append(", type=").append(type);
                return builder.replace(0, 2, "PoiInfo{").append('}').toString();
            }

            /**
             * Codec for PoiInfo, length-delimited when embedded. It has no nested adapters.
             */
            private static final class PoiInfoAdapter extends ProtoAdapter<PoiInfo> {
                PoiInfoAdapter() {
                    super(FieldEncoding.LENGTH_DELIMITED, PoiInfo.class);
                }

                @Override
                public int encodedSize(PoiInfo value) {
                    // Each string costs key, length varint and UTF-8 bytes. A value longer than
                    // 127 bytes needs a two-byte length, so 200 ASCII characters cost 203 bytes.
                    return (value.name != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.name) : 0)
                            + (value.id != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.id) : 0)
                            + (value.type != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.type) : 0)
                                    + value.unknownFields().size();
                }

                @Override
                public void encode(ProtoWriter writer, PoiInfo value) throws IOException {
                    if (value.name != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
                    if (value.id != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.id);
                    if (value.type != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.type);
                    writer.writeBytes(value.unknownFields());
                }

                /**
                 * Straight tag dispatch. Unknown tags are kept, and a repeated tag keeps the last
                 * value read.
                 */
                @Override
                public PoiInfo decode(ProtoReader reader) throws IOException {
                    Builder builder = new Builder();
                    long token = reader.beginMessage();
                    for (int tag; (tag = reader.nextTag()) != -1;) {
                        switch (tag) {
                            case 1: builder.setName(ProtoAdapter.STRING.decode(reader)); break;
                            case 2: builder.setId(ProtoAdapter.STRING.decode(reader)); break;
                            case 3: builder.setType(ProtoAdapter.STRING.decode(reader)); break;
                            default: {
                                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                                builder.addUnknownField(tag, fieldEncoding, value);
                            }
                        }
                    }
                    reader.endMessage(token);
                    return builder.buildMessage();
                }

                /**
                 * Drops unknown bytes only; name, id and type pass through unchanged.
                 */
                @Override
                public PoiInfo redact(PoiInfo value) {
                    Builder builder = value.toBuilder();
                    builder.clearUnknownFields();
                    return builder.buildMessage();
                }
            }

            /**
             * Inside PoiInfo the simple name Builder means this class, while elsewhere in
             * IndoorInfo it means IndoorInfo.Builder. Each nested Builder shadows the outer one,
             * so code moved between levels changes which Builder it refers to.
             */
            public static final class Builder extends Message.Builder<PoiInfo, Builder> {
                public String name;

                public String id;

                public String type;

                public Builder() {
                }

                public Builder setName(String name) {
                    this.name = name;
                    return this;
                }

                public Builder setId(String id) {
                    this.id = id;
                    return this;
                }

                public Builder setType(String type) {
                    this.type = type;
                    return this;
                }

                @Override
                public PoiInfo build() {
                    return buildMessage();
                }

                public PoiInfo buildMessage() {
                    return new PoiInfo(name, id, type, super.buildUnknownFields());
                }
            }
        }

        /**
         * Builder for IndoorInfo. It has public fields for confidence, poi and direction, does no
         * checks, and an empty Builder builds an empty message.
         */
        public static final class Builder extends Message.Builder<IndoorInfo, Builder> {
            public Double confidence;

            public PoiInfo poi;

            public String direction;

            public Builder() {
            }

            public Builder setConfidence(Double confidence) {
                this.confidence = confidence;
                return this;
            }

            /**
             * Replaces the whole PoiInfo. To change one of its strings, rebuild it through
             * poi.newBuilder() first.
             */
            public Builder setPoi(PoiInfo poi) {
                this.poi = poi;
                return this;
            }

            public Builder setDirection(String direction) {
                this.direction = direction;
                return this;
            }

            @Override
            public IndoorInfo build() {
                return buildMessage();
            }

            public IndoorInfo buildMessage() {
                return new IndoorInfo(confidence, poi, direction, super.buildUnknownFields());
            }
        }
    }

    /**
     * Submessage under RespData tag 7 holding two DOUBLE fields, lng at tag 1 and lat at tag 2.
     * Each set value costs 9 bytes, so a full body is 18 bytes and one with only lat is 9.
     */
    public static final class PositionInfo extends Message<PositionInfo, PositionInfo.Builder> {
        public static final ProtoAdapter<PositionInfo> ADAPTER = new PositionInfoAdapter();

        /**
         * Equals 0.0. It is not applied on decode, so a missing coordinate stays null instead of
         * becoming 0.0.
         */
        public static final Double DEFAULT_LNG = Double.valueOf(0.00000000000000000000);

        /**
         * Reuses the same boxed Double as DEFAULT_LNG.
         */
        public static final Double DEFAULT_LAT = DEFAULT_LNG;

        @WireField(
                adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
                tag = 1
        )
        public final Double lng;

        @WireField(
                adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
                tag = 2
        )
        public final Double lat;

        @Override
        public Builder newBuilder() {
            return toBuilder();
        }

        public PositionInfo(
                Double lng,
                Double lat, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.lng = lng;
            this.lat = lat;
        }

        public Builder toBuilder() {
            Builder builder = new Builder();
            builder.lng = lng;
            builder.lat = lat;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * Coordinates compare with Double.equals, so two NaN values are equal while 0.0 and -0.0
         * are not. The same rule holds in hashCode.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof PositionInfo)) return false;
            PositionInfo o = (PositionInfo) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(lng, o.lng)
                    && Internal.equals(lat, o.lat);
        }

        /**
         * lng is folded in before lat, so swapping the two values generally changes the hash.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (lng != null ? lng.hashCode() : 0);
                result = result * 37 + (lat != null ? lat.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Prints "PositionInfo{lng=..., lat=...}" with absent values left out; neither set prints
         * "PositionInfo{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (lng != null) builder.append(", lng=").append(lng);
            if (lat != null) builder.append(", lat=").append(lat);
            return builder.replace(0, 2, "PositionInfo{").append('}').toString();
        }

        /**
         * Codec for PositionInfo, length-delimited when embedded. Its size is fixed per present
         * field.
         */
        private static final class PositionInfoAdapter extends ProtoAdapter<PositionInfo> {
            PositionInfoAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, PositionInfo.class);
            }

            @Override
            public int encodedSize(PositionInfo value) {
                // Nine bytes per non-null coordinate (one key byte plus eight), plus unknown
                // bytes. The result is 0, 9 or 18 before any unknown data.
                return (value.lng != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(1, value.lng) : 0)
                        + (value.lat != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.lat) : 0)
                                + value.unknownFields().size();
            }

            /**
             * Writes lng then lat as fixed 64-bit values, then any retained unknown bytes.
             */
            @Override
            public void encode(ProtoWriter writer, PositionInfo value) throws IOException {
                if (value.lng != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 1, value.lng);
                if (value.lat != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.lat);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Each coordinate reads eight fixed bytes. A repeated tag overwrites the earlier
             * value, and other tags are preserved as unknown.
             */
            @Override
            public PositionInfo decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1;) {
                    switch (tag) {
                        case 1: builder.setLng(ProtoAdapter.DOUBLE.decode(reader)); break;
                        case 2: builder.setLat(ProtoAdapter.DOUBLE.decode(reader)); break;
                        default: {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                        }
                    }
                }
                reader.endMessage(token);
                return builder.buildMessage();
            }

            /**
             * Drops unknown bytes only; both coordinates are kept because neither field is marked
             * redacted.
             */
            @Override
            public PositionInfo redact(PositionInfo value) {
                Builder builder = value.toBuilder();
                builder.clearUnknownFields();
                return builder.buildMessage();
            }
        }

        /**
         * Builder for PositionInfo. Either coordinate may be left null, and no range check is made
         * on either value.
         */
        public static final class Builder extends Message.Builder<PositionInfo, Builder> {
            public Double lng;

            public Double lat;

            public Builder() {
            }

            public Builder setLng(Double lng) {
                this.lng = lng;
                return this;
            }

            public Builder setLat(Double lat) {
                this.lat = lat;
                return this;
            }

            @Override
            public PositionInfo build() {
                return buildMessage();
            }

            /**
             * Argument order is lng then lat. Both are Double, so a swap would compile and
             * silently exchange the coordinates.
             */
            public PositionInfo buildMessage() {
                return new PositionInfo(lng, lat, super.buildUnknownFields());
            }
        }
    }
}
