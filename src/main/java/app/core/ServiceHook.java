package app.core;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The handler table of one hooked service: method name to MethodHook. Calls with no handler go to
 * the real service object of the installer that owns the table.
 */
public abstract class ServiceHook<T extends ServiceProxy> implements InvocationHandler, ProxyFactory {
    protected final Context context;
    protected final ServiceProxy owner;
    protected final Map<String, MethodHook> hooks = new HashMap<>();
    /**
     * This is a second name for hooks, so entries put in either map are seen by invoke.
     */
    protected final Map<String, MethodHook> hookMap = hooks;

    protected ServiceHook(Context context, ServiceProxy owner) {
        this.context = context;
        this.owner = owner;
    }

    public void registerHooks() {
        installHooks();
    }

    public void installHooks() {
    }

    @Override
    public Object createProxy(Object target, InvocationHandler handler) {
        // Proxies every interface of the target and of its superclasses, so the proxy can be cast
        // to the service interface.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), ServiceProxy.interfacesOf(target.getClass()), handler);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Handlers are found by method name only, so one handler covers every overload of that
        // name.
        MethodHook hook = hooks.get(method.getName());
        if (hook != null) {
            return hook.call(owner.original, method, args);
        }
        // Unwrapping rethrows the service's own exception, such as RemoteException, instead of the
        // reflection wrapper.
        try {
            return method.invoke(owner.original, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
