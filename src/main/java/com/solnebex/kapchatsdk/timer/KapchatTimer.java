/*
 * Countdown that ignores intermediate ticks and calls the listener's onTimerFinished only when the
 * full duration has elapsed; start and cancel are inherited from CountDownTimer.
 */
package com.solnebex.kapchatsdk.timer;

import android.os.CountDownTimer;

public class KapchatTimer extends CountDownTimer {

    IKapchatTimer listener;

    public KapchatTimer(long millisInFuture, long interval, IKapchatTimer listener){
        super(millisInFuture,interval);
        this.listener = listener;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        listener.onTimerFinished();
    }
}
