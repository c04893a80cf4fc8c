/*
 * Stand-in for the chat SDK's HTTP login and guest registration server (KapchatHelper.baseUrl), which
 * cannot be had. It answers, on loopback, the two requests the SDK makes with the KapchatLoginResponse
 * JSON: the app user's login (KapchatHelper.login: sk, and uid AES-encrypted under the app's encryption
 * key) and the guest registration form (KapchatRegistrationActivity: sk, name, email, contact, message).
 * It hands out the accounts that tools/xmpp-server.sh creates; a wrong support key gets an error.
 */
package com.solnebex.kapchatsdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KapchatBackendStandIn {
    private final HttpServer server;
    private final String supportKey;
    private final String encryptionKey;
    /** The query strings received, in order. */
    public final List<String> requests = new ArrayList<>();

    public KapchatBackendStandIn(String supportKey, String encryptionKey) throws IOException {
        this.supportKey = supportKey;
        this.encryptionKey = encryptionKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/home/get-reg-supportchat-user.html", exchange -> answer(exchange, false));
        server.createContext("/home/get-nonreg-supportchat-user.html", exchange -> answer(exchange, true));
        server.start();
    }

    /** The base URL to give KapchatHelper.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean guest) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(query);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String json;
        if (!supportKey.equals(params.get("sk"))) {
            json = "{\"status\":\"error\",\"errorcode\":\"Invalid support key\"}";
        } else {
            String name = guest ? params.get("name") : decrypt(params.get("uid"));
            String account = guest ? "kapguest" : "kapuser";
            json = "{\"status\":\"success\",\"sid\":\"support\",\"username\":\"" + account + "\",\"password\":\"" + account
                    + "-pass\",\"name\":\"" + name + "\",\"resourcePrefix\":\"BBInstant\",\"leadid\":1,\"taskid\":"
                    + (guest ? 7 : 0) + ",\"ticketid\":\"" + (guest ? "T-7" : "") + "\",\"bpartner\":\"chat-file-attachments\","
                    + "\"bkey\":\"test-secret\",\"baccess\":\"test-access\"}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String decrypt(String uid) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptionKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(uid)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
