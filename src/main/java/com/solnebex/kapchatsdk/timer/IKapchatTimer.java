/*
 * Callback that KapchatTimer invokes once its countdown reaches the end.
 */
package com.solnebex.kapchatsdk.timer;

public interface IKapchatTimer {
    void onTimerFinished();
}
