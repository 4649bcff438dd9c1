package app.core;

import android.os.IBinder;

/** A binder and the name it is known by. */
public final class BinderInfo {
    /**
     * name can be changed later, while binder is fixed at construction.
     */
    public String name;
    public final IBinder binder;

    public BinderInfo(String name, IBinder binder) {
        this.name = name;
        this.binder = binder;
    }
}
