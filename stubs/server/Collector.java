/*
 * Collector.java - the analytics collector stand-in (package server), served on the backend
 * stand-in's address: it takes the Snowplow tracker's POSTs to /com.snowplowanalytics.snowplow/tp2
 * (a payload_data JSON whose "data" array holds one object of tracker fields per event) and keeps
 * the events it is sent, in the order they arrive.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Collector {

    static final String PATH = "/com.snowplowanalytics.snowplow/tp2";

    private final List<JsonObject> events = new ArrayList<>();

    void receive(HttpExchange exchange) throws IOException {
        int code = 200;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (events) {
                for (JsonElement event : body.getAsJsonArray("data")) events.add(event.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            code = 400;
        }
        System.out.println("[BackendServer] " + exchange.getRequestMethod() + " " + PATH + " -> " + code);
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    /** The events received so far, each an object of the tracker's fields (e, ue_pr, eid, ...). */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
