/*
 * PaymentApi.java - the payments and wallets endpoint family of the backend stand-in (package
 * server). Wallet balances start at 0 and money is credited only when a payment's confirmation
 * says paid (see confirmCredit/confirmPaytm) or a test marks it paid (BackendServer.markPaid);
 * nothing here makes a payment paid by itself. Endpoints (all under the user's bearer token):
 *   GET    kwik24/v2/payment?showNewPayment=&lid=          the types, default, due, credit
 *   GET    kwik24/v2/payment/balance?paymenttype= | ?lid=  balances and link state
 *   GET    kwik24/v2/payment/eligibility                   pay-later eligibility
 *   GET    kwik24/v2/payment/wallethistory?includeFailed=  credit wallet passbook
 *   PUT    kwik24/v2/payment/preflight?uatype=&uaversion=  app version check
 *   PUT    kwik24/v2/payment/kwik24credit?enable=          enable or disable the credit wallet
 *   PUT    kwik24/v2/payment/{type}/default                set the default payment
 *   DELETE kwik24/v2/payment/{type}                        unlink a wallet
 *   POST   kwik24/v2/payment/kwik24credit/add, PUT .../add/{order}   credit top-up and its confirmation
 *   POST   kwik24/v2/payment/paytm/add, PUT .../add/{order}          Paytm top-up and its confirmation
 *   POST   auth/v2/payment/register/, PUT auth/v2/payment/register/{id}?otp=   Paytm link with OTP
 *   POST   kwik24/v2/payment/{lazypay|zeta|employerwallet}, PUT .../activate?otp=   links with OTP
 *   GET    kwik24/v2/employer                              employers for the employer wallet
 *   POST   vendapp/v2/payment/zetasodexo, PUT .../activate?otp=      Sodexo link with OTP
 *   PUT    vendapp/v2/payment/zetasodexo/debit, GET .../debit?transactionid=   Sodexo debit and its status
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static server.Dispatcher.error;
import static server.Dispatcher.json;
import static server.Dispatcher.obj;
import static server.Dispatcher.str;
import static server.Dispatcher.text;

final class PaymentApi {

    private final State state;

    PaymentApi(State state) {
        this.state = state;
    }

    Dispatcher.Resp handle(Dispatcher.Req r) {
        List<String> s = r.seg;
        String m = r.method;
        State.User u = r.user;
        if (r.path.equals("kwik24/v2/employer")) return m.equals("GET") ? employers() : Dispatcher.notAllowed(r);
        if (s.get(0).equals("auth")) return paytmLink(r, u);
        if (s.get(0).equals("vendapp")) return sodexo(r, u);
        if (!s.get(2).equals("payment")) return error(404, "no such endpoint: /" + r.path);
        List<String> t = s.subList(3, s.size());
        String a = t.size() > 0 ? t.get(0) : null;
        String b = t.size() > 1 ? t.get(1) : null;
        if (t.isEmpty() && m.equals("GET")) return types(r, u);
        if (t.size() == 1 && m.equals("GET") && a.equals("balance")) return balance(r, u);
        if (t.size() == 1 && m.equals("GET") && a.equals("eligibility")) return json(200, obj("isEligible", eligible(u)));
        if (t.size() == 1 && m.equals("GET") && a.equals("wallethistory")) return history(r, u);
        if (t.size() == 1 && m.equals("PUT") && a.equals("preflight")) return preflight(r);
        if (t.size() == 1 && m.equals("PUT") && a.equals("kwik24credit")) return enable(r, u);
        if (t.size() == 1 && m.equals("DELETE")) return unlink(u, a);
        if (t.size() == 2 && m.equals("PUT") && b.equals("default")) return setDefault(u, a);
        if (t.size() == 2 && m.equals("POST") && b.equals("add") && a.equals("kwik24credit")) return addCredit(r, u);
        if (t.size() == 3 && m.equals("PUT") && b.equals("add") && a.equals("kwik24credit")) return confirmCredit(r, u, t.get(2));
        if (t.size() == 2 && m.equals("POST") && b.equals("add") && a.equals("paytm")) return addPaytm(r, u);
        if (t.size() == 3 && m.equals("PUT") && b.equals("add") && a.equals("paytm")) return confirmPaytm(r, u, t.get(2));
        if (t.size() == 1 && m.equals("POST") && a.equals("lazypay")) return lazypayOtp(r, u);
        if (t.size() == 1 && m.equals("POST") && a.equals("zeta")) return zetaOtp(r, u);
        if (t.size() == 1 && m.equals("POST") && a.equals("employerwallet")) return employerOtp(r, u);
        if (t.size() == 2 && m.equals("PUT") && b.equals("activate")
                && (a.equals("lazypay") || a.equals("zeta") || a.equals("employerwallet"))) {
            return activate(u, a, r.q("otp"));
        }
        return error(404, "no such endpoint: " + m + " /" + r.path);
    }

    // ---- types, balances, default, enable, unlink ----

    private List<String> typesFor(Dispatcher.Req r, String lid) {
        State.Location l = lid == null ? null : state.locations.get(lid);
        List<String> types = new ArrayList<>();
        for (String type : State.TYPES) {
            if (l != null && !l.paymentTypes.contains(type)) continue;
            if (r.q("showNewPayment") != null && !"true".equals(r.q("showNewPayment")) && !State.OLD_TYPES.contains(type)) continue;
            types.add(type);
        }
        return types;
    }

    private Dispatcher.Resp types(Dispatcher.Req r, State.User u) {
        List<Object> details = new ArrayList<>();
        for (String type : typesFor(r, r.q("lid"))) {
            details.add(obj("type", type, "ecr", State.ECR_TYPES.contains(type), "registered", registered(u, type)));
        }
        return json(200, obj("defaultpayment", u.defaultPayment, "walletEnable", u.walletEnabled,
                "balance_details", details, "amountDue", state.amountDue(u), "kwik24CreditAvailable", u.credit));
    }

    private Dispatcher.Resp balance(Dispatcher.Req r, State.User u) {
        List<String> types;
        String one = r.q("paymenttype");
        if (one != null) {
            if (!State.TYPES.contains(one)) return error(400, "unknown payment type " + one);
            types = new ArrayList<>();
            types.add(one);
        } else {
            types = typesFor(r, r.q("lid"));
        }
        List<Object> details = new ArrayList<>();
        for (String type : types) {
            boolean linked = registered(u, type);
            boolean authenticated = "kwik24credit".equals(type) ? u.walletEnabled : linked;
            double balance = "kwik24credit".equals(type) ? u.credit : linked ? u.links.get(type).balance : 0;
            double min = state.minBalance.get(type);
            details.add(obj("type", type, "balance", balance, "minbalance", min,
                    "minBalanceAvailable", authenticated && balance >= min, "authenticated", authenticated,
                    "registered", linked, "ecr", State.ECR_TYPES.contains(type)));
        }
        boolean rechargeInProgress = false;
        for (State.Payment p : state.payments.values()) {
            if (p.clientId.equals(u.clientId) && "kwik24credit".equals(p.type) && "pending".equals(p.status)) rechargeInProgress = true;
        }
        return json(200, obj("defaultpayment", u.defaultPayment, "walletEnable", u.walletEnabled,
                "rechargeInProgress", rechargeInProgress, "balance_details", details,
                "amountDue", state.amountDue(u), "kwik24CreditAvailable", u.credit));
    }

    private static boolean registered(State.User u, String type) {
        return "kwik24credit".equals(type) || u.links.containsKey(type);
    }

    private boolean eligible(State.User u) {
        return state.amountDue(u) == 0;
    }

    private Dispatcher.Resp enable(Dispatcher.Req r, State.User u) {
        String enable = r.q("enable");
        if (!"true".equals(enable) && !"false".equals(enable)) return error(400, "enable must be true or false");
        u.walletEnabled = Boolean.parseBoolean(enable);
        return json(200, obj("type", "kwik24credit", "walletEnable", u.walletEnabled));
    }

    private Dispatcher.Resp setDefault(State.User u, String type) {
        if (!State.TYPES.contains(type)) return error(404, "unknown payment type " + type);
        if (!registered(u, type)) return error(409, type + " is not linked");
        u.defaultPayment = type;
        return json(200, obj("defaultpayment", u.defaultPayment));
    }

    private Dispatcher.Resp unlink(State.User u, String type) {
        if (!State.TYPES.contains(type)) return error(404, "unknown payment type " + type);
        if ("kwik24credit".equals(type)) return error(400, "the credit wallet cannot be unlinked");
        if (u.links.remove(type) == null) return error(404, type + " is not linked");
        if (type.equals(u.defaultPayment)) u.defaultPayment = "kwik24credit";
        return json(200, obj("unlinked", type, "defaultpayment", u.defaultPayment));
    }

    private Dispatcher.Resp preflight(Dispatcher.Req r) {
        String uaversion = r.q("uaversion");
        if (r.q("uatype") == null || uaversion == null) return error(400, "uatype and uaversion are required");
        boolean allowed = compareVersions(uaversion, state.minAppVersion) >= 0;
        return json(allowed ? 200 : 426, obj("allowed", allowed, "minVersion", state.minAppVersion));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            Integer p = i < x.length ? Dispatcher.parseInt(x[i].replaceAll("[^0-9].*", "")) : null;
            Integer q = i < y.length ? Dispatcher.parseInt(y[i].replaceAll("[^0-9].*", "")) : null;
            int c = Integer.compare(p == null ? 0 : p, q == null ? 0 : q);
            if (c != 0) return c;
        }
        return 0;
    }

    // ---- credit wallet: passbook, top-up and its confirmation ----

    private Dispatcher.Resp history(Dispatcher.Req r, State.User u) {
        boolean includeFailed = "true".equals(r.q("includeFailed"));
        List<Object[]> events = new ArrayList<>();   // {time, type, amount, reference, tag}
        for (State.Payment p : state.payments.values()) {
            if (!p.clientId.equals(u.clientId) || !"kwik24credit".equals(p.type)) continue;
            if ("paid".equals(p.status)) events.add(new Object[]{p.settledAt, "CR", p.amount, p.id, "Recharge"});
            else if ("pending".equals(p.status)) events.add(new Object[]{p.createdAt, "Pending", p.amount, p.id, "Recharge"});
            else if (includeFailed) events.add(new Object[]{p.createdAt, "Failed", p.amount, p.id, "Recharge"});
        }
        for (State.Order o : u.orders) {
            if ("kwik24credit".equals(o.paymentMode) && o.paidFromWallet > 0) {
                events.add(new Object[]{o.time, "DR", o.paidFromWallet, o.id, "Purchase"});
            }
        }
        events.sort((x, y) -> Long.compare((Long) x[0], (Long) y[0]));
        double running = 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] e : events) {
            if ("CR".equals(e[1])) running += (Double) e[2];
            if ("DR".equals(e[1])) running -= (Double) e[2];
            Date when = new Date((Long) e[0]);
            rows.add(0, obj("type", e[1], "amount", e[2], "closingBalance", running,
                    "transactionTime", new SimpleDateFormat("HH:mm:ss").format(when),
                    "transactionDate", new SimpleDateFormat("yyyy-MM-dd").format(when),
                    "reference", e[3], "tag", e[4]));
        }
        Map<String, List<Object>> byDate = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            byDate.computeIfAbsent((String) row.get("transactionDate"), k -> new ArrayList<>()).add(row);
        }
        return json(200, obj("availableBalance", u.credit, "walletDetails", byDate));
    }

    private static Integer amount(String s) {
        Double d = Dispatcher.parseDouble(s);
        return d == null || d != Math.rint(d) || d < 1 || d > 9999 ? null : d.intValue();
    }

    private State.Payment newPayment(String prefix, String type, State.User u, double amount) {
        State.Payment p = new State.Payment();
        p.id = state.nextId(prefix);
        p.type = type;
        p.clientId = u.clientId;
        p.amount = amount;
        state.payments.put(p.id, p);
        return p;
    }

    private State.Payment ownPayment(State.User u, String type, String id) {
        State.Payment p = state.payments.get(id.trim());
        return p != null && p.clientId.equals(u.clientId) && p.type.equals(type) ? p : null;
    }

    private Dispatcher.Resp addCredit(Dispatcher.Req r, State.User u) {
        Integer amount = amount(str(r.json(), "amount"));
        if (amount == null) return error(400, "amount must be a whole number from 1 to 9999");
        State.Payment p = newPayment("K24-", "kwik24credit", u, amount);
        Map<String, Object> gateway = obj("client_auth_token", State.hex(16));
        return json(200, obj("merchant_id", state.merchantId, "clientId", state.merchantId + "_android",
                "amount", String.valueOf(amount), "order_id", p.id, "customer_id", u.clientId,
                "customer_phone", u.phone, "customer_email", u.email, "callbackUrl", r.base() + "kwik24/v2/payment/kwik24credit/add/" + p.id,
                "isAmexLocation", false, "dortarix", gateway));
    }

    /** The app's confirmation with the payment page's status: credited only when it says paid. */
    private Dispatcher.Resp confirmCredit(Dispatcher.Req r, State.User u, String orderId) {
        State.Payment p = ownPayment(u, "kwik24credit", orderId);
        if (p == null) return error(404, "no top-up " + orderId);
        JsonObject body = r.json();
        if (str(body, "order_id") != null && !orderId.trim().equals(str(body, "order_id").trim())) {
            return error(400, "order_id does not match the path");
        }
        String status = String.valueOf(str(body, "status"));
        if ("pending".equals(p.status)) {
            if (status.equalsIgnoreCase("charged") || status.equalsIgnoreCase("success")) state.settlePaid(p);
            else if (!status.equalsIgnoreCase("pending")) state.settleFailed(p);
        }
        Map<String, Object> out = obj("order_id", p.id, "status", p.status, "balance", u.credit);
        return json("paid".equals(p.status) ? 200 : 402, out);
    }

    // ---- Paytm: link with OTP, top-up and its confirmation ----

    private Dispatcher.Resp paytmLink(Dispatcher.Req r, State.User u) {
        List<String> s = r.seg;   // auth/v2/payment/register/{id}
        if (s.size() != 5) return error(404, "no such endpoint: /" + r.path);
        if (r.method.equals("POST") && s.get(4).isEmpty()) {
            JsonObject body = r.json();
            JsonObject user = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : null;
            String phone = str(user, "phoneNo");
            if (!State.isPhone(phone)) return error(400, "phoneNo must be 10 digits");
            State.Otp otp = linkOtp(u, "paytm", phone, "Paytm link");
            return json(201, obj("status", "OTP_SENT")).header("Location", "auth/v2/payment/register/" + otp.ref);
        }
        if (r.method.equals("PUT") && !s.get(4).isEmpty()) {
            State.Otp otp = u.linkOtps.get("paytm");
            if (otp == null || !otp.ref.equals(s.get(4))) return error(404, "no Paytm registration " + s.get(4));
            if (!State.otpMatches(otp, r.q("otp"))) return error(400, "invalid or expired OTP");
            State.Link link = link(u, "paytm", otp.account);
            return json(200, obj("clientId", link.externalId));
        }
        return Dispatcher.notAllowed(r);
    }

    private Dispatcher.Resp addPaytm(Dispatcher.Req r, State.User u) {
        State.Link link = u.links.get("paytm");
        if (link == null) return error(409, "paytm is not linked");
        Integer amount = amount(str(r.json(), "amount"));
        if (amount == null) return error(400, "amount must be a whole number from 1 to 9999");
        State.Payment p = newPayment("PTM-", "paytm", u, amount);
        Map<String, Object> payload = obj("ORDER_ID", p.id, "REQUEST_TYPE", "ADD_MONEY", "MID", state.merchantId,
                "TXN_AMOUNT", String.valueOf(amount), "CUST_ID", u.clientId, "SSO_TOKEN", link.externalId,
                "INDUSTRY_TYPE_ID", "Retail", "WEBSITE", "DEFAULT", "CHANNEL_ID", "WAP",
                "CALLBACK_URL", r.base() + "kwik24/v2/payment/paytm/add/" + p.id);
        payload.put("CHECKSUMHASH", checksum(payload.values().toString()));
        return json(200, payload);
    }

    /** The app's confirmation with the Paytm result: credited only for TXN_SUCCESS of the right amount. */
    private Dispatcher.Resp confirmPaytm(Dispatcher.Req r, State.User u, String orderId) {
        State.Payment p = ownPayment(u, "paytm", orderId);
        if (p == null) return error(404, "no top-up " + orderId);
        JsonObject body = r.json();
        Double amount = Dispatcher.parseDouble(str(body, "amount"));
        if ("pending".equals(p.status)) {
            if ("TXN_SUCCESS".equals(str(body, "status")) && amount != null && amount == p.amount) {
                p.txnId = str(body, "txn_id");
                state.settlePaid(p);
            } else {
                state.settleFailed(p);
            }
        }
        return json(200, obj("order_id", p.id, "status", "paid".equals(p.status) ? "success" : "failure"));
    }

    private String checksum(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(state.checksumKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- links with OTP: lazypay, zeta, employer wallet, zetasodexo ----

    private State.Link link(State.User u, String type, String account) {
        u.linkOtps.remove(type);
        State.Link link = new State.Link();
        link.type = type;
        link.account = account;
        link.externalId = type.toUpperCase() + "-" + State.hex(6);
        u.links.put(type, link);
        return link;
    }

    private Dispatcher.Resp activate(State.User u, String type, String otp) {
        State.Otp pending = u.linkOtps.get(type);
        if (!State.otpMatches(pending, otp)) return error(400, "invalid or expired OTP");
        State.Link link = link(u, type, pending.account);
        return json(200, obj("type", type, "status", "linked", "account", link.account));
    }

    /** LazyPay answers the text SUCCESS when the OTP went out, as the app expects. */
    private Dispatcher.Resp lazypayOtp(Dispatcher.Req r, State.User u) {
        if (!u.clientId.equals(str(r.json(), "clientID"))) return text(400, "INVALID_CLIENT");
        if (!eligible(u)) return text(403, "NOT_ELIGIBLE");
        linkOtp(u, "lazypay", u.phone, "LazyPay link");
        return text(200, "SUCCESS");
    }

    /** Issues the OTP that links the wallet of that type to the account (a phone or an e-mail address). */
    private State.Otp linkOtp(State.User u, String type, String account, String purpose) {
        State.Otp otp = state.issueOtp(account, purpose);
        otp.account = account;
        u.linkOtps.put(type, otp);
        return otp;
    }

    /** Zeta answers the address of its OTP page (Pages) as the value the app opens. */
    private Dispatcher.Resp zetaOtp(Dispatcher.Req r, State.User u) {
        String phone = str(r.json(), "mobileNumber");
        if (!State.isPhone(phone)) return error(400, "mobileNumber must be 10 digits");
        State.Otp otp = linkOtp(u, "zeta", phone, "Zeta link");
        return json(200, obj("value", r.base() + "pages/zeta/verify?ref=" + otp.ref));
    }

    private Dispatcher.Resp employers() {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> e : state.employers.entrySet()) out.add(obj("id", e.getKey(), "domain", "@" + e.getValue()));   // the app appends it to the name typed
        return json(200, out);
    }

    private Dispatcher.Resp employerOtp(Dispatcher.Req r, State.User u) {
        JsonObject body = r.json();
        String domain = state.employers.get(String.valueOf(str(body, "employer_id")));
        String mail = str(body, "mail_id");
        if (domain == null) return error(400, "unknown employer_id");
        if (mail == null || !mail.trim().toLowerCase().endsWith("@" + domain)) return error(400, "mail_id is not an address at " + domain);
        linkOtp(u, "employerwallet", mail.trim(), "employer wallet link");
        return json(200, obj("status", "OTP_SENT"));
    }

    private Dispatcher.Resp sodexo(Dispatcher.Req r, State.User u) {
        List<String> s = r.seg;   // vendapp/v2/payment/zetasodexo[/activate|/debit]
        String tail = s.size() == 5 ? s.get(4) : s.size() == 4 ? "" : null;
        if (!s.get(3).equals("zetasodexo") || tail == null) return error(404, "no such endpoint: /" + r.path);
        if (tail.isEmpty() && r.method.equals("POST")) {
            String phone = str(r.json(), "mobileNumber");
            if (!State.isPhone(phone)) return error(400, "mobileNumber must be 10 digits");
            State.Otp otp = linkOtp(u, "zetasodexo", phone, "Sodexo link");
            return json(200, obj("redirectUserTo", r.base() + "pages/zetasodexo/register?ref=" + otp.ref));
        }
        if (tail.equals("activate") && r.method.equals("PUT")) return activate(u, "zetasodexo", r.q("otp"));
        if (tail.equals("debit") && r.method.equals("PUT")) {
            if (!u.links.containsKey("zetasodexo")) return error(409, "zetasodexo is not linked");
            JsonObject body = r.json();
            Double amount = Dispatcher.parseDouble(str(body, "amount"));
            if (amount == null || amount <= 0) return error(400, "amount must be above 0");
            State.Payment p = newPayment("SDX-", "zetasodexo", u, amount);
            return json(200, obj("transactionId", p.id,
                    "redirectUserTo", r.base() + "pages/zetasodexo/debit?transactionid=" + p.id));
        }
        if (tail.equals("debit") && r.method.equals("GET")) {
            String id = String.valueOf(r.q("transactionid"));
            State.Payment p = ownPayment(u, "zetasodexo", id);
            if (p == null) return error(404, "no debit " + id);
            return json("paid".equals(p.status) ? 200 : 402, obj("transactionId", p.id, "status", p.status));
        }
        return Dispatcher.notAllowed(r);
    }
}
