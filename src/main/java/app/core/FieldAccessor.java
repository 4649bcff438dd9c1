package app.core;

import java.lang.reflect.Field;

/**
 * 反射读写字段。字段沿类的继承链查找，并设为可访问。
 * FieldUtils 是同一个工具的另一个名字，get/set 开头的方法是同一操作的别名。
 */
public class FieldAccessor {

    /** 找不到时返回 null。 */
    public static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static Object readField(Object target, String name) throws IllegalAccessException {
        return findField(target.getClass(), name).get(target);
    }

    public static void writeField(Object target, String name, Object value) throws IllegalAccessException {
        findField(target.getClass(), name).set(target, value);
    }

    public static Object readStaticField(Class<?> cls, String name) throws IllegalAccessException {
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
