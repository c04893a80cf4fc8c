package com.torsalix.bbinstant.common;

import com.torsalix.bbinstant.tooltip.BalloonPopup;

import java.util.HashMap;
import java.util.Iterator;

public class PopupManager {
    private static PopupManager instance;
    private boolean suppressDisconnect;
    private HashMap<String, BalloonPopup> connections;

    private PopupManager() {
        this.suppressDisconnect = false;

        this.connections = new HashMap<>();
    }

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    private boolean isActive(String id) {
        BalloonPopup connection = connections.get(id);
        return connection != null && connection.isShowing();
    }

    public void dismiss(String id) {
        BalloonPopup connection = connections.get(id);
        if (connection != null) {
            connection.dismiss();
        }
        connections.remove(id);
    }

    public void show(String id, BalloonPopup popup, boolean disconnectAll) {
        if (isActive(id)) {
            return;
        }

        if (disconnectAll) {
            dismissAll();
        }

        if (suppressDisconnect && "disconnected".equals(id)) {
            return;
        }

        connections.put(id, popup);
        popup.show();
    }

    public boolean dismissAll() {
        boolean disconnected = false;
        Iterator iterator = connections.keySet().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            BalloonPopup connection = connections.get(id);
            if (connection != null && connection.isShowing()) {
                connection.dismiss();
                disconnected = true;
            }
        }
        connections.clear();
        return disconnected;
    }
}
