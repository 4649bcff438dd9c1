package app.core;

import android.content.pm.ProviderInfo;

/** A content provider published by a plugin process. */
public class ProviderHolder {
    /**
     * Set once at construction; the holder has no other state.
     */
    public final ProviderInfo info;

    public ProviderHolder(ProviderInfo info) {
        this.info = info;
    }
}
