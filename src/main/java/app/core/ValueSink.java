package app.core;

/**
 * Receives a download's outcome: reset at the start, progress, the saved path, or an error code.
 */
public interface ValueSink {
    /**
     * Called before any value, so a reused sink forgets the previous download.
     */
    void reset();

    void setDoubleValue(double value);

    void setStringValue(String value);

    void setIntValue(int value);
}
