package com.solnebex.kapchatsdk.interfaces;

public interface IUpdatenotify {

    /**
     * Inteface  for update service
     */
    void onUpdateAvailable(Boolean unread_messages);
}
