package app.core;

import android.content.Context;

/** A MethodHook under the name the job and NFC hooks use. */
public abstract class InvocationHandlerBase extends MethodHook {
    public InvocationHandlerBase(Context context) {
        super(context);
    }
}
