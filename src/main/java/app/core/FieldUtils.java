package app.core;

/**
 * 与 FieldAccessor 是同一个字段反射工具。
 */
public class FieldUtils extends FieldAccessor {
}
