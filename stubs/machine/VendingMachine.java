/*
 * VendingMachine.java - a stand-in for the vending machine (package machine), a device no test can
 * have: a plain loopback server (java.net.ServerSocket, a hand-written HTTP and WebSocket exchange)
 * that speaks what the app sends to a machine and answers with the text the app's reply parsers read.
 * Started with VendingMachine.start(cloudBaseUrl) on 127.0.0.1 at a free port (host(), port()). Both
 * the cloud's machine socket (the settings' websocket ip/port) and the machine's own address (its
 * offline ip/port) may point here. It serves
 *   GET kwik24/v2/checkOffline           the local probe: {"offline":true}, or {"offline":false} in sudo mode;
 *   GET kwik24/v2/machine/<id>/trays?..  the machine's trays, as the cloud (cloudBaseUrl) lists them for the caller;
 *   WebSocket kwiksocket/socket/<user>   text commands, answered by handle(..):
 *     "<id>:connectnew"                  -> "free" ("busy" when busy, "machine not available" when unavailable);
 *     "cloud:time"                       -> "cloud:<millis>";
 *     "<id>:<lockcode>:<tray>:open:<ts>[:<n>]" -> "dooropened", then the vend: the order ack
 *                                           {"id":"order":"<order id>",...} when the vend books one,
 *                                           "closed" and the invoice "invoice:<tray>:1"
 *                                           ("busy" or "machine not available" instead when so; nothing, and
 *                                           the door stays shut, unless the lock code is the tray's);
 *     "<id>:disconnect"                  -> nothing.
 * Over BLE (the test carries the bytes) a written "<user>:<tray>:<command id>" gets the notifications
 * "<command id>:rcvd", "<command id>:dooropened", "<command id>:closed" (the door's tray row is
 * not a slot, so no vend is booked). onVend(..) sets what books a socket vend (e.g. the backend stand-in's recordVend),
 * onLockCode(..) where the trays' lock codes come from (e.g. the backend stand-in's lockCode); commands() lists what
 * the machine was sent.
 */
package machine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class VendingMachine {

    private final ServerSocket server;
    private final String cloudBaseUrl;
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private volatile boolean sudo, busy, unavailable;
    private volatile BiFunction<String, Integer, String> vend = (tray, quantity) -> null;
    private volatile Function<String, String> lockCode = tray -> null;

    private VendingMachine(String cloudBaseUrl) throws IOException {
        this.cloudBaseUrl = cloudBaseUrl;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "VendingMachine");
        accept.setDaemon(true);
        accept.start();
    }

    public static VendingMachine start(String cloudBaseUrl) throws IOException {
        return new VendingMachine(cloudBaseUrl);
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Sudo mode: the local probe answers false, so the app connects in sudo mode. */
    public void setSudo(boolean sudo) {
        this.sudo = sudo;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /** What books a vend of (tray, quantity); it returns the order id, or null for none. */
    public void onVend(BiFunction<String, Integer, String> vend) {
        this.vend = vend;
    }

    /** Where a tray's lock code comes from: the cloud's trays; it returns null for no such tray. */
    public void onLockCode(Function<String, String> lockCode) {
        this.lockCode = lockCode;
    }

    public List<String> commands() {
        return commands;
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The replies to one command, in the order the machine sends them. */
    public List<String> handle(String command) {
        commands.add(command);
        System.out.println("[VendingMachine] <- " + command);
        List<String> out = new ArrayList<>();
        String[] fields = command.split(":");
        String refusal = unavailable ? "machine not available" : busy ? "busy" : null;
        if (command.equals("cloud:time")) {
            out.add("cloud:" + System.currentTimeMillis());
        } else if (command.endsWith(":connectnew")) {
            out.add(refusal != null ? refusal : "free");
        } else if (fields.length >= 5 && fields[3].equals("open")) {
            if (refusal != null) {
                out.add(refusal);
                return out;
            }
            if (!fields[1].equals(lockCode.apply(fields[2]))) return out;
            out.add("dooropened");
            String orderId = vend.apply(fields[2], 1);
            if (orderId != null) out.add("{\"id\":\"order\":\"" + orderId + "\",\"tray\":\"" + fields[2] + "\"}");
            out.add("closed");
            out.add("invoice:" + fields[2] + ":1");
        } else if (fields.length == 3) {
            out.add(fields[2] + ":rcvd");
            out.add(fields[2] + ":dooropened");
            out.add(fields[2] + ":closed");
        }
        System.out.println("[VendingMachine] -> " + out);
        return out;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "VendingMachine-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String path = request.length > 1 ? request[1] : "/";
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                webSocket(in, out, headers.get("sec-websocket-key"));
            } else if (path.startsWith("/kwik24/v2/checkOffline")) {
                respond(out, 200, "{\"offline\":" + !sudo + "}");
            } else if (path.startsWith("/kwik24/v2/machine/")) {
                HttpURLConnection c = (HttpURLConnection) new URL(cloudBaseUrl + path.substring(1)).openConnection();
                if (headers.containsKey("authorization")) c.setRequestProperty("Authorization", headers.get("authorization"));
                int code = c.getResponseCode();
                try (InputStream body = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    respond(out, code, new String(body.readAllBytes(), StandardCharsets.UTF_8));
                }
            } else {
                respond(out, 404, "{\"error\":\"no such endpoint\"}");
            }
        } catch (Exception e) {
            // the app closed the connection
        }
    }

    private void webSocket(InputStream in, OutputStream out, String key) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        while (true) {
            int b0 = in.read(), b1 = in.read();
            if (b0 < 0 || b1 < 0) return;
            long length = b1 & 0x7f;
            if (length == 126) length = (in.read() << 8) | in.read();
            else if (length == 127) length = new java.io.DataInputStream(in).readLong();
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
            byte[] payload = in.readNBytes((int) length);
            for (int i = 0; mask != null && i < payload.length; i++) payload[i] ^= mask[i % 4];
            int opcode = b0 & 0x0f;
            if (opcode == 8) {
                frame(out, 8, payload);
                return;
            } else if (opcode == 9) {
                frame(out, 10, payload);
            } else if (opcode == 1) {
                for (String reply : handle(new String(payload, StandardCharsets.UTF_8))) {
                    frame(out, 1, reply.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static synchronized void frame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | opcode);
        if (payload.length < 126) {
            f.write(payload.length);
        } else {
            f.write(126);
            f.write(payload.length >> 8);
            f.write(payload.length & 0xff);
        }
        f.write(payload);
        out.write(f.toByteArray());
        out.flush();
    }

    private static void respond(OutputStream out, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + code + " X\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
