/*
 * AuthApi.java - the auth endpoint family of the backend stand-in (package server):
 * POST auth/token (client credentials, Basic clientId:clientSecret, issues bearer tokens),
 * POST auth/v2/register/{phone} and auth/v2/register/resend/{phone} (issue a login OTP; a resend
 * names its channel in the body, {"channel": "1"}),
 * POST auth/v2/users (checks the OTP, creates or returns the user with clientId/clientSecret).
 */
package server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static server.Dispatcher.error;
import static server.Dispatcher.json;
import static server.Dispatcher.obj;
import static server.Dispatcher.str;

final class AuthApi {

    private final State state;

    AuthApi(State state) {
        this.state = state;
    }

    Dispatcher.Resp token(Dispatcher.Req r) {
        if (!r.method.equals("POST")) return Dispatcher.notAllowed(r);
        Map<String, String> form = form(r.body);
        if (!"client_credentials".equals(form.get("grant_type"))) return error(400, "unsupported_grant_type");
        String[] idSecret = basic(r.authorization);
        State.User u = idSecret == null ? null : state.usersByClientId.get(idSecret[0]);
        if (u == null || !u.clientSecret.equals(idSecret[1])) return error(401, "invalid_client");
        State.Token t = state.issueToken(u);
        return json(200, obj("serviceName", "auth", "apiVersion", "v2", "accessToken", t.value,
                "scope", form.getOrDefault("scope", "default"), "expiresIn", state.tokenTtlMillis / 1000));
    }

    Dispatcher.Resp handle(Dispatcher.Req r) {
        if (!r.method.equals("POST")) return Dispatcher.notAllowed(r);
        if (r.path.equals("auth/v2/users")) return users(r);
        boolean resend = r.seg.size() == 5 && r.seg.get(3).equals("resend");
        if (r.seg.size() != 4 && !resend) return error(404, "no such endpoint: /" + r.path);
        String phone = national(r.seg.get(r.seg.size() - 1));
        if (!State.isPhone(phone)) return error(400, "phone number must be 10 digits");
        String channel = str(r.json(), "channel");
        if (resend && channel == null) return error(400, "channel required");
        State.Otp pending = state.loginOtps.get(phone);
        if (resend && pending != null && System.currentTimeMillis() - pending.issuedAt < State.OTP_TTL_MILLIS) {
            pending = state.issueOtpAgain(pending, "login, resent by channel " + channel);
        } else {
            pending = state.issueOtp(phone, "login");
        }
        state.loginOtps.put(phone, pending);
        return json(200, obj("status", "OTP_SENT", "phoneNo", phone));
    }

    private Dispatcher.Resp users(Dispatcher.Req r) {
        JsonObject body = r.json();
        JsonObject in = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : null;
        String phone = national(str(in, "phoneNo"));
        if (!State.isPhone(phone)) return error(400, "phoneNo must be 10 digits");
        if (!State.otpMatches(state.loginOtps.get(phone), str(in, "otp"))) return error(400, "invalid or expired OTP");
        state.loginOtps.remove(phone);
        State.User u = state.usersByPhone.get(phone);
        boolean returning = u != null;
        if (u == null) {
            u = new State.User();
            u.clientId = state.nextId("U");
            u.clientSecret = State.hex(16);
            u.phone = phone;
            u.firstName = str(in, "firstName");
            u.name = str(in, "name");
            u.email = str(in, "email");
            u.referralCode = "BBI" + u.clientId.substring(1);
            state.usersByPhone.put(phone, u);
            state.usersByClientId.put(u.clientId, u);
        }
        return json(200, obj("user", obj("firstName", u.firstName, "name", u.name, "phoneNo", u.phone,
                "email", u.email, "isReturningUser", returning, "clientId", u.clientId,
                "clientSecret", u.clientSecret, "referalCode", u.referralCode,
                "whitelisted", false, "referralVerified", false)));
    }

    /** The app sends the OTP screen's number with its country code, "+91" and 10 digits: the number is the 10 digits. */
    private static String national(String phone) {
        return phone != null && phone.startsWith("+91") ? phone.substring(3) : phone;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** {clientId, clientSecret} from "Basic base64(id:secret)", or null. */
    private static String[] basic(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        try {
            String s = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = s.indexOf(':');
            return colon < 0 ? null : new String[]{s.substring(0, colon), s.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
