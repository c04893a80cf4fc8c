/*
 * OrderApi.java - the orders and feedback endpoint family of the backend stand-in (package server):
 * GET kwik24/v2/payment/orders?newVersion=true (the user's orders, newest first),
 * GET kwik24/v3/orders/last (the newest order, 404 when there is none),
 * POST kwik24/v2/feedback (stores ratings 0-5, a comment and an optional order id of the user).
 * Orders are booked by the machine side (BackendServer.recordVend), not by these calls.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Dispatcher.error;
import static server.Dispatcher.json;
import static server.Dispatcher.obj;
import static server.Dispatcher.str;

final class OrderApi {

    private final State state;

    OrderApi(State state) {
        this.state = state;
    }

    Dispatcher.Resp handle(Dispatcher.Req r) {
        State.User u = r.user;
        if (r.path.equals("kwik24/v2/feedback")) {
            return r.method.equals("POST") ? feedback(r, u) : Dispatcher.notAllowed(r);
        }
        if (!r.method.equals("GET")) return Dispatcher.notAllowed(r);
        if (r.path.equals("kwik24/v3/orders/last")) {
            return u.orders.isEmpty() ? error(404, "no orders yet") : json(200, render(u.orders.get(u.orders.size() - 1)));
        }
        List<Object> out = new ArrayList<>();
        for (int i = u.orders.size() - 1; i >= 0; i--) out.add(render(u.orders.get(i)));
        return json(200, out);
    }

    /** An order as the app's OrderHistory entity. */
    private Map<String, Object> render(State.Order o) {
        State.Machine m = state.machines.get(o.machineId);
        State.Location l = state.locations.get(o.locationId);
        return obj("id", o.id, "date", o.date, "amount", o.amount, "paymentMode", o.paymentMode,
                "status", o.status, "picked", true, "discountApplied", o.mrpTotal - o.amount,
                "creditUsed", o.paidFromWallet, "creditGiven", 0.0, "items", o.items, "transactions", new ArrayList<>(),
                "priorUnpaidDue", o.priorDue, "paidAsOfThisOrder", o.paidFromWallet, "duePaid", 0.0,
                "balanceAsOfThisOrder", o.amount - o.paidFromWallet, "dsName", m.name,
                "machineLocation", l.name, "lob", "vending", "type", o.type);
    }

    private Dispatcher.Resp feedback(Dispatcher.Req r, State.User u) {
        JsonObject body = r.json();
        Integer food = Dispatcher.parseInt(str(body, "foodRating"));
        Integer app = Dispatcher.parseInt(str(body, "appRating"));
        if (food == null || app == null || food < 0 || food > 5 || app < 0 || app > 5) {
            return error(400, "foodRating and appRating must be 0 to 5");
        }
        String orderId = str(body, "orderId");
        if (orderId != null && !orderId.isEmpty()) {
            boolean own = false;
            for (State.Order o : u.orders) own |= o.id.equals(orderId);
            if (!own) return error(404, "no order " + orderId);
        }
        String id = state.nextId("FB");
        u.feedback.add(obj("id", id, "foodRating", food, "appRating", app, "comment", str(body, "comment"),
                "skipEnable", body.has("skipEnable") && body.get("skipEnable").getAsBoolean(), "orderId", orderId));
        return json(201, obj("id", id, "feedbackCount", u.feedback.size()));
    }
}
