package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The plugin processes that follow a package's op modes, by package. */
public final class ListenerHub {
    public final Registry registry = new Registry();

    public static final class Registry {
        private final Map<String, List<IPluginApplicationThread>> listeners = new SafeHashMap<>();

        public synchronized List<IPluginApplicationThread> getListeners(String packageName) {
            List<IPluginApplicationThread> list = listeners.get(packageName);
            return list != null ? new ArrayList<>(list) : new ArrayList<IPluginApplicationThread>();
        }
    }
}
