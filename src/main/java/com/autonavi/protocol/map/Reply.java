/*
 * Decodes a reply message from a ProtoReader. Each class's mergeFrom receives one raw wire tag,
 * reads the matching value and stores it in a public field. Length-delimited sub-messages are
 * decoded by building a fresh nested instance and calling parseFrom on it, with the pushLimit
 * result passed back to popLimit right after. Repeated fields (configs, items) append one element
 * per occurrence, and other fields keep the last value read. Unknown tags go to skipField in every
 * class except DetailItem, which returns false instead.
 */
package com.autonavi.protocol.map;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire layout: code is field 1, message is 2, configs is 3, detail is 4, tag is 5, meta is 6,
 * status is 7 and payload is 15. The default empty list and array stay in place when those fields
 * never arrive.
 */
public class Reply extends ProtoMessage {
    public int code;
    public String message;

    public Status status;
    public List<Config> configs = new ArrayList<>();
    public byte[] payload = new byte[0];
    public Detail detail;
    public Tag tag;
    public Meta meta;

    // Cases are raw wire tags (field number << 3 | wire type).
    @Override
    public boolean mergeFrom(int tag, ProtoReader input) throws IOException {
        // The order of the cases does not follow field numbers and does not affect matching; each
        // case constant is the full tag, so a field arriving with a different wire type falls to
        // default.
        switch (tag) {
            case 8:
                this.code = input.readInt32();
                return true;
            case 18:
                this.message = input.readString();
                return true;
            // 58 = (7 << 3) | 2, a length-delimited field 7.
            case 58:
                // length is declared in this case but is in scope for the whole switch; the later
                // cases assign it before they use it. The same value must reach popLimit after the
                // nested parse.
                int length = pushLimit(input);

                // Each occurrence of field 7 builds a new Status and replaces the previous one, so
                // a repeated field 7 keeps only the last.
                this.status = (Status) new Status().parseFrom(input);

                popLimit(input, length);
                return true;
            case 26:
                // The field is public and initialized, but a caller could have set it to null; the
                // list is recreated before appending.
                if (this.configs == null) {
                    this.configs = new ArrayList<>();
                }

                length = pushLimit(input);
                // A fresh Config starts with interval 1, maxCount 2 and level 3, so any of those
                // missing from this entry keeps its default.
                Config newConfig = (Config) new Config().parseFrom(input);
                this.configs.add(newConfig);
                popLimit(input, length);
                return true;
            // 122 = (15 << 3) | 2. The bytes read replace the default empty payload.
            case 122:
                this.payload = input.readBytes();
                return true;
            case 34:
                length = pushLimit(input);

                this.detail = (Detail) new Detail().parseFrom(input);

                popLimit(input, length);
                return true;
            // The parameter named tag shadows the field, so this.tag is needed to assign the Tag
            // message.
            case 42:
                length = pushLimit(input);

                this.tag = (Tag) new Tag().parseFrom(input);

                popLimit(input, length);
                return true;
            case 50:
                length = pushLimit(input);

                this.meta = (Meta) new Meta().parseFrom(input);

                popLimit(input, length);
                return true;
            default:
                // Unknown tags are consumed through skipField, so reading continues with the next
                // field.
                input.skipField(tag);
                return true;
        }
    }

    /**
     * Status reads tag 8 (field 1, varint) as the boolean enabled and tag 18 (field 2) as the
     * string reason.
     */
    public static class Status extends ProtoMessage {
        public boolean enabled;
        public String reason;

        @Override
        public boolean mergeFrom(int tag, ProtoReader input) {
            switch (tag) {
                case 8:
                    this.enabled = input.readBool();
                    return true;
                case 18:
                    this.reason = input.readString();
                    return true;
                default:
                    input.skipField(tag);
                    return true;
            }
        }
    }

    /**
     * Field initializers give each Config defaults of 1, 2 and 3, and these survive for any of
     * fields 1 to 3 that are absent from the wire.
     */
    public static class Config extends ProtoMessage {
        public long interval = 1;
        public long maxCount = 2;
        public int level = 3;

        @Override
        public boolean mergeFrom(int tag, ProtoReader input) {
            switch (tag) {
                case 8:
                    // interval and maxCount are longs, but they are read with readInt32 and
                    // widened, so they only hold values that fit in 32 bits.
                    this.interval = input.readInt32();
                    return true;
                case 16:
                    this.maxCount = input.readInt32();
                    return true;
                case 24:
                    this.level = input.readInt32();
                    return true;
                default:
                    input.skipField(tag);
                    return true;
            }
        }

    }

    /**
     * Tag reads tag 10 (field 1) into name and tag 18 (field 2) into value, both as strings.
     */
    public static class Tag extends ProtoMessage {
        public String name;
        public String value;

        @Override
        public boolean mergeFrom(int tag, ProtoReader input) {
            switch (tag) {
                case 10:
                    this.name = input.readString();
                    return true;
                case 18:
                    this.value = input.readString();
                    return true;
                default:
                    input.skipField(tag);
                    return true;
            }
        }
    }

    /**
     * Meta maps fields 1 to 4 (tags 8 to 32) to ints, field 5 (tag 42) to owner, field 6 to mode,
     * field 7 to the long lastSeen, and field 12 (tag 98 = (12 << 3) | 2) to signature.
     */
    public static class Meta extends ProtoMessage {
        public int id;
        public int revision;
        public int created;
        public int modified;
        public String owner;
        public int mode;
        public long lastSeen;
        public byte[] signature;

        @Override
        public boolean mergeFrom(int tag, ProtoReader input) {
            switch (tag) {
                case 8:
                    this.id = input.readInt32();
                    return true;
                case 16:
                    this.revision = input.readInt32();
                    return true;
                case 24:
                    this.created = input.readInt32();
                    return true;
                case 32:
                    this.modified = input.readInt32();
                    return true;
                case 42:
                    this.owner = input.readString();
                    return true;
                case 48:
                    // mode is read with readUInt32 into a signed int.
                    this.mode = input.readUInt32();
                    return true;
                case 56:
                    this.lastSeen = input.readInt64();
                    return true;
                case 98:
                    this.signature = input.readBytes();
                    return true;
                default:
                    input.skipField(tag);
                    return true;
            }
        }
    }

    /**
     * Detail maps tags 10 to 114 to fields 1 to 14. Every field is a string except field 10, which
     * holds repeated DetailItem sub-messages.
     */
    public static class Detail extends ProtoMessage {
        public String id;
        public String title;
        public String summary;
        public String author;
        public String source;
        public String url;
        public String icon;
        public String color;
        public String category;

        public List<DetailItem> items = new ArrayList<>();
        public String keywords;
        public String locale;
        public String zone;
        public String note;

        @Override
        public boolean mergeFrom(int tag, ProtoReader input) throws IOException {
            switch (tag) {
                case 10:
                    this.id = input.readString();
                    return true;
                case 18:
                    this.title = input.readString();
                    return true;
                case 26:
                    this.summary = input.readString();
                    return true;
                case 34:
                    this.author = input.readString();
                    return true;
                case 42:
                    this.source = input.readString();
                    return true;
                case 50:
                    this.url = input.readString();
                    return true;
                case 58:
                    this.icon = input.readString();
                    return true;
                case 66:
                    this.color = input.readString();
                    return true;
                case 74:
                    this.category = input.readString();
                    return true;
                case 82:
                    if (this.items == null) {
                        this.items = new ArrayList<>();
                    }

                    // Each field-10 occurrence appends one DetailItem, and pushLimit and popLimit
                    // stay paired around its parse just as they do in Reply.
                    int length = pushLimit(input);
                    DetailItem newDetailItem = (DetailItem) new DetailItem().parseFrom(input);
                    items.add(newDetailItem);
                    popLimit(input, length);
                    return true;
                case 90:
                    this.keywords = input.readString();
                    return true;
                case 98:
                    this.locale = input.readString();
                    return true;
                case 106:
                    this.zone = input.readString();
                    return true;
                case 114:
                    this.note = input.readString();
                    return true;
                default:
                    input.skipField(tag);
                    return true;
            }
        }

        /**
         * DetailItem stores fields 1 to 3 and 7 to 10 as strings, fields 4 to 6 as ints, and field
         * 15 (tag 122) as bytes.
         */
        public static class DetailItem extends ProtoMessage {
            public String key;
            public String label;
            public String value;
            public int kind;
            public int rank;
            public int width;
            public String hint;
            public String icon;
            public String hintText;
            public String link;
            public byte[] data;

            @Override
            public boolean mergeFrom(int tag, ProtoReader input) {
                switch (tag) {
                    case 10:
                        this.key = input.readString();
                        return true;
                    case 18:
                        this.label = input.readString();
                        return true;
                    case 26:
                        this.value = input.readString();
                        return true;
                    case 32:
                        this.kind = input.readInt32();
                        return true;
                    case 40:
                        this.rank = input.readInt32();
                        return true;
                    case 48:
                        this.width = input.readInt32();
                        return true;
                    case 58:
                        this.hint = input.readString();
                        return true;
                    case 66:
                        this.icon = input.readString();
                        return true;
                    case 74:
                        this.hintText = input.readString();
                        return true;
                    case 82:
                        this.link = input.readString();
                        return true;
                    case 122:
                        this.data = input.readBytes();
                        return true;
                    default:
                        // Unlike the other readers, an unrecognized tag here is not passed to
                        // skipField; false is returned, and handling is left to whoever called
                        // mergeFrom.
                        return false;
                }
            }
        }
    }
}
