package com.qq.e.comm.util;

/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members the app calls.
 * No network: a load answers on the main thread with a plain ad built from the request.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
