package com.autonavi.loc.network.core.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class CryptoTest {
    private static final byte[] KEY = Crypto.PROJECT_KEY.getBytes(StandardCharsets.UTF_8);

    @Test
    public void roundTripsAnyLength() {
        for (int n = 1; n < 40; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) {
                data[i] = (byte) (i * 37 + n);
            }
            assertArrayEquals(data, Crypto.decrypt(Crypto.encrypt(data, KEY), KEY));
        }
    }

    @Test
    public void wrongKeyFails() {
        byte[] sealed = Crypto.encrypt("lat=39.9,lon=116.4".getBytes(StandardCharsets.UTF_8), KEY);

        assertNull(Crypto.decrypt(sealed, "another-key-0000".getBytes(StandardCharsets.UTF_8)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void responseThatDoesNotDecryptThrows() {
        Crypto.decrypt(new byte[] {1, 2, 3}, null, null, Crypto.PROJECT_KEY);
    }
}
