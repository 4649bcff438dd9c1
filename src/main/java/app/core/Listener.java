package app.core;

/**
 * Marker for listeners; NullListener is the one that listens to nothing.
 */
public interface Listener {
}
