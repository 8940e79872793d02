/*
 * Encodes values in the protobuf wire format into an in-memory byte buffer that toByteArray
 * returns. Each field writer first emits a varint tag made from the field number and wire type,
 * then the value: a varint for wire type 0, or a varint length followed by raw bytes for wire type
 * 2. Strings are UTF-8 encoded by encodeUtf8 into a scratch array before being length-prefixed.
 * Nested messages are written into a separate writer first, so that their encoded length is known
 * before their bytes are copied in.
 */
package com.autonavi.protobuf.encoder;

import com.autonavi.protocol.map.ProtoMessage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ProtoWriter2 {
    
    final static Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Accumulates every byte written, in call order; toByteArray returns a copy of its contents.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    
    
    public final void writeTag(int fieldNumber, int wireType){
        writeUInt32NoTag(makeTag(fieldNumber, wireType));
    }
    
    public final void writeInt32(int fieldNumber, int o){
        writeTag(fieldNumber, 0);
        writeInt32NoTag(o);
    }
    
    /**
     * Negative values are sign-extended to 64 bits, so -1 becomes ten bytes rather than the five
     * that writeUInt32NoTag would give for the same bits.
     */
    public void writeInt32NoTag(int n){
        if (n >= 0){
            writeUInt32NoTag(n);
        } else {
            writeUInt64NoTag((long)n);
        }
    }
    
    /**
     * Mask of every bit above the low seven; a nonzero result means another varint byte must
     * follow.
     */
    private final static long idx = ~0x7FL;
    
    /**
     * Emits seven bits per byte, low bits first, setting the high bit on each byte except the
     * last. For example, 300 becomes 0xAC then 0x02. The unsigned shift makes the loop end for
     * negative input, after ten bytes.
     */
    public final void writeUInt64NoTag(long n){
        long m = n;
        while ((idx & m) != 0){                     
          buffer.write((byte)((int)m & 0x7F | 0x80));
          m >>>= 7;
        }
        buffer.write((byte) m);
    }
    
    public final void writeUInt32(int fieldNumber,int o){
        writeTag(fieldNumber, 0);
        writeUInt32NoTag(o);
    }
    
    /**
     * Same varint scheme as writeUInt64NoTag; the unsigned shift treats a negative int as a 32-bit
     * unsigned value, which takes five bytes.
     */
    public final void writeUInt32NoTag(int n){
        while ((n & (~0x7F)) != 0){
          buffer.write((byte)((n & 0x7F) | 0x80));
          n >>>= 7;
        }
        buffer.write((byte) n);
    }
    
    public final void writeBytes(int fieldNumber,byte[] bytes){
        writeTag(fieldNumber, 2);
        writeBytesNoTag(bytes);
    }
    
    public final void writeBytesNoTag(byte[] bytes){
        writeUInt32NoTag(bytes.length);
        writeRawBytes(bytes, 0, bytes.length);
    }
    
    /**
     * Only length bytes starting at offset are written, and that length is used as the prefix.
     */
    public final void writeByteArrayNoTag(byte[] value, int offset, int length){
        writeUInt32NoTag(length);
        writeRawBytes(value, offset, length);
    }

    private final void writeRawBytes(byte[] value, int offset, int length) {
        buffer.write(value, offset, length);
    }
    
    public final void writeInt64(int fieldNumber, long n){
        writeUInt64(fieldNumber, n);
    }
    
    public final void writeUInt64(int fieldNumber, long n){
        writeTag(fieldNumber, 0);
        writeUInt64NoTag(n);
    }
    
    public final void writeString(int fieldNumber, String string){
        writeTag(fieldNumber, 2);
        writeStringNoTag(string);
    }
    
    /**
     * A surrogate pair is two chars that encode to four bytes, so it also fits in the scratch
     * array. An empty string gives a zero length prefix and no further bytes.
     */
    public final void writeStringNoTag(String string){
        // at most three UTF-8 bytes per UTF-16 char
        int len = string.length() * 3;
        byte[] bytes = new byte[len];
        int size = encodeUtf8(string, bytes, 0, len);
        writeByteArrayNoTag(bytes, 0, size);
    }
    
    /**
     * Returns the index one past the last byte written, not a count; the two are equal only when
     * offset is 0.
     */
    int encodeUtf8(CharSequence in, byte[] out, int offset, int length){
        int utf16Length = in.length();
        int j = offset;
        int i = 0;
        int limit = offset + length;
        // Fast path for the leading ASCII characters.
        for(; i < utf16Length && i + j  < limit; i++){
            char c = in.charAt(i);
            if(c >= 0x80){
                break;
            }
            out[j + i] = (byte) c;
        }
        // An all-ASCII input ends here, having written exactly one byte per char.
        if(i == utf16Length){
            return j + i;
        }
        // j now points at the next free output byte, just past the copied ASCII prefix.
        j += i;
        for(;i < utf16Length; i++){
            char c = in.charAt(i);
            if(c < 0x80 && j < limit){
                out[j++] = (byte) c;
            }else if(c < 0x800 && j <= limit -2){        // 11 bits, two UTF-8 bytes
                out[j++] = (byte) ((0xF << 6) | ( c >>> 6));
                out[j++] = (byte) (0x80 | ( 0x3F & c));
            } else if((c < Character.MIN_SURROGATE || Character.MAX_SURROGATE < c) && j <= limit - 3){// 16 bits, three UTF-8 bytes 
                out[j++] = (byte) ( 0xF << 5 | ( 0xF & c >>> 12));
                out[j++] = (byte) (0x80 | ( 0x3F & c >>> 6));
                out[j++] = (byte) (0x80 | ( 0x3F & c ));
            } else if(j <= limit - 4){       // four bytes 
                // A high surrogate must be followed by a char that completes the pair; otherwise
                // the input has no valid encoding and an exception is thrown.
                if( i+1 != in.length()){
                    final char low = in.charAt(++i);
                    if (Character.isSurrogatePair(c, low)) {
                        final int codePoint = Character.toCodePoint(c, low);
                        out[j++] = (byte) ((0xF << 4) | (codePoint >>> 18));
                        out[j++] = (byte) (0x80 | (0x3F & (codePoint >>> 12)));
                        out[j++] = (byte) (0x80 | (0x3F & (codePoint >>> 6)));
                        out[j++] = (byte) (0x80 | (0x3F & codePoint));
                        continue;
                    }
                }
                throw new RuntimeException("utf16Length");
            }else {
                // If we are surrogates and we're not a surrogate pair, always throw a
                // RuntimeException instead of an ArrayIndexOutOfBoundsException.
                if((Character.MIN_SURROGATE <= c && c <= Character.MAX_SURROGATE)
                     && ( i + 1 == in.length() || !Character.isSurrogatePair(c, in.charAt(i+1)))) {
                    throw new RuntimeException("utf16Length");
                }
                throw new ArrayIndexOutOfBoundsException("Failed writing " + c + " at index " + j);
            }
        }
        return j;
    }

    public final void writeMessage(int fieldNumber,ProtoMessage message){
        writeTag(fieldNumber, 2);
        writeMessageNoTag(message);
    }
    
    /**
     * The message writes its fields into a fresh writer, so its encoded size is known and can be
     * written as the length prefix.
     */
    public final void writeMessageNoTag(ProtoMessage message){
        ProtoWriter2 writer = new ProtoWriter2();
        message.writeTo(writer);
        byte[] bytes = writer.buffer.toByteArray();
        writeBytesNoTag(bytes);
    }
    
    public final void writeSInt32(int fieldNumber, int o){
        final int zigZag = zigZagEncode(o);
        writeUInt32(fieldNumber, zigZag);
    }
    
    public byte[] toByteArray(){
        return buffer.toByteArray();
    }
    
    /**
     * The field number occupies the bits above the low three, which hold the wire type; field 1
     * with wire type 2 gives 10.
     */
    static int makeTag(int fieldNumber,int wireType){
        return (fieldNumber << 3) | wireType;
    }
    
    /**
     * Maps signed values to small unsigned ones so that small negatives encode briefly: 0 gives 0,
     * -1 gives 1, 1 gives 2 and -2 gives 3.
     */
    public static int zigZagEncode(int n) {
        // Note:  the right-shift must be arithmetic
        return (n << 1) ^ (n >> 31);
    }
}
