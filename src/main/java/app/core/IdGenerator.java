package app.core;

import java.util.UUID;

/**
 * Unique ids for analytics (session ids, event ids).
 */
public class IdGenerator {

    public static String newId() {
        // Removing the dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
