/*
 * Looks up AIDL transaction codes by reading the static TRANSACTION_<name> int field of the Stub
 * class that belongs to a binder's interface descriptor, and caches each code in a static map
 * keyed by descriptor and field name, so repeat lookups skip reflection. The constructor
 * separately records a class and its name.
 */
package app.core;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * AIDL的IBinder信息<br/>
 * <p>
 *
 */
public final class BinderStubInfo {
    /**
     * 缓存远程事务方法的ID
     */
    private static final Map<String, Integer> transactionCodeCache = new HashMap<String, Integer>();
    /**
     * 存根类型,类似于"android.app.IActivityManager$Stub"
     */
    public final String className;
    /**
     * Used only to derive className in the constructor.
     */
    private Class clazz;

    public BinderStubInfo(Class clazz) {
        this.clazz = clazz;
        this.className = this.clazz.getName();
    }

    /**
     * 获取远程事务方法的ID
     *
     * @param iBinder             目标远程服务的ibinder
     * @param transactionFieldKey 远程事务方法名,类似于"getTasks",会加上前缀"TRANSACTION_"
     * @return 远程事务方法的ID
     */
    public static int getTransactionCode(IBinder iBinder,
                                         String transactionFieldKey) throws RemoteException,
            ClassNotFoundException, IllegalAccessException {
        // Example: descriptor "android.app.IActivityManager" and key "getTasks" give the cache key
        // "android.app.IActivityManager#TRANSACTION_getTasks" and the class name
        // "android.app.IActivityManager$Stub".
        transactionFieldKey = "TRANSACTION_" + transactionFieldKey;
        String key = iBinder.getInterfaceDescriptor() + "#"
                + transactionFieldKey;
        if (!transactionCodeCache.containsKey(key)) {
            Class stubClass;
            // For the legacy descriptor below O, the Stub class comes from ServiceManagerProxy
            // instead of the descriptor plus "$Stub".
            if (StubDescriptors.LEGACY_STUB_DESCRIPTOR.equals(iBinder
                    .getInterfaceDescriptor()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                stubClass = ServiceManagerProxy.getStubClass();
            } else {
                String stubClassName = iBinder.getInterfaceDescriptor() + "$Stub";
                stubClass = ReflectResolver.loadClass(stubClassName);
            }
            // A missing field or a non-Integer value throws before put, so nothing is cached for
            // that key and the next call tries again.
            transactionCodeCache.put(key, ((Integer) FieldAccessor.readStaticField(
                    stubClass, transactionFieldKey)).intValue());
        }

        return transactionCodeCache.get(key);
    }
}
