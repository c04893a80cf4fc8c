/*
 * BackendServer.java - the app's backend API stand-in (package server): a loopback HTTP server (the
 * JDK's com.sun.net.httpserver) that answers every endpoint the app calls from in-memory state
 * (State) through one Dispatcher. Start it by hand with
 *     java -cp <classes and libraries> server.BackendServer [port]     (default 8080)
 * or from a test with BackendServer.start(port) (0 = a free port), then baseUrl(), lastOtp(phone)
 * and stop(). OTPs are printed to stdout as "[BackendServer] OTP 1234 for <phone> (<purpose>)".
 * Its field collector (Collector) is the analytics collector stand-in, on the same address.
 * Each product's image is a placeholder picture it serves at images/<product id>.png.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import okhttp3.HttpUrl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class BackendServer {

    private final State state = new State();
    private final Dispatcher dispatcher = new Dispatcher(state);
    private final HttpServer http;
    private final ExecutorService workers;
    /** The analytics collector, on this server's address. */
    public final Collector collector = new Collector();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendServer-worker");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::serve);
        http.createContext(Collector.PATH, collector::receive);
        http.createContext("/images/", this::image);
        synchronized (state) {
            // The machines' local (offline) address is this loopback host too; its local endpoints
            // (checkOffline, the machine socket) are not served here.
            for (State.Machine m : state.machines.values()) {
                m.offlineIpAddress = "127.0.0.1";
                m.offlinePort = String.valueOf(port());
                for (State.Tray t : m.trays) t.product.put("image", baseUrl() + "images/" + t.product.get("productid") + ".png");
            }
        }
    }

    /** Starts the server on 127.0.0.1 at the given port; 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL for the app's Retrofit client, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last OTP issued for a phone number (or, for the employer wallet, an e-mail address); null if none. */
    public String lastOtp(String phoneOrEmail) {
        synchronized (state) {
            return state.lastOtps.get(phoneOrEmail);
        }
    }

    /** Expires every bearer token issued so far, so the app's next call gets a 401 and re-authenticates. */
    public void expireTokens() {
        synchronized (state) {
            for (State.Token t : state.tokens.values()) t.expiresAt = 0;
        }
    }

    /**
     * Points the settings' machine socket (websocket ip/port) and every machine's local address
     * (offline ip/port) at a machine stand-in listening at host:port.
     */
    public void setMachineAddress(String host, int port) {
        synchronized (state) {
            state.settings.put("websocketserveripaddress", host);
            state.settings.put("websocketserverport", String.valueOf(port));
            for (State.Machine m : state.machines.values()) {
                m.offlineIpAddress = host;
                m.offlinePort = String.valueOf(port);
            }
        }
    }

    /**
     * A vend reported by the machine side (the server does not speak the machine socket): takes
     * quantity items from the tray and books an order for the user with this phone number, paid from
     * the default wallet only when it already holds enough money, otherwise due. Returns the order id.
     */
    public String recordVend(String phone, String machineId, String trayName, int quantity) {
        synchronized (state) {
            State.User u = state.usersByPhone.get(phone);
            State.Machine m = state.machines.get(machineId);
            if (u == null || m == null) throw new IllegalArgumentException("unknown user or machine");
            return state.recordVend(u, m, trayName, quantity).id;
        }
    }

    /** The lock code of a machine's tray, as the machine's trays list gives it; null when there is no such tray. */
    public String lockCode(String machineId, String trayName) {
        synchronized (state) {
            State.Machine m = state.machines.get(machineId);
            State.Tray t = m == null ? null : State.tray(m, trayName);
            return t == null ? null : t.lockcode;
        }
    }

    /** The order id the user's last feedback named ("" or null when none); null without feedback. */
    public String lastFeedbackOrderId(String phone) {
        synchronized (state) {
            State.User u = state.usersByPhone.get(phone);
            return u == null || u.feedback.isEmpty() ? null : (String) u.feedback.get(u.feedback.size() - 1).get("orderId");
        }
    }

    /**
     * Marks a payment (a top-up order id or a Sodexo transaction id) paid, as its billing side would
     * confirm it; a top-up is then credited once. Package-private: only tests in package server call it.
     */
    boolean markPaid(String paymentId) {
        synchronized (state) {
            State.Payment p = state.payments.get(paymentId);
            if (p == null) return false;
            state.settlePaid(p);
            return true;
        }
    }

    /**
     * Sets what the user's linked wallet of a type holds, as its issuer would load it. Package-private: only
     * tests in package server call it.
     */
    void setLinkBalance(String phone, String type, double balance) {
        synchronized (state) {
            state.usersByPhone.get(phone).links.get(type).balance = balance;
        }
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Dispatcher.Resp resp;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            HttpUrl url = HttpUrl.parse("http://" + host + exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            resp = url == null ? Dispatcher.error(400, "bad request line")
                    : dispatcher.dispatch(new Dispatcher.Req(exchange.getRequestMethod(), url,
                    exchange.getRequestHeaders().getFirst("Authorization"), body));
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Dispatcher.error(500, String.valueOf(e));
        }
        System.out.println("[BackendServer] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + resp.code);
        byte[] bytes = resp.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", resp.contentType);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        exchange.sendResponseHeaders(resp.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A product's placeholder picture: one solid disc, in a colour of its own (from the id's number). */
    private void image(HttpExchange exchange) throws IOException {
        String number = exchange.getRequestURI().getPath().replaceAll("[^0-9]", "");
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor(Integer.parseInt(number) * 0.618f % 1f, 0.75f, 0.85f));
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[BackendServer] listening on " + server.baseUrl());
        new CountDownLatch(1).await();
    }
}
