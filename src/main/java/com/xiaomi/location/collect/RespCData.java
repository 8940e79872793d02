/*
 * Defines a Wire protobuf reply message with six optional fields: err (tag 1, bool), infocode (2,
 * int32), info (3, string), charge (4, bool), data (5, nested message) and version (6, string).
 * Instances are immutable and are made through RespCDataBuilder, which toBuilder fills from an
 * existing message. RespCDataAdapter writes only non-null fields in tag order, followed by the
 * preserved unknown bytes; it reads by switching on each tag and redacts by stripping unknown
 * fields. The nested Data type declares no fields and carries only unknown bytes, with its own
 * builder and adapter.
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

import okio.ByteString;

@SuppressWarnings("unchecked")
public final class RespCData extends Message<RespCData, RespCData.RespCDataBuilder> {
    /**
     * Initialized before any instance exists; every constructor passes it to the base Message,
     * which uses it to encode the instance.
     */
    public static final ProtoAdapter<RespCData> ADAPTER = new RespCDataAdapter();
    /**
     * Neither the builder nor the adapter applies these defaults, so an absent field stays null;
     * DEFAULT_ERR_FLAG refers to the same false value as DEFAULT_ERR.
     */
    public static final Boolean DEFAULT_ERR = false;
    public static final Integer DEFAULT_INFOCODE = 0;
    public static final Boolean DEFAULT_ERR_FLAG = RespCData.DEFAULT_ERR;
    /**
     * The fields are declared out of tag order; encoding, decoding, equality and hashing all
     * follow tags 1 to 6.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 2)
    public final Integer infocode;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 1)
    public final Boolean err;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String info;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 4)
    public final Boolean charge;
    @WireField(adapter = "com.xiaomi.location.collect.RespCData$Data#ADAPTER", tag = 5)
    public final Data data;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 6)
    public final String version;

    /**
     * Stores the fields as given with no null checks; unknownFields holds the bytes for tags this
     * class does not declare.
     */
    public RespCData(Boolean err, Integer infocode, String info, Boolean charge, Data data, String version, ByteString unknownFields) {
        super(RespCData.ADAPTER, unknownFields);
        this.err = err;
        this.infocode = infocode;
        this.info = info;
        this.charge = charge;
        this.data = data;
        this.version = version;
    }

    @Override
    public Builder newBuilder() {
        // Delegates to toBuilder, so editing the returned builder never changes this instance.
        return toBuilder();
    }

    public RespCData.RespCDataBuilder toBuilder() {
        RespCData.RespCDataBuilder respCdataBuilder = new RespCData.RespCDataBuilder();
        respCdataBuilder.err = this.err;
        respCdataBuilder.infocode = this.infocode;
        respCdataBuilder.info = this.info;
        respCdataBuilder.charge = this.charge;
        respCdataBuilder.data = this.data;
        respCdataBuilder.version = this.version;
        // Copying the unknown fields lets a rebuilt message re-encode tags this class does not
        // know.
        respCdataBuilder.addUnknownFields(this.unknownFields());
        return respCdataBuilder;
    }

    @Override
    public boolean equals(Object objectIn) {
        if (objectIn == this)
            return true;
        if (!(objectIn instanceof RespCData))
            return false;
        RespCData respCdata = (RespCData) objectIn;
        // Unknown fields are compared too, so two replies with equal known fields but different
        // extra tags are unequal; Internal.equals treats two nulls as equal.
        return this.unknownFields().equals(respCdata.unknownFields())
                && Internal.equals(err, respCdata.err)
                && Internal.equals(infocode, respCdata.infocode)
                && Internal.equals(info, respCdata.info)
                && Internal.equals(charge, respCdata.charge)
                && Internal.equals(data, respCdata.data)
                && Internal.equals(version, respCdata.version);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result; 0 means not yet computed, so a hash that
        // really works out to 0 is recomputed on every call.
        int hashCode = this.hashCode;
        if (hashCode == 0) {
            // Folds in tag order with multiplier 37, starting from the unknown-field hash and
            // using 0 for each null field; overflow wraps as normal int arithmetic.
            hashCode = ((unknownFields().hashCode() * 37 + (this.err != null ? this.err.hashCode() : 0)) * 37
                    + (this.infocode != null ? this.infocode.hashCode() : 0)) * 37 + (this.info != null ? this.info.hashCode() : 0);
            hashCode = (hashCode * 37 + (this.charge != null ? this.charge.hashCode() : 0)) * 37
                    + (this.data != null ? this.data.hashCode() : 0);
            hashCode = hashCode * 37 + (this.version != null ? this.version.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    @Override
    public String toString() {
        // Each present field is appended with a leading ", " separator, and the replace below
        // swaps those first two characters for the class name. With only err=false set, ",
        // err=false" becomes "RespCData{err=false}"; with every field null, the empty builder
        // yields "RespCData{}".
        StringBuilder strBuilder = new StringBuilder();
        if (this.err != null) {
            strBuilder.append(", err=");
            strBuilder.append(this.err);
        }
        if (this.infocode != null) {
            strBuilder.append(", infocode=");
            strBuilder.append(this.infocode);
        }
        if (this.info != null) {
            strBuilder.append(", info=");
            strBuilder.append(this.info);
        }
        if (this.charge != null) {
            strBuilder.append(", charge=");
            strBuilder.append(this.charge);
        }
        if (this.data != null) {
            strBuilder.append(", data=");
            strBuilder.append(this.data);
        }
        if (this.version != null) {
            strBuilder.append(", version=");
            strBuilder.append(this.version);
        }
        StringBuilder replaceBuilder = strBuilder.replace(0, 2, "RespCData{");
        replaceBuilder.append('}');
        return replaceBuilder.toString();
    }

    /**
     * Declares no fields, so everything decoded into it is kept as unknown fields and written back
     * out unchanged.
     */
    public static final class Data extends Message<Data, Data.DataBuilder> {
        public static final ProtoAdapter<Data> ADAPTER = new DataAdapter();

        @Override
        public Builder newBuilder() {
            return toBuilder();
        }

        public Data() {
            this(ByteString.EMPTY);
        }

        public Data(ByteString unknownFields) {
            super(Data.ADAPTER, unknownFields);
        }

        public Data.DataBuilder toBuilder() {
            Data.DataBuilder dataBuilder = new Data.DataBuilder();
            dataBuilder.addUnknownFields(this.unknownFields());
            return dataBuilder;
        }

        @Override
        public boolean equals(Object objectIn) {
            // Only unknown fields are compared, so two Data messages read from identical bytes are
            // equal.
            return objectIn instanceof Data && unknownFields().equals(((Data) objectIn).unknownFields());
        }

        @Override
        public int hashCode() {
            return unknownFields().hashCode();
        }

        @Override
        public String toString() {
            // The builder starts empty, so this always returns "Data{}"; unknown fields are not
            // printed.
            StringBuilder replaceBuilder = new StringBuilder().replace(0, 2, "Data{");
            replaceBuilder.append('}');
            return replaceBuilder.toString();
        }

        /**
         * Length-delimited encoding lets Data be nested under tag 5 of RespCData with a length
         * prefix.
         */
        private static final class DataAdapter extends ProtoAdapter<Data> {
            DataAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Data.class);
            }

            @Override
            public Data decode(ProtoReader protoReader) throws IOException {
                return decodeFrom(protoReader);
            }

            @Override
            public void encode(ProtoWriter protoWriter, Data data) throws IOException {
                encodeTo(protoWriter, data);
            }

            @Override
            public int encodedSize(Data data) {
                return encodedSizeOf(data);
            }

            @Override
            public Data redact(Data data) {
                return redactMessage(data);
            }

            public int encodedSizeOf(Data data) {
                // With no declared fields, the encoded size is just the size of the preserved raw
                // bytes.
                return data.unknownFields().size();
            }

            public void encodeTo(ProtoWriter protoWriter, Data data) throws IOException {
                protoWriter.writeBytes(data.unknownFields());
            }

            public Data decodeFrom(ProtoReader protoReader) throws IOException {
                Data.DataBuilder dataBuilder = new Data.DataBuilder();
                // beginMessage and endMessage bracket the nested message's length, and nextTag
                // returns -1 at its end.
                long beginMessageLong = protoReader.beginMessage();
                int nextTagInt;
                while ((nextTagInt = protoReader.nextTag()) != -1) {
                    FieldEncoding peekFieldEncodingFE = protoReader.peekFieldEncoding();
                    // Each field is read with the raw adapter for its wire type and kept under its
                    // original tag and encoding.
                    dataBuilder.addUnknownField(nextTagInt, peekFieldEncodingFE, peekFieldEncodingFE.rawProtoAdapter().decode(protoReader));

                }
                protoReader.endMessage(beginMessageLong);
                return dataBuilder.buildData();
            }

            /**
             * Clearing the unknown fields leaves nothing, so a redacted Data is always empty.
             */
            public Data redactMessage(Data data) {
                Data.DataBuilder dataBuilder = data.toBuilder();
                dataBuilder.clearUnknownFields();
                return dataBuilder.buildData();
            }
        }

        public static final class DataBuilder extends Message.Builder<Data, DataBuilder> {
            public DataBuilder() {
            }

            @Override
            public RespCData.Data build() {
                return buildData();
            }

            public Data buildData() {
                // buildUnknownFields returns the bytes gathered through addUnknownField and
                // addUnknownFields.
                return new Data(super.buildUnknownFields());
            }
        }
    }

    /**
     * The fields are public and every setter returns the builder for chaining; building performs
     * no required-field checks.
     */
    public static final class RespCDataBuilder extends Message.Builder<RespCData, RespCDataBuilder> {
        public Integer infocode;
        public Boolean err;
        public String info;
        public Boolean charge;
        public Data data;
        public String version;

        public RespCDataBuilder() {
        }

        @Override
        public RespCData build() {
            return buildRespCData();
        }

        public RespCData.RespCDataBuilder setErr(Boolean err) {
            this.err = err;
            return this;
        }

        public RespCData.RespCDataBuilder setInfocode(Integer infocode) {
            this.infocode = infocode;
            return this;
        }

        public RespCData.RespCDataBuilder setInfo(String info) {
            this.info = info;
            return this;
        }

        public RespCData.RespCDataBuilder setCharge(Boolean charge) {
            this.charge = charge;
            return this;
        }

        public RespCData.RespCDataBuilder setData(Data data) {
            this.data = data;
            return this;
        }

        public RespCData.RespCDataBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        public RespCData buildRespCData() {
            // Passes nulls straight through, so unset fields stay null rather than taking the
            // DEFAULT_ values.
            return new RespCData(this.err, this.infocode, this.info, this.charge,
                    this.data, this.version, super.buildUnknownFields());
        }
    }

    /**
     * Writes each non-null field under its tag and reads by switching on the tag; like Data, the
     * message is length-delimited.
     */
    private static final class RespCDataAdapter extends ProtoAdapter<RespCData> {
        RespCDataAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, RespCData.class);
        }

        @Override
        public RespCData decode(ProtoReader protoReader) throws IOException {
            return decodeFrom(protoReader);
        }

        @Override
        public void encode(ProtoWriter protoWriter, RespCData respCdata) throws IOException {
            encodeTo(protoWriter, respCdata);
        }

        @Override
        public int encodedSize(RespCData respCdata) {
            return encodedSizeOf(respCdata);
        }

        @Override
        public RespCData redact(RespCData respCdata) {
            return redactMessage(respCdata);
        }

        public int encodedSizeOf(RespCData respCdata) {
            // Sums the size of each non-null field, including its tag key, plus the raw unknown
            // bytes. For err=true alone that is one key byte and one value byte, 2 in total; a
            // negative infocode takes 10 value bytes under INT32.
            return (respCdata.err != null ? ProtoAdapter.BOOL.encodedSizeWithTag(1, respCdata.err) : 0) +
                    (respCdata.infocode != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, respCdata.infocode) : 0) +
                    (respCdata.info != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, respCdata.info) : 0) +
                    (respCdata.charge != null ? ProtoAdapter.BOOL.encodedSizeWithTag(4, respCdata.charge) : 0)
                    + (respCdata.data != null ? RespCData.Data.ADAPTER.encodedSizeWithTag(5, respCdata.data) : 0)
                    + (respCdata.version != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, respCdata.version) : 0)
                    + respCdata.unknownFields().size();
        }

        @SuppressWarnings("unchecked")
        public void encodeTo(ProtoWriter protoWriter, RespCData respCdata) throws IOException {
            // Only null fields are omitted, so an explicitly set err=false or infocode=0 is still
            // written.
            if (respCdata.err != null) {
                ProtoAdapter.BOOL.encodeWithTag(protoWriter, 1, respCdata.err);
            }
            if (respCdata.infocode != null) {
                ProtoAdapter.INT32.encodeWithTag(protoWriter, 2, respCdata.infocode);
            }
            if (respCdata.info != null) {
                ProtoAdapter.STRING.encodeWithTag(protoWriter, 3, respCdata.info);
            }
            if (respCdata.charge != null) {
                ProtoAdapter.BOOL.encodeWithTag(protoWriter, 4, respCdata.charge);
            }
            if (respCdata.data != null) {
                RespCData.Data.ADAPTER.encodeWithTag(protoWriter, 5, respCdata.data);
            }
            if (respCdata.version != null) {
                ProtoAdapter.STRING.encodeWithTag(protoWriter, 6, respCdata.version);
            }
            // Unknown bytes are written after all known fields, matching the extra size counted in
            // encodedSizeOf.
            protoWriter.writeBytes(respCdata.unknownFields());
        }

        public RespCData decodeFrom(ProtoReader protoReader) throws IOException {
            RespCData.RespCDataBuilder respCdataBuilder = new RespCData.RespCDataBuilder();
            long beginMessageLong = protoReader.beginMessage();
            int nextTagInt;
            while ((nextTagInt = protoReader.nextTag()) != -1) {
                FieldEncoding peekFieldEncodingFE;
                // Setters overwrite, so if a tag appears twice the last value read wins; tag 5
                // decodes a nested Data through its own adapter.
                switch (nextTagInt) {
                    case 1: respCdataBuilder.setErr(ProtoAdapter.BOOL.decode(protoReader)); break;
                    case 2: respCdataBuilder.setInfocode(ProtoAdapter.INT32.decode(protoReader)); break;
                    case 3: respCdataBuilder.setInfo(ProtoAdapter.STRING.decode(protoReader)); break;
                    case 4: respCdataBuilder.setCharge(ProtoAdapter.BOOL.decode(protoReader)); break;
                    case 5: respCdataBuilder.setData(RespCData.Data.ADAPTER.decode(protoReader)); break;
                    case 6: respCdataBuilder.setVersion(ProtoAdapter.STRING.decode(protoReader)); break;
                    default:
                        // Tags this class does not declare are kept, so re-encoding the message
                        // writes them back.
                        peekFieldEncodingFE = protoReader.peekFieldEncoding();
                        respCdataBuilder.addUnknownField(nextTagInt,
                                peekFieldEncodingFE, peekFieldEncodingFE.rawProtoAdapter().decode(protoReader));
                }
            }
            protoReader.endMessage(beginMessageLong);
            return respCdataBuilder.buildRespCData();
        }

        public RespCData redactMessage(RespCData respCdata) {
            RespCData.RespCDataBuilder respCdataBuilder = respCdata.toBuilder();
            // The known fields survive redaction; only the nested Data, which becomes empty, and
            // the unknown fields are stripped.
            if (respCdataBuilder.data != null) {
                respCdataBuilder.data = RespCData.Data.ADAPTER.redact(respCdataBuilder.data);
            }
            respCdataBuilder.clearUnknownFields();
            return respCdataBuilder.buildRespCData();
        }
    }

}
