package app.core;

/**
 * Builds log text: create(prefix).append(..).toString().
 */
public class MessageBuilder {

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
