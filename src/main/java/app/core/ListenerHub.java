package app.core;

import java.util.ArrayList;
import java.util.List;

/** The plugin processes that follow a package's op modes, by package. */
public final class ListenerHub {
    public final Registry registry = new Registry();

    public static final class Registry {
        /** No plugin process registers here, so the list is always empty. */
        public List<IPluginApplicationThread> getListeners(String packageName) {
            // Returns a new list on each call, so a caller can change it without affecting later
            // calls.
            return new ArrayList<>();
        }
    }
}
