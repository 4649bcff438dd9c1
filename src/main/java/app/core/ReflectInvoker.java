package app.core;

/**
 * 与 ReflectResolver 是同一个反射工具。
 */
public class ReflectInvoker extends ReflectResolver {
}
