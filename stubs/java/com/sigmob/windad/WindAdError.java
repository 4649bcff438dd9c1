package com.sigmob.windad;

/*
 * Stand-in for the SigMob (WindAd) ad SDK, which no registry serves: only the members the app
 * calls. No network: a load answers on the main thread with a plain ad for the placement.
 */
public class WindAdError {

    private final int errorCode;
    private final String message;

    public WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
