package app.core;

/** Interface descriptors whose stub class does not follow the "$Stub" naming. */
public final class StubDescriptors {
    /** IActivityManager before API 26, served by ActivityManagerNative. */
    public static final String LEGACY_STUB_DESCRIPTOR = "android.app.IActivityManager";

    private StubDescriptors() {
    }
}
