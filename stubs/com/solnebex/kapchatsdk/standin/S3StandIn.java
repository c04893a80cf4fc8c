/*
 * Stand-in for Amazon S3, which cannot be had: a small working object store on loopback for the chat
 * SDK's attachments. KapchatUploadService puts objects to it (path-style PUT /bucket/key, plain or
 * aws-chunked body, answered with the MD5 ETag the AWS client checks; PUT ?acl is accepted), and it
 * serves them back on GET /bucket/key, the public URL Kapchatdownloadservice fetches.
 */
package com.solnebex.kapchatsdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class S3StandIn {
    private final HttpServer server;
    /** Stored objects by "bucket/key", and their content types. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    public S3StandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint to give KapchatHelper.s3Endpoint. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] answer = new byte[0];
        int status = 200;
        if (exchange.getRequestMethod().equals("PUT") && query != null && query.contains("acl")) {
            status = objects.containsKey(path) ? 200 : 404;
        } else if (exchange.getRequestMethod().equals("PUT")) {
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            byte[] data = sha != null && sha.startsWith("STREAMING-") ? unchunk(body) : body;
            objects.put(path, data);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            types.put(path, type != null ? type : "application/octet-stream");
            exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
        } else if (exchange.getRequestMethod().equals("GET") && objects.containsKey(path)) {
            answer = objects.get(path);
            exchange.getResponseHeaders().set("Content-Type", types.getOrDefault(path, "application/octet-stream"));
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Decodes an aws-chunked body: "hex-size;chunk-signature=..\r\n" data "\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
