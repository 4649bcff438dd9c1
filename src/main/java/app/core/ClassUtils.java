package app.core;

/**
 * The same reflection utility as ReflectResolver.
 */
public class ClassUtils extends ReflectResolver {
}
