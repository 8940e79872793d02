// Stand-in for the closed analytics library's config class (com.xiaomi.onetrack, obfuscated
// names kept). It only holds what the app's OneTrackInit sets; nothing is sent anywhere.
package com.xiaomi.onetrack;

public class a_2 {
    public String appId;
    public String channel;
    public f_2.c mode;
    public boolean internationalOff;

    /** Config builder: a(appId), b(channel), a(mode), a(flag), then a() builds. */
    public static class a {
        private final a_2 config = new a_2();

        public a a(String appId) {
            config.appId = appId;
            return this;
        }

        public a b(String channel) {
            config.channel = channel;
            return this;
        }

        public a a(f_2.c mode) {
            config.mode = mode;
            return this;
        }

        public a a(boolean flag) {
            config.internationalOff = flag;
            return this;
        }

        public a_2 a() {
            return config;
        }
    }
}
