/*
 * Maps each connection state to what the machine screen shows: an icon drawable, an uppercase
 * label and a resolved text color, plus whether the state counts as connected. Each method is a
 * switch on this constant, so adding a constant means checking every switch and its default.
 */
package com.torsalix.bbinstant.ui.machine;

import android.content.res.Resources;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;

public enum ConnectionState {
    CONNECTED,
    NOT_CONNECTED,
    OFFLINE_CONNECTED,
    OFFLINE,
    CONNECTING,
    ;

    /**
     * Returns a drawable resource id, not a color; NOT_CONNECTED, OFFLINE and any unlisted state
     * share the gray oval.
     */
    public int getIconRes() {
        switch (this) {
            case CONNECTED:
                return R.drawable.ic_oval_green;
            case OFFLINE_CONNECTED:
                return R.drawable.ic_oval_yellow;
            case CONNECTING:
                return R.drawable.blink_animation ;
            case NOT_CONNECTED:
            case OFFLINE:
            default:
                return R.drawable.ic_oval_gray;
        }
    }

    /**
     * OFFLINE_CONNECTED counts as connected too; CONNECTING does not.
     */
    public boolean isConnected() {
        return this == ConnectionState.CONNECTED || this == ConnectionState.OFFLINE_CONNECTED;
    }

    public String getStatusLabel() {
        switch (this) {
            case CONNECTED:
                return "CONNECTED";
            case OFFLINE_CONNECTED:
                return "OFFLINE CONNECTED";
            case CONNECTING:
                return "CONNECTING";
            case NOT_CONNECTED:
            case OFFLINE:
                return "NOT CONNECTED";
            // Every current constant is listed above, so the empty label is only reached by a
            // constant not named in this switch.
            default:
                return "";
        }
    }

    /**
     * Unlike getIconRes, this returns a resolved color value looked up through App.getInstance()
     * resources, so it depends on that instance being available.
     */
    public int getStatusColor() {
        Resources resources;
        int colorRes;
        switch (this) {
            case CONNECTED:
            case CONNECTING:
                resources = App.getInstance().getResources();
                colorRes = R.color.white;
                break;
            case OFFLINE:
            case NOT_CONNECTED:
            case OFFLINE_CONNECTED:
            default:
                resources = App.getInstance().getResources();
                colorRes = R.color.primary_text_color;
                break;
        }
        return resources.getColor(colorRes);
    }
}
