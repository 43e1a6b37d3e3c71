/*
 * Test helper that serves JSON documents over HTTP on the loopback interface, at a port the system
 * picks. A document's key is the request path without its leading slash, and any other path gets a
 * 404. The constructor starts the server and points the channels URL system property at it, and
 * close stops the server and puts the earlier value back. After hold, each request waits on a
 * latch until release, so a test can check the app before the feed answers.
 */
package com.android.sportflare;

import static com.android.sportflare.constants.SFConstants.CHANNELS_URL_PROPERTY;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Serves the given feed documents from 127.0.0.1 on a free port, and points the app at it. */
public final class Feed implements AutoCloseable {
    private final HttpServer server;
    /**
     * A field initializer, so it runs before the constructor body overwrites the property; close
     * restores this value.
     */
    private final String previousUrl = System.getProperty(CHANNELS_URL_PROPERTY);
    /**
     * With a count of zero, await returns at once until hold swaps in a latch of one. It is
     * volatile so the server's handler threads see that swap.
     */
    private volatile CountDownLatch held = new CountDownLatch(0);

    public Feed(Map<String, String> documents) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Timed wait: a test that never calls release still gets its answer after 5
                // seconds.
                held.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The path /channels_v1.json looks up the key channels_v1.json.
            String document = documents.get(exchange.getRequestURI().getPath().substring(1));
            if (document == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = document.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Port 0 asked the system for a free port, and getAddress() reports the one it bound.
        System.setProperty(CHANNELS_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Builds the feed JSON: for example ("1.0", "2", "[]") gives {"appLatestVersion": "1.0",
     * "channelsLatestVersion": "2", "channels": []}. channels is inserted raw, so it must already
     * be a JSON array.
     */
    public static String document(String appLatestVersion, String channelsLatestVersion, String channels) {
        return "{\"appLatestVersion\": \"" + appLatestVersion + "\", \"channelsLatestVersion\": \""
                + channelsLatestVersion + "\", \"channels\": " + channels + "}";
    }

    /** Holds each answer until release(), or for 5 s at most. */
    public Feed hold() {
        held = new CountDownLatch(1);
        return this;
    }

    public void release() {
        held.countDown();
    }

    @Override
    public void close() {
        server.stop(0);
        System.setProperty(CHANNELS_URL_PROPERTY, previousUrl);
    }
}
