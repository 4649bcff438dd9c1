package com.lannevel.adx.sdk.utils;

import android.os.CountDownTimer;

/**
 * 倒计时（开屏跳过、激励视频计时），用法同 CountDownTimer。
 */
public abstract class CountDownTimerUtils extends CountDownTimer {

    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
