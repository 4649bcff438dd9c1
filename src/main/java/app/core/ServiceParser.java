package app.core;

/** Marks the parser a MetaDataServiceLoader is given for its service type. */
public interface ServiceParser<V> {
}
