package com.telvevo.table;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Reads little-endian-agnostic positions from a ByteBuffer laid out as a table: tableStart points
 * at an int that leads back to a header of short field offsets.
 */
public class BufferTable {
  private static final ThreadLocal<CharsetDecoder> decoders;
  public static final ThreadLocal<Charset> utf8Charset = new ThreadLocal<Charset>() {
    protected Charset initialValue() {
      return createUtf8Charset();
    }
    private Charset createUtf8Charset() {
      return Charset.forName("UTF-8");
    }
  };
  
  static {
    decoders = new ThreadLocal<CharsetDecoder>() {
      protected CharsetDecoder initialValue() {
        return createDecoder();
      }
      private CharsetDecoder createDecoder() {
        return Charset.forName("UTF-8").newDecoder();
      }
    };
  }
  
  private static final ThreadLocal<CharBuffer> charBuffers = new ThreadLocal<CharBuffer>();

  protected int tableStart;

  protected ByteBuffer buffer;
  
	// Looks up a field's offset in the table's header; 0 when the field is absent.
	protected int fieldOffset(int index) {
		// The int at tableStart is subtracted, so the header lies before the table, e.g.
		// tableStart 100 and stored 20 give header 80.
		int headerIndex = tableStart - buffer.getInt(tableStart);
		// The first short of the header bounds the valid index; an index past it reads as absent
		// (0).
		if (index < buffer.getShort(headerIndex)) {
			short fieldPos = buffer.getShort(headerIndex + index);
			if (fieldPos != 0) {
				return fieldPos;
			}
		}
		return 0;
	}
	
	// Follows a relative offset stored at the given position.
	protected int indirect(int offset) {
		return offset + buffer.getInt(offset);
	}
	
	// Position of the first element of the vector referenced by the field, past its length prefix.
	protected int vectorStart(int index) {
		// Follows the relative int at the field, e.g. 100 + 8 = 108 holding 12 gives 120, elements
		// start at 124.
		int pos = index + tableStart;
		pos += buffer.getInt(pos);	
		return pos + 4;
	}
	
  // Reads the int stored at the position referenced by the field.
  protected int readIndirectInt(int index) {    
    index += tableStart;
    int rel = buffer.getInt(index);
    index += rel;
    int iVal = buffer.getInt(index);
    
    return iVal;
}
}
