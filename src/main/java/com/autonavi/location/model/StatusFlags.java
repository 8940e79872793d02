/*
 * Keeps four status flags in bits 0-3 of a short; each is set or cleared on its own, and all are
 * read back as the short or its decimal text.
 */
package com.autonavi.location.model;

/**
 * 状态位
 */
public class StatusFlags {
    private short bits = 0; // Bit0, Bit1, Bit2, Bit3
    
    public void setBit0(boolean value) {
        if (value) {
            this.bits |= 0x0001;
        } else {
            // The mask clears only bit 0, and compound assignment narrows the int result back to
            // short; bits 5 with setBit0(false) becomes 4.
            this.bits &= 0xfffe;
        }
    }
    
    public void setBit1(boolean value) {
        if (value) {
            this.bits |= 0x0002;
        } else {
            this.bits &= 0xfffd;
        }
    }
    
    public void setBit2(boolean value) {
        if (value) {
            this.bits |= 0x0004;
        } else {
            this.bits &= 0xfffb;
        }
    }
    
    public void setBit3(boolean value) {
        if (value) {
            this.bits |= 0x0008;
        } else {
            this.bits &= 0xfff7;
        }
    }
    
    public short getBits() {
        return bits;
    }
    
    @Override
    public String toString() {
        // Decimal, not hex: bits 0 and 3 set give 9.
        return String.valueOf(this.bits);
    }
}
