package app.core;

import android.content.Context;

/** A MethodHook under the name the media provider hooks use. */
public abstract class ProxyMethodHook extends MethodHook {
    public ProxyMethodHook(Context context) {
        super(context);
    }
}
