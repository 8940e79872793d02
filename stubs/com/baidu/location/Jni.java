// Stand-in for the baidu tree's native library (JNI), which can't be had here. It hands out the
// "key|iv" pairs (16 ASCII bytes each, AES-128) that the tree's ciphers read; the keys are the
// project's own, and the local server (localserver.BaiduEndpoints) uses the same ones.
package com.baidu.location;

public class Jni {
    /** Key of the opennlp service envelope (data/AesCrypto). */
    public static String getMonsterKey() {
        return "metoknlp-bd-key1|metoknlp-bd-iv01";
    }

    /** Key of the geocode requests and replies (crypto/AesUtil). */
    public static String getRGCKey() {
        return "metoknlp-rgc-key|metoknlp-rgc-iv0";
    }

    /** Key of crypto/LocationEncryptUtil. */
    public static String getldkaiv() {
        return "metoknlp-ldk-key|metoknlp-ldk-iv0";
    }
}
