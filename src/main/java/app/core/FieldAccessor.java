package app.core;

import java.lang.reflect.Field;

/**
 * Reads and writes fields by reflection. Fields are looked up along the class's inheritance chain
 * and made accessible. FieldUtils is another name for the same utility, and the methods starting
 * with get/set are aliases for the same operations.
 */
public class FieldAccessor {

    /** Returns null if not found. */
    public static Field findField(Class<?> cls, String name) {
        // The search walks up to Object, so a private field of a superclass is found. When names
        // clash, the nearest class's field wins.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Made accessible so private and protected fields can be read and written as well.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static Object readField(Object target, String name) throws IllegalAccessException {
        // For a missing field findField returns null, so this throws NullPointerException instead
        // of returning null.
        return findField(target.getClass(), name).get(target);
    }

    public static void writeField(Object target, String name, Object value) throws IllegalAccessException {
        findField(target.getClass(), name).set(target, value);
    }

    public static Object readStaticField(Class<?> cls, String name) throws IllegalAccessException {
        // get(null) works only for a static field. For an instance field it throws
        // NullPointerException.
        return findField(cls, name).get(null);
    }

    public static Field getField(Class<?> cls, String name) {
        return findField(cls, name);
    }

    public static Object getFieldValue(Object target, String name) throws IllegalAccessException {
        return readField(target, name);
    }

    public static void set(Object target, String name, Object value) throws IllegalAccessException {
        writeField(target, name, value);
    }

    public static Object getStaticValue(Class<?> cls, String name) throws IllegalAccessException {
        return readStaticField(cls, name);
    }
}
