/*
 * CatalogApi.java - the settings, locations, machines and offers endpoint family of the backend
 * stand-in (package server): GET vendapp/v2/app/settings, GET kwik24/v3/location (all, nearby by
 * latitude/longitude/radius/limit, by locationlist), GET kwik24/v3/location/{locationId} (its
 * machines), GET kwik24/v3/location/machine/{machineId}/details (the location holding it),
 * GET kwik24/v2/machine/{id}/trays?details=, GET kwiksocket/v1/analytics/machine/{id} (online
 * status), GET kwik24/v3/payment/offers[?locationId=&type=activation_offer | ?type=recharge_offer].
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Dispatcher.error;
import static server.Dispatcher.json;
import static server.Dispatcher.obj;

final class CatalogApi {

    private final State state;

    CatalogApi(State state) {
        this.state = state;
    }

    Dispatcher.Resp handle(Dispatcher.Req r) {
        if (!r.method.equals("GET")) return Dispatcher.notAllowed(r);
        List<String> s = r.seg;
        switch (s.get(0)) {
            case "vendapp":
                return settings(r);
            case "kwiksocket":
                return machineStatus(s.get(s.size() - 1));
            default:
                break;
        }
        if (s.get(1).equals("v2")) {
            return s.size() == 5 && s.get(4).equals("trays") ? trays(r, s.get(3)) : error(404, "no such endpoint: /" + r.path);
        }
        if (s.get(2).equals("payment")) return offers(r);
        if (!s.get(2).equals("location")) return error(404, "no such endpoint: /" + r.path);
        if (s.size() == 3) return locations(r);
        if (s.size() == 4) {
            State.Location l = state.locations.get(s.get(3));
            return l == null ? error(404, "no location " + s.get(3)) : json(200, l.machines);
        }
        if (s.size() == 6 && s.get(3).equals("machine") && s.get(5).equals("details")) {
            State.Machine m = state.machines.get(s.get(4));
            return m == null ? error(404, "no machine " + s.get(4))
                    : json(200, location(state.locations.get(m.location_id), null, null));
        }
        return error(404, "no such endpoint: /" + r.path);
    }

    /** The socket host and port are this server's own address as the app reached it, unless set (setMachineAddress). */
    private Dispatcher.Resp settings(Dispatcher.Req r) {
        Map<String, String> out = new LinkedHashMap<>(state.settings);
        out.putIfAbsent("websocketserveripaddress", r.url.host());
        out.putIfAbsent("websocketserverport", String.valueOf(r.url.port()));
        out.put("offers.url", r.base() + "pages/offers.html");
        return json(200, out);
    }

    private Dispatcher.Resp locations(Dispatcher.Req r) {
        Double lat = Dispatcher.parseDouble(r.q("latitude"));
        Double lon = Dispatcher.parseDouble(r.q("longitude"));
        if ((r.q("latitude") != null && lat == null) || (r.q("longitude") != null && lon == null) || (lat == null) != (lon == null))
            return error(400, "latitude and longitude must both be numbers");
        List<State.Location> picked = new ArrayList<>();
        String list = r.q("locationlist");
        if (list != null) {
            for (String id : list.split(",")) {
                State.Location l = state.locations.get(id.trim());
                if (l != null && !picked.contains(l)) picked.add(l);
            }
        } else {
            picked.addAll(state.locations.values());
            if (lat != null) {
                Double radius = Dispatcher.parseDouble(r.q("radius"));
                if (r.q("radius") != null && radius == null) return error(400, "radius must be a number");
                if (radius != null) picked.removeIf(l -> km(lat, lon, l) * 1000 > radius);
                picked.sort(Comparator.comparingDouble(l -> km(lat, lon, l)));
            }
        }
        Integer limit = Dispatcher.parseInt(r.q("limit"));
        if (r.q("limit") != null && (limit == null || limit < 0)) return error(400, "limit must be a number");
        if (limit != null && picked.size() > limit) picked = picked.subList(0, limit);
        List<Object> out = new ArrayList<>();
        for (State.Location l : picked) out.add(location(l, lat, lon));
        return json(200, out);
    }

    /** A location as the app's Location entity; distance in km, only when coordinates were given. */
    private static Map<String, Object> location(State.Location l, Double lat, Double lon) {
        return obj("id", l.id, "name", l.name, "segment", l.segment,
                "distance", lat == null ? null : String.format("%.2f", km(lat, lon, l)), "machines", l.machines);
    }

    private static double km(double lat, double lon, State.Location l) {
        double dLat = Math.toRadians(l.lat - lat), dLon = Math.toRadians(l.lon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(l.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Dispatcher.Resp machineStatus(String id) {
        State.Machine m = state.machines.get(id);
        if (m == null) return error(404, "no machine " + id);
        boolean online = "Active".equalsIgnoreCase(m.state);
        return json(online ? 200 : 503, obj("machineId", m.id, "state", m.state, "online", online,
                "serverTime", System.currentTimeMillis()));
    }

    private Dispatcher.Resp trays(Dispatcher.Req r, String id) {
        State.Machine m = state.machines.get(id);
        if (m == null) return error(404, "no machine " + id);
        boolean details = "true".equals(r.q("details"));
        List<Object> trays = new ArrayList<>();
        int n = 0;
        for (State.Tray t : m.trays) {
            trays.add(obj("id", m.id + "-" + (++n), "name", t.name, "containerId", m.container,
                    "lockcode", t.lockcode, "quantity", String.valueOf(t.quantity), "containerStatus", t.containerStatus,
                    "minBaseQuantity", 1L, "productSource", "central", "product", details ? t.product : null));
        }
        return json(200, obj("count", (double) trays.size(), "trays", trays));
    }

    private Dispatcher.Resp offers(Dispatcher.Req r) {
        String type = r.q("type");
        if (type == null) {
            return json(200, obj("payment_offer", state.paymentOffers, "recharge_offer", state.rechargeOffers));
        }
        if (type.equals("recharge_offer")) return json(200, obj("recharge_offer", state.rechargeOffers));
        if (!type.equals("activation_offer")) return error(400, "unknown offer type " + type);
        State.Location l = state.locations.get(String.valueOf(r.q("locationId")));
        if (l == null) return error(404, "no location " + r.q("locationId"));
        // An activation offer is redeemed by each paid order the user made at this location.
        int paidHere = 0;
        for (State.Order o : r.user.orders) if (l.id.equals(o.locationId) && "paid".equals(o.type)) paidHere++;
        List<Object> details = new ArrayList<>();
        for (int i = 0; i < l.activationAmounts.length; i++) {
            details.add(obj("transactionId", i, "amount", l.activationAmounts[i],
                    "hasRedeemed", i < paidHere, "active", i >= paidHere));
        }
        return json(200, obj("activation_offer", details));
    }
}
