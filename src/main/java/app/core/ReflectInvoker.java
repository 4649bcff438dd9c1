package app.core;

/**
 * The same reflection tool as ReflectResolver.
 */
public class ReflectInvoker extends ReflectResolver {
}
