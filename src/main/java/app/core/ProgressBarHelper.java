/*
 * Forces a boolean field named mOnlyIndeterminate to false on any object through reflection. The
 * field is found by walking the object's class chain upward and made accessible when needed, then
 * written. A missing field throws IllegalArgumentException, while an access failure is only
 * logged.
 */
package app.core;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ProgressBarHelper {

    /**
     * Checks searchClass and then each superclass for a declared field, stopping before Object.
     * Returns null when no class in the chain declares the name, so fields of Object itself are
     * never found.
     */
    private static Field findFieldInClass(Class<?> searchClass, String name) {
        Field field = null;
        Class cls = searchClass;
        while (cls != java.lang.Object.class) {
            try {
                field = cls.getDeclaredField(name);
                break;
            } catch (java.lang.NoSuchFieldException nsfe) {
                cls = cls.getSuperclass();
            }
        }
        return field;
    }

    private static Field findFieldInObject(Object target, String name) {
        return findFieldInClass(target.getClass(), name);
    }

    public static void clearIndeterminate(Object target) {
        Field field = findFieldInObject(target, "mOnlyIndeterminate");
        if (field == null) {
            throw new IllegalArgumentException("Could not find field ["
                    + "mOnlyIndeterminate" + "] on target [" + target + "]");
        }
        makeAccessible(field);

        try {
            field.set(target,java.lang.Boolean.FALSE);
        } catch (java.lang.IllegalAccessException e) {
            Log.e("zbkc","",e);
        }
    }

    /**
     * setAccessible is skipped only when both the field and its declaring class are public; a
     * private field in a public class still gets it.
     */
    private static void makeAccessible(Field field) {
        if (!Modifier.isPublic(field.getModifiers()) ||
                !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
            field.setAccessible(true);
        }
    }
}
