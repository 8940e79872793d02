/*
 * Base class for messages in protobuf wire format. parseFrom drives decoding: it takes tags from a
 * ProtoReader, passes each to the subclass's mergeFrom, and skips any tag mergeFrom does not
 * claim. It stops at the reader's current limit. A nested message is read by calling pushLimit,
 * parsing the inner message, and then calling popLimit with the value pushLimit returned, in that
 * order.
 */
package com.autonavi.protocol.map;

import com.autonavi.protobuf.encoder.ProtoWriter2;

import java.io.IOException;

/**
 * Base of the protobuf-style messages: writers override writeTo, readers override mergeFrom.
 */
public abstract class ProtoMessage {

    public void writeTo(ProtoWriter2 output) {
    }

    /**
     * Reads one field; returns false when the tag is not known here, and parseFrom then skips it.
     */
    public boolean mergeFrom(int tag, ProtoReader input) throws IOException {
        return false;
    }

    /**
     * Reads fields until the current limit or the end of the input.
     */
    public ProtoMessage parseFrom(ProtoReader input) throws IOException {
        int tag;
        // readTag returns 0 at the limit, so a zero value ends the loop there.
        while ((tag = input.readTag()) != 0) {
            if (!mergeFrom(tag, input)) {
                input.skipField(tag);
            }
        }
        return this;
    }

    /**
     * Reads the length of a nested message and limits the input to it; returns the old limit.
     */
    public int pushLimit(ProtoReader input) {
        return input.pushLimit(input.readRawVarint32());
    }

    public void popLimit(ProtoReader input, int oldLimit) {
        // This must get the value pushLimit returned, or later reads run against the wrong bound.
        input.popLimit(oldLimit);
    }
}
