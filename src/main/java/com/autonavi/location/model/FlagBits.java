/*
 * Packs six terminal flag booleans, bits 7 down to 2, into one byte shown as two lowercase hex
 * digits.
 */
package com.autonavi.location.model;

/**
 * 终端标志的Bit
 */
public class FlagBits {
    private boolean bit7 = true; // 默认为1
    private boolean bit6 = true; // 默认为1
    private boolean bit5 = true; // 默认为1
    private boolean bit4 = true; // 默认为1
    private boolean bit3 = true; // 默认为1
    private boolean bit2 = false; // 默认为0
    
    @Override
    public String toString() {
        // With the defaults (bits 7 to 3 set, bit 2 clear), value is 0x80|0x40|0x20|0x10|0x08 =
        // 0xF8 and the text is f8.
        int value = 0;
        value = value | (this.bit7 ? 0x80 : 0);
        value = value | (this.bit6 ? 0x40 : 0);
        value = value | (this.bit5 ? 0x20 : 0);
        value = value | (this.bit4 ? 0x10 : 0);
        value = value | (this.bit3 ? 0x08 : 0);
        value = value | (this.bit2 ? 0x04 : 0);
        String hex = Integer.toHexString(value);
        // Pads a single digit, e.g. value 8 becomes 08, so the output always has two characters.
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }
}
