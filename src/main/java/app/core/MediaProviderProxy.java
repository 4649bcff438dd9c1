package app.core;

import android.content.Context;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.Map;

/**
 * Installs MediaProviderHook on the MediaStore provider this process holds: the provider record in
 * ActivityThread's provider map gets the hooked IContentProvider.
 */
public final class MediaProviderProxy extends ServiceProxy<MediaProviderHook> {
    public MediaProviderProxy(Context context) throws ClassNotFoundException {
        // No interface class or binder: this proxy patches provider records in install(), not a
        // ServiceManager entry.
        super(context, MediaStore.AUTHORITY, null, null);
    }

    @Override
    protected ServiceHook createReceiver() {
        return new MediaProviderHook(context, this);
    }

    @Override
    public void install() throws Exception {
        // Acquiring the provider first puts its record in the map before it is scanned.
        ActivityThreadHelper.acquireExistingProvider(context, MediaStore.AUTHORITY, 0);
        Map<?, ?> providers = (Map<?, ?>) FieldAccessor.readField(ActivityThreadHelper.getActivityThread(), "mProviderMap");
        for (Object record : providers.values()) {
            String[] names = (String[]) FieldAccessor.readField(record, "mNames");
            // Every record listing the authority is patched. Calling install() twice would wrap
            // the already-hooked provider again.
            if (names != null && Arrays.asList(names).contains(serviceName)) {
                original = FieldAccessor.readField(record, "mProvider");
                ServiceHook hook = createReceiver();
                hook.registerHooks();
                FieldAccessor.writeField(record, "mProvider", createSender().createProxy(original, hook));
            }
        }
    }
}
