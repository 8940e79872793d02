package com.autonavi.core.network.inter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.autonavi.core.network.inter.request.GetRequest;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.request.PostRequest;
import com.autonavi.core.network.inter.response.ByteResponse;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.core.network.inter.response.InputStreamResponse;
import com.autonavi.core.network.inter.response.ResponseCallback;
import com.autonavi.core.network.inter.response.ResponseException;
import com.autonavi.core.network.inter.response.StringResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public class NetworkClientTest {
    private HttpServer server;
    private String base;
    private final NetworkClient client = new NetworkClient();
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write("{\"code\":1}".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipped.toByteArray());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        client.initThreadPool(2);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object next() throws InterruptedException {
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no callback", result != null);
        return result;
    }

    private final ResponseCallback failureOnly = new ResponseCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            results.add(response);
        }

        @Override
        public void onFailure(HttpRequest request, ResponseException e) {
            results.add(e);
        }
    };

    @Test
    public void rawCallbackGetsTheTypeItsHandlerReads() throws Exception {
        PostRequest post = new PostRequest();
        post.setUrl(base + "/echo");
        post.a(new byte[] {1, 2, 3});
        client.send(post, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                handleByteResponse((ByteResponse) response);
            }

            public void handleByteResponse(ByteResponse response) {
                results.add(response);
            }

            @Override
            public void onFailure(HttpRequest request, ResponseException e) {
                results.add(e);
            }
        });

        ByteResponse response = (ByteResponse) next();
        assertEquals(200, response.getStatusCode());
        assertArrayEquals(new byte[] {1, 2, 3}, response.getResult());
    }

    @Test
    public void typedCallbackGetsUnzippedText() throws Exception {
        GetRequest get = new GetRequest();
        get.setUrl(base + "/gzip");
        get.addHeader("Accept-Encoding", "gzip");
        client.send(get, new ResponseCallback<StringResponse>() {
            @Override
            public void onSuccess(StringResponse response) {
                results.add(response.getResult());
            }

            @Override
            public void onFailure(HttpRequest request, ResponseException e) {
                results.add(e);
            }
        });

        assertEquals("{\"code\":1}", next());
    }

    @Test
    public void streamResponseIsLeftOpenAndRaw() throws Exception {
        InputStreamResponse response = client.send(getTo("/gzip"), InputStreamResponse.class);

        try (InputStream in = response.getResult()) {
            byte[] head = in.readNBytes(2);
            assertEquals((byte) 0x1f, head[0]);
            assertEquals((byte) 0x8b, head[1]);
        }
    }

    @Test
    public void refusedConnectionGoesToOnFailure() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        GetRequest get = new GetRequest();
        get.setUrl("http://127.0.0.1:" + port + "/");
        client.send(get, failureOnly);

        ResponseException e = (ResponseException) next();
        assertTrue(e.exception instanceof ConnectException);
    }

    private GetRequest getTo(String path) {
        GetRequest get = new GetRequest();
        get.setUrl(base + path);
        return get;
    }
}
