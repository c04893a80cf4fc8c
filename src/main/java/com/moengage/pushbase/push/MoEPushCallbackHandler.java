package com.moengage.pushbase.push;

import android.net.Uri;
import android.os.Bundle;

public class MoEPushCallbackHandler {

    /**
     * Created lazily without synchronization, so two threads calling getInstance at once can each
     * build an instance and see different listeners.
     */
    private static MoEPushCallbackHandler _INSTANCE;
    /**
     * Each listener slot holds at most one listener; setting a new one replaces the old, and null
     * disables that callback.
     */
    private MoEPushCallBacks.OnMoEPushClearedListener clearedListener;
    private MoEPushCallBacks.OnMoEPushClickListener clickListener;
    private MoEPushCallBacks.OnMoEPushNavigationAction navigationActionListener;
    private MoEPushCallBacks.OnMoEPushReceiveListener receiveListener;

    private MoEPushCallbackHandler() {
        // singleton constructor
    }

    public static MoEPushCallbackHandler getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new MoEPushCallbackHandler();
        }
        return _INSTANCE;
    }

    /**
     * Invoked when the notification is dismissed.
     *
     * @param payload payload attached with the notification.
     */
    void onPushCleared(Bundle payload) {
        // With no listener set the dismissal is silently dropped.
        if (clearedListener != null) {
            clearedListener.onPushCleared(payload);
        }
    }

    /**
     * Invoked when the notification is clicked.
     *
     * @param payload payload attached with the notification
     */
    public void onPushClicked(Bundle payload) {
        if (clickListener != null) {
            clickListener.onPushClick(payload);
        }
    }

    /**
     * Invoked when a navigation action is clicked.
     *
     * @param action  navigation action.
     * @param payload payload attached with the notification
     * @param uri     uri of the action.
     * @return whether the listener handled the action
     */
    boolean onPushNavigationAction(String action, Bundle payload, Uri uri) {
        // False tells the caller no listener took the action, including when none is registered.
        if (navigationActionListener != null) {
            return navigationActionListener.onClick(action, payload, uri);
        }
        return false;
    }

    /**
     * Invoked when the push notification is received.
     *
     * @param payload payload attached with the notification
     */
    void onPushReceived(Bundle payload) {
        if (receiveListener != null) {
            receiveListener.onPushReceived(payload);
        }
    }

    void setClearedListener(MoEPushCallBacks.OnMoEPushClearedListener clearedListener) {
        this.clearedListener = clearedListener;
    }

    void setClickListener(MoEPushCallBacks.OnMoEPushClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void setNavigationActionListener(MoEPushCallBacks.OnMoEPushNavigationAction navigationActionListener) {
        this.navigationActionListener = navigationActionListener;
    }

    void setReceiveListener(MoEPushCallBacks.OnMoEPushReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }
}
