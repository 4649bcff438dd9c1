package app.core;

import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Installs a hook on one system service: the real interface is read from the service binder, its
 * calls go through the handler table from createReceiver, and ServiceManager's cache hands out a
 * binder whose local interface is the hooked one.
 */
public abstract class ServiceProxy<T extends ServiceHook> {
    protected final Context context;
    protected final String serviceName;
    protected final Class<?> stubClass;
    protected final IBinder binder;
    /** The real service interface; the hooks forward to it. */
    Object original;

    public ServiceProxy(Context context, String serviceName, Class stubClass, IBinder binder) throws ClassNotFoundException {
        this.context = context;
        this.serviceName = serviceName;
        this.stubClass = stubClass;
        this.binder = binder;
    }

    public ProxyFactory createSender() {
        return createReceiver();
    }

    protected abstract ServiceHook createReceiver();

    public void install() throws Exception {
        // The original interface must be set before the handler table is built, because the hooks
        // forward calls to it.
        original = stubClass.getMethod("asInterface", IBinder.class).invoke(null, binder);
        ServiceHook hook = createReceiver();
        hook.registerHooks();
        // The factory only builds the proxy. Calls made on the proxy go to hook, the table
        // registered above.
        final Object hooked = createSender().createProxy(original, hook);
        // Every call goes to the real binder except queryLocalInterface, which returns the hooked
        // interface. So asInterface on this binder yields the proxy.
        IBinder hookedBinder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class[]{IBinder.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("queryLocalInterface".equals(method.getName())) {
                            return hooked;
                        }
                        try {
                            return method.invoke(binder, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                });
        // After this, later getService lookups of this name through ServiceManager's cache get the
        // wrapped binder. Interfaces fetched before this call keep the real one.
        @SuppressWarnings("unchecked")
        Map<String, IBinder> cache = (Map<String, IBinder>) FieldAccessor.readStaticField(Class.forName("android.os.ServiceManager"), "sCache");
        cache.put(serviceName, hookedBinder);
    }

    /**
     * Installs every service hook in this process. A service this Android does not serve is left
     * unhooked.
     */
    public static void installAll(Context context) {
        // Seven hooks, one per index of the chain below. Each is tried on its own, so one failure
        // does not stop the others.
        for (int i = 0; i < 7; i++) {
            try {
                ServiceProxy hook = i == 0 ? new LocationServiceProxy(context)
                        : i == 1 ? new JobSchedulerServiceProxy(context)
                        : i == 2 ? new MountServiceProxy(context)
                        : i == 3 ? new NfcServiceProxy(context)
                        : i == 4 ? new MobileServiceProxy(context)
                        : i == 5 ? new StatusBarServiceProxy(context, "statusbar", Class.forName("com.android.internal.statusbar.IStatusBarService$Stub"),
                                ServiceManagerProxy.getService("statusbar"))
                        : new MediaProviderProxy(context);
                // A null binder means this platform does not serve the service. MediaProviderProxy
                // is installed regardless.
                if (hook.binder != null || hook instanceof MediaProviderProxy) {
                    hook.install();
                }
            } catch (Throwable e) {
                Logger.log("ServiceProxy", "hook " + i + " not installed: " + e);
            }
        }
    }

    /**
     * Walks up the superclasses, because getInterfaces lists only interfaces declared directly on
     * a class. The set drops duplicates and keeps first-seen order.
     */
    static Class<?>[] interfacesOf(Class<?> cls) {
        Set<Class<?>> all = new LinkedHashSet<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                all.add(i);
            }
        }
        return all.toArray(new Class<?>[0]);
    }
}
