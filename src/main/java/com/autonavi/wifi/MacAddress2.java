/*
 * Stores a six-byte MAC address and converts between those bytes and the colon-separated hex text
 * form. parse fills the bytes from text and clears the cached string. toString builds the
 * lower-case text once and then returns the cached copy until the next parse.
 */
package com.autonavi.wifi;

import java.util.Arrays;

/**
 * Mac地址
 */
public class MacAddress2 {
    
    /**
     * Always six bytes; parse writes into this array in place instead of replacing it.
     */
    private byte bytes[];
    
    private String hexString;
    
    public MacAddress2() {
        this.bytes = new byte[6];
        this.hexString = null;
    }
    
    public MacAddress2(String macString) {
        this.bytes = new byte[6];
        this.hexString = null;
        parse(macString);
    }
    
    /**
     * 从字符串中转换MAC地址，例如aa:bb:cc:dd:ee:ff
     * 
     * @param macString Mac地址
     */
    public void parse(String macString)
    {
        try
        {
            // The length check and the six-part split together require the aa:bb:cc:dd:ee:ff
            // shape. Any failure inside the try, including a null string or a non-hex part,
            // surfaces as IllegalParamException carrying the input.
            if(macString.length() != 17)
            {
                throw new Exception();
            } else
            {
                String arrayOfString[] = macString.split(":");
                if(arrayOfString.length != 6)
                {
                    throw new Exception();
                }
                for(int i = 0; i < arrayOfString.length; i++)
                {
                    // Parsing in base 16 and then casting keeps the low 8 bits, so "ff" gives 255
                    // and is stored as -1.
                    bytes[i] = (byte)Integer.valueOf(arrayOfString[i], 16).intValue();
                }

                // Clears the cache so the next toString rebuilds the text from the new bytes.
                hexString = null;
            }
        }
        catch(Exception exception)
        {
        	throw new com.autonavi.wifi.exception.IllegalParamException("", macString);
        }
    }
    
    /**
     * 获取二进制数据
     * 
     * @return 二进制数据
     */
    public byte[] getBytes()
    {
        return bytes;
    }

    /**
     * 转换MAC地址为字符串
     * 
     * @return MAC字符串
     */
    public String toString()
    {
        if(hexString != null)
        {
            return hexString;
        }
        char ac[] = new char[17];
        // 分隔符位置保留 ':'，其余位置由下面的十六进制字符覆盖
        Arrays.fill(ac, ':');
        for(int i = 0; i < 6; i++)
        {
            int j = com.autonavi.wifi.util.ByteUtil.toUnsigned(bytes[i]) >> 4;
            int k = com.autonavi.wifi.util.ByteUtil.toUnsigned(bytes[i]) & 0xf;
            char c;
            if(j > 9)
            {
                // 87 + j maps 10..15 to 'a'..'f' and 48 + j maps 0..9 to '0'..'9'; for a value of
                // 0xAB, j = 10 gives 'a' and k = 11 gives 'b'.
                c = (char)(87 + j);
            } else
            {
                c = (char)(48 + j);
            }
            char c1;
            if(k > 9)
            {
                c1 = (char)(87 + k);
            } else
            {
                c1 = (char)(48 + k);
            }
            // Each byte takes three slots, so the digits land at 0-1, 3-4 through 15-16, and the
            // colons at 2, 5, 8, 11 and 14 stay in place.
            int l = i * 2 + i;
            ac[l] = c;
            ac[l + 1] = c1;
        }

        hexString = new String(ac);
        return hexString;
    }

}
