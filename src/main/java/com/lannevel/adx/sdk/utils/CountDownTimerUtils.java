package com.lannevel.adx.sdk.utils;

import android.os.CountDownTimer;

/**
 * Countdown timer (splash skip, rewarded video timing), used the same way as CountDownTimer.
 */
public abstract class CountDownTimerUtils extends CountDownTimer {

    /**
     * Both values are in milliseconds, as for CountDownTimer. Subclasses still have to implement
     * onTick and onFinish.
     */
    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
