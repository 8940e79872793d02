/*
 * Starts at most one LocalServer on a free port, on the first call, and hands the same one back
 * afterwards. The synchronized start means two callers at once cannot start two servers.
 */
package localserver;

import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The tests' local server: one per Robolectric sandbox, since the code keeps the base URL in
 * static fields once read. Each call points the server URL setting at it again.
 */
public final class TestServer {
    private static LocalServer server;

    private TestServer() {
    }

    public static synchronized LocalServer start() throws Exception {
        if (server == null) {
            server = LocalServer.start(0);
        }
        // Set on every call, not just the first, so each test's properties point at the server.
        ShadowSystemProperties.override("persist.sys.metoknlp.server_url", server.getBaseUrl());
        ShadowSystemProperties.override("persist.sys.metoknlp.https_url", TencentEndpoints.httpsBaseUrl(server));
        return server;
    }
}
