package app.core;

import android.content.Context;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.Map;

/**
 * Installs MediaProxy on the MediaStore provider this process holds: the provider record in
 * ActivityThread's provider map gets the hooked IContentProvider.
 */
public final class MediaHook extends InterfaceResult<MediaProxy> {
    public MediaHook(Context context) throws ClassNotFoundException {
        super(context, MediaStore.AUTHORITY, null, null);
    }

    @Override
    protected HookBase2 createReceiver() {
        return new MediaProxy(context, this);
    }

    @Override
    public void install() throws Exception {
        ActivityThreadHelper.acquireExistingProvider(context, MediaStore.AUTHORITY, 0);
        Map<?, ?> providers = (Map<?, ?>) FieldAccessor.readField(ActivityThreadHelper.getActivityThread(), "mProviderMap");
        for (Object record : providers.values()) {
            String[] names = (String[]) FieldAccessor.readField(record, "mNames");
            if (names != null && Arrays.asList(names).contains(serviceName)) {
                original = FieldAccessor.readField(record, "mProvider");
                HookBase2 receiver = createReceiver();
                receiver.registerHooks();
                FieldAccessor.writeField(record, "mProvider", createSender().createProxy(original, receiver));
            }
        }
    }
}
