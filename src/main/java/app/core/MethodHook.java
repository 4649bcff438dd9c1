package app.core;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler for one method of a hooked service interface. invoke returns true when it has answered
 * the call itself (its result set through setResult); otherwise invokeSafely forwards the call to
 * the real service object and afterInvoke may replace the result.
 */
public abstract class MethodHook {
    protected final Context context;
    /** The package of the process the hook runs in. */
    protected final String packageName;
    /**
     * Per thread, so concurrent calls on different threads can't see each other's results.
     */
    private final ThreadLocal<Object> result = new ThreadLocal<>();

    public MethodHook(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    public boolean invoke(Object target, Method method, Object[] args) throws Throwable {
        return false;
    }

    public Object invokeSafely(Object target, Method method, Object[] args) throws Throwable {
        return method.invoke(target, args);
    }

    public void afterInvoke(Object target, Method method, Object[] args, Object result) throws Throwable {
    }

    public void setResult(Object value) {
        result.set(value);
    }

    /** Answers a refused call with the given value instead of forwarding it. */
    protected void onDenied(Object value) {
        setResult(value);
    }

    /** The first argument declared as, or holding an instance of, the given type; null if none. */
    @SuppressWarnings("unchecked")
    public <T> T getArg(Method method, Object[] args, Class<T> type) {
        if (args == null) {
            return null;
        }
        Class<?>[] types = method.getParameterTypes();
        // Bounded by both arrays, so a length mismatch can't overrun either.
        for (int i = 0; i < args.length && i < types.length; i++) {
            // A null argument matches only by its declared type.
            if (types[i] == type || type.isInstance(args[i])) {
                return (T) args[i];
            }
        }
        return null;
    }

    final Object call(Object target, Method method, Object[] args) throws Throwable {
        // Cleared first so a value left by an earlier call on this thread isn't returned.
        result.set(null);
        if (invoke(target, method, args)) {
            return result.get();
        }
        Object value;
        try {
            value = invokeSafely(target, method, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so the caller gets the service's own exception, not the reflection
            // wrapper.
            throw e.getTargetException();
        }
        result.set(value);
        afterInvoke(target, method, args, value);
        // The value the service returned, unless afterInvoke replaced it through setResult.
        return result.get();
    }
}
