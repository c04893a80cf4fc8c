package com.solnebex.kapchatsdk.interfaces;

/**
 * Inteface  for the callback from the Api call for all Kapchat services
 */
public interface CallBackResponse {
    void onResult(String result);
}
