package app.core;

import java.lang.reflect.InvocationHandler;

/** Builds the object that stands in for a service interface and sends its calls to a handler. */
public interface ProxyFactory {
    /**
     * Calls made on the returned object are passed to handler.
     */
    Object createProxy(Object target, InvocationHandler handler);
}
