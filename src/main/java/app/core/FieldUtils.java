package app.core;

/**
 * The same field reflection utility as FieldAccessor.
 */
public class FieldUtils extends FieldAccessor {
}
