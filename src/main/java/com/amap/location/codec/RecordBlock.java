/*
 * Holds a decoded record, a type byte and a list of fixed-size entries, with value-based equality
 * and hashing over the type and every entry.
 */
package com.amap.location.codec;

import java.util.ArrayList;
import java.util.Objects;

class RecordBlock {

  byte type;
  ArrayList<RecordEntry> entries = new ArrayList<>();

  boolean isValid() {
    // Because byte is signed, a type byte of 0x80 or above reads as negative and counts as invalid
    // here, as does 0.
    return type > 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this != obj) {
      return obj != null && obj instanceof RecordBlock
          && this.type == ((RecordBlock) obj).type
          && Objects.equals(this.entries, ((RecordBlock) obj).entries);
    }
    return true;
  }

  @Override
  public int hashCode() {
    int hash = (int) type;
    if (entries != null) {
      hash = hash * 31 + entries.hashCode();
    }
    return hash;
  }

  @Override
  public String toString() {
    return entries.toString() + "#" + type;
  }

  static class RecordEntry {

    int kind;
    int size;
    long start;
    long end;

    @Override
    public boolean equals(Object obj) {
      if (this != obj) {
        return obj != null && obj instanceof RecordEntry
            && this.kind == ((RecordEntry) obj).kind
            && this.size == ((RecordEntry) obj).size
            && this.start == ((RecordEntry) obj).start
            && this.end == ((RecordEntry) obj).end;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int hash = kind;
      hash = hash * 31 + size;
      // Casting start and end to int keeps only their low 32 bits, so entries that differ only in
      // the high bits share a hash but still compare unequal.
      hash = hash * 31 + (int) start;
      hash = hash * 31 + (int) end;
      return hash;
    }

    @Override
    public String toString() {
      return kind + "," + size + "," + start + "," + end;
    }

  }

}
