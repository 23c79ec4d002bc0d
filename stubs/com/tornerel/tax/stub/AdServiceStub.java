/*
 * Stand-in for the ad service (not rebuilt): a small HTTP server on 127.0.0.1 at a free port.
 * It records every request it receives (tracking hits and reports), answers with the status
 * it is set to, and is what the example and the tests point the ads' URLs at.
 * A POST to a path under /reward is a reward check, answered from what was posted:
 * {"is_valid": true} when the posted JSON tells of a played video (a "totalDuration" above 0),
 * else {"is_valid": false}.
 */
package com.tornerel.tax.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServiceStub {

    /** One request as the server received it. */
    public static class Hit {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Hit(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " (" + body.length + " bytes)";
        }
    }

    public final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private volatile int status = 200;
    private volatile byte[] responseBody = new byte[0];

    public AdServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            hits.add(new Hit(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), body));
            byte[] answer = responseBody;
            if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().startsWith("/reward")) {
                answer = rewardAnswer(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The full URL of a path on this server, e.g. url("/track/impression"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResponse(String body) {
        this.responseBody = body.getBytes(StandardCharsets.UTF_8);
    }

    /** The hits whose path starts with the given prefix. */
    public List<Hit> hitsTo(String pathPrefix) {
        List<Hit> out = new CopyOnWriteArrayList<>();
        for (Hit hit : hits) {
            if (hit.path.startsWith(pathPrefix)) {
                out.add(hit);
            }
        }
        return out;
    }

    /** Stops after a grace of 1 s, so an answer still in progress is not cut off. */
    public void stop() {
        server.stop(1);
    }

    /** Decides a reward check from the posted report. */
    static String rewardAnswer(String posted) {
        boolean valid;
        try {
            valid = new JSONObject(posted).optLong("totalDuration") > 0;
        } catch (JSONException e) {
            valid = false;
        }
        return "{\"is_valid\": " + valid + "}";
    }
}
