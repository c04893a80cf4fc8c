/*
 * Dispatcher.java - the one dispatcher of the backend stand-in (package server): it turns a request
 * into a Req, checks the bearer token (or the app's long-lived token for the pre-login calls), sends
 * the request to the handler of its endpoint family (AuthApi, CatalogApi, PaymentApi, OrderApi,
 * Pages) and returns a Resp. It also holds the small JSON helpers the handlers share.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Dispatcher {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final State state;
    private final AuthApi auth;
    private final CatalogApi catalog;
    private final PaymentApi payments;
    private final OrderApi orders;
    private final Pages pages;

    Dispatcher(State state) {
        this.state = state;
        this.auth = new AuthApi(state);
        this.catalog = new CatalogApi(state);
        this.payments = new PaymentApi(state);
        this.orders = new OrderApi(state);
        this.pages = new Pages(state);
    }

    /** One request as the handlers see it. */
    static final class Req {
        final String method;
        final HttpUrl url;
        final List<String> seg;
        final String path;
        final String authorization;
        final String body;
        State.User user;

        Req(String method, HttpUrl url, String authorization, String body) {
            this.method = method;
            this.url = url;
            this.seg = url.pathSegments();
            this.path = String.join("/", seg);
            this.authorization = authorization;
            this.body = body == null ? "" : body;
        }

        String q(String name) {
            return url.queryParameter(name);
        }

        /** The address the app reached this server at, e.g. "http://127.0.0.1:8080/". */
        String base() {
            return url.scheme() + "://" + url.host() + ":" + url.port() + "/";
        }

        /** The JSON object in the body, or an empty object when the body is not one. */
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            return new JsonObject();
        }

        String bearer() {
            return authorization != null && authorization.startsWith("Bearer ")
                    ? authorization.substring(7).trim() : null;
        }
    }

    static final class Resp {
        final int code;
        final String contentType;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    Resp dispatch(Req r) {
        synchronized (state) {
            String p = r.path;
            if (p.startsWith("pages/")) return pages.handle(r);
            if (p.equals("auth/token")) return auth.token(r);
            if (p.startsWith("auth/v2/register/") || p.equals("auth/v2/users")) {
                if (!state.appToken.equals(r.bearer())) return unauthorized();
                return auth.handle(r);
            }
            r.user = state.userForToken(r.bearer());
            if (r.user == null) return unauthorized();
            if (p.equals("vendapp/v2/app/settings") || p.startsWith("kwik24/v3/location")
                    || p.startsWith("kwik24/v2/machine/") || p.startsWith("kwiksocket/v1/analytics/machine/")
                    || p.equals("kwik24/v3/payment/offers")) {
                return catalog.handle(r);
            }
            if (p.equals("kwik24/v2/payment/orders") || p.equals("kwik24/v3/orders/last")
                    || p.equals("kwik24/v2/feedback")) {
                return orders.handle(r);
            }
            if (p.startsWith("kwik24/v2/payment") || p.equals("kwik24/v2/employer")
                    || p.startsWith("auth/v2/payment/register/") || p.startsWith("vendapp/v2/payment/zetasodexo")) {
                return payments.handle(r);
            }
            return error(404, "no such endpoint: " + r.method + " /" + p);
        }
    }

    // ---- helpers shared by the handlers ----

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Resp json(int code, Object value) {
        return new Resp(code, "application/json; charset=utf-8", GSON.toJson(value));
    }

    static Resp text(int code, String text) {
        return new Resp(code, "text/plain; charset=utf-8", text);
    }

    static Resp html(int code, String html) {
        return new Resp(code, "text/html; charset=utf-8", html);
    }

    static Resp error(int code, String message) {
        return json(code, obj("error", message));
    }

    static Resp unauthorized() {
        return error(401, "missing, unknown or expired token").header("WWW-Authenticate", "Bearer");
    }

    static Resp notAllowed(Req r) {
        return error(405, r.method + " not allowed on /" + r.path);
    }

    /** A string member of a JSON object, or null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Double parseDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
