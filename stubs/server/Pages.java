/*
 * Pages.java - the web pages of the backend stand-in (package server), served without a token:
 * the plain pages the app loads from strings.xml (pages/faq_app.html, faq_food.html,
 * video_instructions.html, privacy_policy.html, terms_of_service.html), the offers page named by
 * the settings (pages/offers.html, built from the offers in the state), and the partner pages the
 * link and debit answers point to: pages/zeta/verify and pages/zetasodexo/register (an OTP form whose
 * submit goes to .../success?q=<otp>, which the app's WebView reads) and pages/zetasodexo/debit (a
 * debit is never paid here, so it offers only the failure link unless a test marked it paid).
 */
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Dispatcher.html;

final class Pages {

    private static final Map<String, String[]> PLAIN = new LinkedHashMap<>();

    static {
        PLAIN.put("faq_app", new String[]{"App FAQ",
                "How do I buy? Scan the QR code on the machine, pick a product and tap Buy.",
                "How do I pay? Your default payment method is charged; set it under Payments."});
        PLAIN.put("faq_food", new String[]{"Food FAQ",
                "Where does the food come from? From central kitchens, stocked daily.",
                "Is it fresh? Each tray is refilled and checked on every visit."});
        PLAIN.put("video_instructions", new String[]{"How to use the machine",
                "1. Open the app and scan the machine. 2. Pick a product. 3. Take it when the door opens."});
        PLAIN.put("privacy_policy", new String[]{"Privacy policy",
                "We keep your phone number, your orders and your payment links to run the service."});
        PLAIN.put("terms_of_service", new String[]{"Terms of service",
                "Purchases are charged to the payment method you choose. Dues must be settled before new purchases."});
    }

    private final State state;

    Pages(State state) {
        this.state = state;
    }

    Dispatcher.Resp handle(Dispatcher.Req r) {
        if (!r.method.equals("GET")) return Dispatcher.notAllowed(r);
        List<String> s = r.seg;
        if (s.size() == 2 && s.get(1).endsWith(".html")) {
            String name = s.get(1).substring(0, s.get(1).length() - 5);
            if (name.equals("offers")) return offers();
            String[] page = PLAIN.get(name);
            if (page != null) return html(200, page(page[0], paragraphs(page, 1)));
        }
        if (s.size() == 3 && (s.get(1).equals("zeta") || s.get(1).equals("zetasodexo"))) {
            String partner = s.get(1).equals("zeta") ? "Zeta" : "Sodexo";
            switch (s.get(2)) {
                case "verify":
                case "register":
                    return otpForm(partner, s.get(1), r.q("ref"));
                case "debit":
                    return debit(r.q("transactionid"));
                case "success":
                    return html(200, page(partner, "<p>Done. You can go back to the app.</p>"));
                case "failure":
                    return html(200, page(partner, "<p>Not completed. You can go back to the app.</p>"));
                default:
                    break;
            }
        }
        return html(404, page("Not found", "<p>No page /" + esc(r.path) + "</p>"));
    }

    private Dispatcher.Resp offers() {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> o : state.paymentOffers) {
            b.append("<li><b>").append(esc(o.get("mainText"))).append("</b> - ").append(esc(o.get("subText"))).append("</li>");
        }
        for (Map<String, Object> o : state.rechargeOffers) b.append("<li><b>").append(esc(o.get("mainText"))).append("</b></li>");
        return html(200, page("Offers", b.append("</ul>").toString()));
    }

    /** The OTP page of a pending link: a plain GET form, so the submit lands on success?q=<otp>. */
    private Dispatcher.Resp otpForm(String partner, String type, String ref) {
        String destination = null;
        for (State.User u : state.usersByClientId.values()) {
            State.Otp o = u.linkOtps.get(type);
            if (o != null && o.ref.equals(ref)) destination = o.destination;
        }
        if (destination == null) return html(404, page(partner, "<p>This link request is unknown or finished.</p>"));
        return html(200, page(partner + " - verify",
                "<p>Enter the OTP sent to " + esc(destination) + ".</p>"
                        + "<form action=\"success\" method=\"get\"><input name=\"q\" inputmode=\"numeric\" maxlength=\"4\">"
                        + " <button type=\"submit\">Verify</button></form><p><a href=\"failure\">Cancel</a></p>"));
    }

    private Dispatcher.Resp debit(String id) {
        State.Payment p = id == null ? null : state.payments.get(id);
        if (p == null || !"zetasodexo".equals(p.type)) return html(404, page("Sodexo", "<p>Unknown transaction.</p>"));
        String body = "<p>Debit of Rs " + p.amount + " (" + esc(p.id) + "): " + esc(p.status) + ".</p>";
        body += "paid".equals(p.status)
                ? "<p><a href=\"success?q=" + esc(p.id) + "\">Continue</a></p>"
                : "<p>The card issuer has not confirmed this debit.</p><p><a href=\"failure?transactionid=" + esc(p.id) + "\">Back</a></p>";
        return html(200, page("Sodexo - pay", body));
    }

    private static String paragraphs(String[] page, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < page.length; i++) b.append("<p>").append(esc(page[i])).append("</p>");
        return b.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
