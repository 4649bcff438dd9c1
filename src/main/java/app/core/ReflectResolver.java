package app.core;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up classes, methods and constructors by reflection and invokes methods. Every method and
 * constructor it finds is made accessible. ReflectInvoker and ClassUtils are two other names for the
 * same tool; the field part is inherited from FieldAccessor.
 */
public class ReflectResolver extends FieldAccessor {

    /**
     * Class.forName initialises the class and resolves it with this class's loader; loadClass and
     * forName behave the same.
     */
    public static Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return findClass(name);
    }

    public static Class<?> forName(String name) throws ClassNotFoundException {
        return findClass(name);
    }

    public static Field[] getDeclaredFields(Class<?> cls) {
        return cls.getDeclaredFields();
    }

    /** Finds a method by parameter types, walking up the inheritance chain. */
    public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // Searches from cls up to Object, so the nearest declaration wins. Methods declared only
        // on interfaces are not searched.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return getDeclaredMethod(c, name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }
        // The message names cls, not the class where the search ended.
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return cls.getMethod(name, parameterTypes);
    }

    public static Method getDeclaredMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method = cls.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    /**
     * Only constructors declared on cls itself are found, since constructors are not inherited.
     */
    public static Constructor<?> findConstructor(Class<?> cls, Class<?>... parameterTypes) throws NoSuchMethodException {
        Constructor<?> constructor = cls.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor;
    }

    public static Constructor<?> getConstructor(Class<?> cls, Class<?>... parameterTypes) throws NoSuchMethodException {
        return findConstructor(cls, parameterTypes);
    }

    public static Object newInstance(Class<?> cls) throws ReflectiveOperationException {
        // Needs a no-argument constructor, though a private one works because it is made
        // accessible.
        return findConstructor(cls).newInstance();
    }

    /**
     * Invokes the method on target that matches the name and arguments (a static method when target
     * is null). The method is looked up along the inheritance chain, then among the public methods
     * (including interface methods).
     */
    public static Object invokeMethod(Class<?> cls, Object target, String name, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Declared methods come first, so a private or protected match beats a public one. Among
        // overloads the first match in getDeclaredMethods order is taken, and that order is
        // unspecified.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        // Only reaches public interface methods, such as defaults, because class methods were
        // already checked above.
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    public static Object invokeStatic(Class<?> cls, String name, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(cls, null, name, args);
    }

    public static Object invoke(Class<?> cls, Object target, String name, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(cls, target, name, args);
    }

    public static Object invoke(Class<?> cls, String name, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return invokeMethod(cls, null, name, args);
    }

    public static Object invokeOnObject(Object target, String name, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // target must be non-null; the lookup uses its runtime class, not its declared type.
        return invokeMethod(target.getClass(), target, name, args);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference parameter but never a primitive one.
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
                continue;
            }
            // Primitive types are compared by their wrapper class
            Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            if (!type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
