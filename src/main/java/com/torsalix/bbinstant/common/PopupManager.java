/*
 * Keeps one registry of balloon popups keyed by id, so that each id shows at most once and the
 * rest can be cleared together. show registers and displays a popup but skips an id already on
 * screen. dismiss and dismissAll hide popups and drop their entries.
 */
package com.torsalix.bbinstant.common;

import com.torsalix.bbinstant.tooltip.BalloonPopup;

import java.util.HashMap;
import java.util.Iterator;

public class PopupManager {
    private static PopupManager instance;
    /**
     * When true, show refuses the popup whose id is "disconnected".
     */
    private boolean suppressDisconnect;
    private HashMap<String, BalloonPopup> popups;

    private PopupManager() {
        this.suppressDisconnect = false;

        this.popups = new HashMap<>();
    }

    public static synchronized PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    private boolean isActive(String id) {
        BalloonPopup popup = popups.get(id);
        return popup != null && popup.isShowing();
    }

    public void dismiss(String id) {
        BalloonPopup popup = popups.get(id);
        if (popup != null) {
            popup.dismiss();
        }
        popups.remove(id);
    }

    public void show(String id, BalloonPopup popup, boolean dismissOthers) {
        // An id that is registered but no longer showing is replaced by the new popup.
        if (isActive(id)) {
            return;
        }

        if (dismissOthers) {
            // This runs before the suppression check, so a suppressed "disconnected" popup still
            // clears the others.
            dismissAll();
        }

        if (suppressDisconnect && "disconnected".equals(id)) {
            return;
        }

        popups.put(id, popup);
        popup.show();
    }

    /**
     * Returns true only if at least one popup was still on screen. Entries no longer showing are
     * dropped without a dismiss call.
     */
    public boolean dismissAll() {
        boolean dismissedAny = false;
        Iterator iterator = popups.keySet().iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            BalloonPopup popup = popups.get(id);
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                dismissedAny = true;
            }
        }
        popups.clear();
        return dismissedAny;
    }
}
