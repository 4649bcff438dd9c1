package app.core;

/**
 * Video-ad events that have tracking URLs.
 */
public enum AdEvent {
    /**
     * values() and ordinal() follow this declaration order, so keep the order as it is.
     */
    START, FAIL, COMPLETE, CANCEL, MIDPOINT,
    LOADBEGIN, LOADFAIL, LOADSUCCESS,
    WEBCLICK, WEBSTART, WEBCLOSE, WEBLOADBEGIN, WEBLOADFAIL, WEBLOADSUCCESS
}
