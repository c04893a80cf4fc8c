/*
 * State.java - the in-memory state of the backend stand-in (package server): users, bearer tokens,
 * OTPs, locations with machines and trays, offers, employers, wallet links, payments (top-ups and
 * debits), orders and feedback. It is seeded once at start and then changed only by the calls the
 * app makes and by the test API in BackendServer. Callers hold the lock (synchronized on this).
 */
package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    static final SecureRandom RANDOM = new SecureRandom();
    static final long OTP_TTL_MILLIS = 10 * 60 * 1000L;

    /** Every payment type key the app knows (PaymentType.getKey), in the app's order. */
    static final List<String> TYPES = Arrays.asList(
            "kwik24credit", "paytm", "zetasodexo", "simpl", "lazypay", "employerwallet", "zeta");
    /** The types listed without showNewPayment=true. */
    static final List<String> OLD_TYPES = Arrays.asList("kwik24credit", "paytm", "zetasodexo");
    /** Types the app checks for eligibility first (handlers that are a BalanceSource). */
    static final List<String> ECR_TYPES = Arrays.asList("lazypay", "simpl");

    final String appToken = System.getProperty("bbi.server.appToken", "LONG_LIVE_TOKEN_PLACEHOLDER");
    final long tokenTtlMillis = Long.getLong("bbi.server.tokenTtlSeconds", 3600L) * 1000L;
    final String merchantId = "BBI" + hex(4).toUpperCase();
    final String checksumKey = hex(16);

    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final Map<String, User> usersByClientId = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Otp> loginOtps = new HashMap<>();
    final Map<String, String> lastOtps = new HashMap<>();
    final Map<String, Location> locations = new LinkedHashMap<>();
    final Map<String, Machine> machines = new LinkedHashMap<>();
    final List<Map<String, Object>> paymentOffers = new ArrayList<>();
    final List<Map<String, Object>> rechargeOffers = new ArrayList<>();
    final Map<String, String> employers = new LinkedHashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<String, Double> minBalance = new HashMap<>();
    String minAppVersion = "0";
    private int seq = 1000;

    static final class User {
        String clientId, clientSecret, phone, firstName, name, email, referralCode;
        boolean walletEnabled;
        double credit;
        String defaultPayment = "kwik24credit";
        final Map<String, Link> links = new LinkedHashMap<>();
        final Map<String, Otp> linkOtps = new HashMap<>();
        final List<Order> orders = new ArrayList<>();
        final List<Map<String, Object>> feedback = new ArrayList<>();
    }

    static final class Token {
        String value, clientId;
        long expiresAt;
    }

    static final class Otp {
        String code, destination, ref, account;
        long issuedAt;
    }

    static final class Link {
        String type, account, externalId;
        double balance;
    }

    /** A top-up (kwik24credit, paytm) or a debit (zetasodexo); money moves only when it is paid. */
    static final class Payment {
        String id, type, clientId, status = "pending", txnId;
        double amount;
        long createdAt = System.currentTimeMillis(), settledAt;
    }

    static final class Order {
        String id, date, machineId, locationId, paymentMode, status, type;
        double amount, mrpTotal, priorDue, paidFromWallet;
        final List<Map<String, Object>> items = new ArrayList<>();
        long time;
    }

    static final class Location {
        String id, name, segment;
        transient double lat, lon;
        transient List<String> paymentTypes;
        transient int[] activationAmounts;
        transient List<Machine> machines = new ArrayList<>();
    }

    /** Serialized as the app's MachineEntity; trays stay on the server. */
    static final class Machine {
        String id, name, location_id, beacon_id, beacon_major, beacon_minor, state, wifissid,
                nearableidentifier, type, payment_type, container, wifirssi, capacity, threshold,
                wifiName, wifiPassword, wifiSecurityType, offlineIpAddress, offlinePort, offlineEnabled,
                protocol, machineVersion, warmerStatus, localwsEnabled, displayName, bleMacAddress;
        transient List<Tray> trays = new ArrayList<>();
    }

    static final class Tray {
        String name, lockcode, containerStatus = "ACTIVE";
        int quantity;
        Map<String, Object> product;
    }

    State() {
        settings.put("picklist.tolerance", "10");
        settings.put("socketacktimeoutinseconds", "10");
        settings.put("help.kapchat.enabled", "false");
        settings.put("maxallowedpricediffbetweentrays", "0");
        settings.put("priceparitycheck.feature", "false");
        settings.put("mqtt.client.qos", "1");
        settings.put("va.upgrade.check.enabled", "false");
        settings.put("avail.paytm.offers", "true");
        settings.put("help.phone.no", "+910000000000");
        settings.put("referralcredit", "0");
        settings.put("referral.min.txn.for.credit", "1");
        settings.put("signupcreditamount", "0");
        settings.put("picklist.feature", "false");
        settings.put("offline.connect.retry", "3");
        settings.put("offline.enabled", "false");
        settings.put("machine.wifi.freewifi", "Kiosk_Free_Wifi");

        for (String type : TYPES) minBalance.put(type, 1.0);
        minBalance.put("kwik24credit", 10.0);

        Location l1 = location("L1", "Tech Park Tower A, Lobby", "corporate", 12.9716, 77.5946, TYPES, 20, 10);
        Location l2 = location("L2", "City Hospital, Ground Floor", "hospital", 12.9352, 77.6245,
                Arrays.asList("kwik24credit", "paytm", "simpl", "lazypay", "zeta"), 15);
        Location l3 = location("L3", "Metro Station Concourse", "transit", 13.0358, 77.5970,
                Arrays.asList("kwik24credit", "paytm"));
        Machine m101 = machine(l1, "M101", "Lobby Cold", "cold", "Active");
        tray(m101, "A1", 6, product("P01", "Cold Coffee", "Beverages", 40, 50, "veg", "200", "ml"));
        tray(m101, "A2", 4, product("P02", "Fresh Orange Juice", "Beverages", 55, 55, "veg", "250", "ml"));
        tray(m101, "B1", 5, product("P03", "Chicken Sandwich", "Snacks", 90, 100, "non-veg", "180", "g"));
        tray(m101, "B2", 0, product("P04", "Fruit Bowl", "Salads", 70, 70, "veg", "220", "g"));
        Machine m102 = machine(l1, "M102", "Lobby Warm", "warm", "Active");
        tray(m102, "A1", 8, product("P05", "Veg Biryani", "Meals", 120, 140, "veg", "350", "g"));
        tray(m102, "A2", 3, product("P06", "Paneer Wrap", "Snacks", 85, 85, "veg", "200", "g"));
        Machine m201 = machine(l2, "M201", "Hospital Ambient", "ambient", "Active");
        tray(m201, "A1", 10, product("P07", "Roasted Almonds", "Snacks", 60, 75, "veg", "50", "g"));
        tray(m201, "B1", 7, product("P08", "Mineral Water", "Beverages", 20, 20, "veg", "500", "ml"));
        Machine m301 = machine(l3, "M301", "Concourse Hybrid", "hybrid", "Inactive");
        tray(m301, "A1", 2, product("P09", "Masala Chips", "Snacks", 25, 30, "veg", "60", "g"));

        paymentOffers.add(Dispatcher.obj("mainText", "10% cashback with Paytm", "subText", "Up to Rs 25 on your first order",
                "termsAndCondition", "Once per user.", "stepsToUse", "Link Paytm and set it as default.", "paymentType", "paytm"));
        paymentOffers.add(Dispatcher.obj("mainText", "Pay later with LazyPay", "subText", "Settle your bill every 15 days",
                "termsAndCondition", "Subject to eligibility.", "stepsToUse", "Link LazyPay with your phone number.", "paymentType", "lazypay"));
        paymentOffers.add(Dispatcher.obj("mainText", "Use your Sodexo meal card", "subText", "Pay with your TPIN",
                "termsAndCondition", "Card must be active.", "stepsToUse", "Link Sodexo and pay at checkout.", "paymentType", "zetasodexo"));
        rechargeOffers.add(Dispatcher.obj("condition", "amount >= 500", "value_type", "percent", "value", "5",
                "mainText", "5% extra on a recharge of Rs 500 or more"));

        employers.put("EMP01", "example.com");
        employers.put("EMP02", "example.org");
    }

    private Location location(String id, String name, String segment, double lat, double lon,
                              List<String> paymentTypes, int... activationAmounts) {
        Location l = new Location();
        l.id = id;
        l.name = name;
        l.segment = segment;
        l.lat = lat;
        l.lon = lon;
        l.paymentTypes = paymentTypes;
        l.activationAmounts = activationAmounts;
        locations.put(id, l);
        return l;
    }

    private Machine machine(Location l, String id, String name, String type, String state) {
        Machine m = new Machine();
        m.id = id;
        m.name = name;
        m.displayName = name;
        m.location_id = l.id;
        m.state = state;
        m.type = type;
        m.payment_type = "All";
        m.container = "1";
        m.capacity = "40";
        m.threshold = "5";
        m.wifissid = "BBI_" + id;
        m.wifiName = "BBI_" + id;
        m.wifiPassword = hex(6);
        m.wifiSecurityType = "WPA";
        m.offlineEnabled = "false";
        m.localwsEnabled = "false";
        m.protocol = "ws";
        m.machineVersion = "2";
        m.warmerStatus = "warm".equals(type) ? "on" : "off";
        m.bleMacAddress = String.format("02:00:00:00:%02X:%02X", id.hashCode() & 0xff, (id.hashCode() >> 8) & 0xff);
        l.machines.add(m);
        machines.put(id, m);
        return m;
    }

    private static void tray(Machine m, String name, int quantity, Map<String, Object> product) {
        Tray t = new Tray();
        t.name = name;
        t.lockcode = String.valueOf(1000 + RANDOM.nextInt(9000));
        t.quantity = quantity;
        t.product = product;
        m.trays.add(t);
    }

    private static Map<String, Object> product(String id, String name, String category, int price, int mrp,
                                               String dietaryType, String weight, String measurement) {
        return Dispatcher.obj("productid", id, "name", name, "description", name, "category", category,
                "price", String.valueOf(price), "masterPrice", String.valueOf(mrp),
                "discountPercentage", Math.round((mrp - price) * 100.0 / mrp),
                "weight", weight, "measurement", measurement, "dietaryType", dietaryType,
                "temperatureType", "ambient", "productSource", "central", "isWeightInconsistent", false);
    }

    // ---- ids, tokens and OTPs ----

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    Token issueToken(User user) {
        Token t = new Token();
        t.value = hex(24);
        t.clientId = user.clientId;
        t.expiresAt = System.currentTimeMillis() + tokenTtlMillis;
        tokens.put(t.value, t);
        return t;
    }

    /** The user a bearer token belongs to, or null when the token is missing, unknown or expired. */
    User userForToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null) return null;
        if (t.expiresAt <= System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        return usersByClientId.get(t.clientId);
    }

    /** Issues a 4-digit OTP to a phone number or e-mail address and prints it for a person or test. */
    Otp issueOtp(String destination, String purpose) {
        Otp o = new Otp();
        o.code = String.format("%04d", RANDOM.nextInt(10000));
        o.destination = destination;
        o.ref = hex(8);
        o.issuedAt = System.currentTimeMillis();
        return issueOtpAgain(o, purpose);
    }

    /** Sends an OTP that is still pending once more (a resend): same code, same expiry. */
    Otp issueOtpAgain(Otp o, String purpose) {
        lastOtps.put(o.destination, o.code);
        System.out.println("[BackendServer] OTP " + o.code + " for " + o.destination + " (" + purpose + ")");
        System.out.flush();
        return o;
    }

    static boolean otpMatches(Otp o, String code) {
        return o != null && code != null && o.code.equals(code.trim())
                && System.currentTimeMillis() - o.issuedAt < OTP_TTL_MILLIS;
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("[0-9]{10}");
    }

    // ---- money ----

    double amountDue(User u) {
        double due = 0;
        for (Order o : u.orders) if ("due".equals(o.type)) due += o.amount;
        return due;
    }

    /** What the user can spend with a type now: the credit wallet when enabled, else a linked wallet. */
    double spendable(User u, String type) {
        if ("kwik24credit".equals(type)) return u.walletEnabled ? u.credit : 0;
        Link l = u.links.get(type);
        return l == null ? 0 : l.balance;
    }

    /** Marks a payment paid; a paid top-up is credited once, to the wallet it was made for. */
    void settlePaid(Payment p) {
        if ("paid".equals(p.status)) return;
        p.status = "paid";
        p.settledAt = System.currentTimeMillis();
        User u = usersByClientId.get(p.clientId);
        if (u == null) return;
        if ("kwik24credit".equals(p.type)) {
            u.credit += p.amount;
        } else if ("paytm".equals(p.type) && u.links.containsKey("paytm")) {
            u.links.get("paytm").balance += p.amount;
        }
    }

    void settleFailed(Payment p) {
        p.status = "failed";
        p.settledAt = System.currentTimeMillis();
    }

    /** The machine's tray of that name, or null when it has none. */
    static Tray tray(Machine m, String name) {
        for (Tray t : m.trays) if (t.name.equals(name)) return t;
        return null;
    }

    /** A vend reported by the machine side: takes stock from the tray and books an order. */
    Order recordVend(User u, Machine m, String trayName, int quantity) {
        Tray tray = tray(m, trayName);
        if (tray == null) throw new IllegalArgumentException("no tray " + trayName + " in " + m.id);
        if (quantity < 1 || quantity > tray.quantity)
            throw new IllegalArgumentException("tray " + trayName + " holds " + tray.quantity);
        tray.quantity -= quantity;
        double price = Double.parseDouble((String) tray.product.get("price"));
        double mrp = Double.parseDouble((String) tray.product.get("masterPrice"));
        Order o = new Order();
        o.id = nextId("ORD");
        o.time = System.currentTimeMillis();
        o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.time));
        o.machineId = m.id;
        o.locationId = m.location_id;
        o.amount = price * quantity;
        o.mrpTotal = mrp * quantity;
        o.priorDue = amountDue(u);
        o.paymentMode = u.defaultPayment;
        o.items.add(Dispatcher.obj("id", tray.product.get("productid"), "name", tray.product.get("name"),
                "quantity", (double) quantity, "price", o.amount, "unitPrice", price, "mrp", mrp,
                "image", tray.product.get("image")));
        if (spendable(u, u.defaultPayment) >= o.amount) {
            if ("kwik24credit".equals(u.defaultPayment)) u.credit -= o.amount;
            else u.links.get(u.defaultPayment).balance -= o.amount;
            o.paidFromWallet = o.amount;
            o.status = "Success";
            o.type = "paid";
        } else {
            o.status = "Due Pending";
            o.type = "due";
        }
        u.orders.add(o);
        return o;
    }
}
