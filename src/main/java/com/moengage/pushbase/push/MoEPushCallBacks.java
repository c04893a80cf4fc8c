package com.moengage.pushbase.push;

import android.net.Uri;
import android.os.Bundle;

public class MoEPushCallBacks {

    /**
     * Created lazily without synchronization, so two threads calling getInstance at once can each
     * build an instance and see different listeners.
     */
    private static MoEPushCallBacks _INSTANCE;
    /**
     * Each listener slot holds at most one listener; setting a new one replaces the old, and null
     * disables that callback.
     */
    private MoEPushCallBacks.OnMoEPushClearedListener clearedListener;
    private MoEPushCallBacks.OnMoEPushClickListener clickListener;
    private MoEPushCallBacks.OnMoEPushNavigationAction navigationActionListener;
    private MoEPushCallBacks.OnMoEPushReceiveListener receiveListener;

    private MoEPushCallBacks() {
        // singleton constructor
    }

    public static MoEPushCallBacks getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new MoEPushCallBacks();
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

    public void setOnMoEPushNavigationAction(MoEPushCallBacks.OnMoEPushNavigationAction navigationActionListener) {
        this.navigationActionListener = navigationActionListener;
    }

    void setReceiveListener(MoEPushCallBacks.OnMoEPushReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    /**
     * Called when a push notification is dismissed.
     */
    public interface OnMoEPushClearedListener {
        void onPushCleared(Bundle payload);
    }

    /**
     * Called when a push notification is clicked.
     */
    public interface OnMoEPushClickListener {
        void onPushClick(Bundle payload);
    }

    /**
     * Called when a navigation action of a push notification is clicked; true means the action
     * was handled.
     */
    public interface OnMoEPushNavigationAction {
        boolean onClick(String action, Bundle payload, Uri uri);
    }

    /**
     * Called when a push notification is received.
     */
    public interface OnMoEPushReceiveListener {
        void onPushReceived(Bundle payload);
    }
}
