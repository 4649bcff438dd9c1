/*
 * Holds one public, mutable static Class reference that any code can set and read; it is null
 * until something assigns it.
 */
package app.core;

public final class TargetClassHolder {
    public static Class targetClass;
}
