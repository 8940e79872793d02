package com.xiaomi.location.common.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CoderTest {

    @Test
    public void textRoundTripsAndWrongKeyFails() {
        String text = "{\"wifi\":[\"00:11:22:33:44:55\"]}";
        String sealed = Coder.encryptWithDefaultKey(text);
        assertNotEquals(text, sealed);
        assertEquals(text, Coder.decryptWithDefaultKey(sealed));
        assertNotEquals(text, Coder.decryptWithKey("another key", sealed));
        // The offline cache uses the cipher text as a map key, so it must not vary.
        assertEquals(Coder.encryptWithKey("k", "ab:cd"), Coder.encryptWithKey("k", "ab:cd"));
    }

    @Test
    public void aesRoundTripsAndWrongKeyFails() {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] data = "location cache".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = Coder.aesEncrypt(key, "AES/ECB/PKCS5Padding", data);
        assertArrayEquals(data, Coder.aesDecrypt(key, "AES", sealed));
        byte[] other = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        assertFalse(Arrays.equals(data, Coder.aesDecrypt(other, "AES", sealed)));
    }

    @Test
    public void tokenSignsPathAndData() throws Exception {
        String token = Coder.getToken("miui123", "app 1", "/api/v3/locdata", "body");
        URL url = new URL("http://127.0.0.1:8080/api/v3/locdata" + token);
        assertTrue(url.getQuery().startsWith("appid=app+1&sign="));
        assertNotEquals(token, Coder.getToken("miui123", "app 1", "/api/v3/locdata", "bodY"));
        assertNotEquals(token, Coder.getToken("other", "app 1", "/api/v3/locdata", "body"));
    }
}
