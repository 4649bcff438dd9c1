package app.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The parsed components of a plugin with their intent filters, and the intent resolver over
 * them. PluginActivity serves activities and receivers; PluginProvider serves providers.
 */
public final class PluginComponents {
    private PluginComponents() {
    }

    public abstract static class Component<I extends ComponentInfo> {
        public final I info;
        public final List<IntentFilter> filters;

        Component(I info, List<? extends IntentFilter> filters) {
            this.info = info;
            // The filters are copied, so later changes to the caller's list do not reach the
            // component. A null list becomes empty, and such a component never matches.
            this.filters = filters == null ? new ArrayList<IntentFilter>() : new ArrayList<IntentFilter>(filters);
        }

        abstract ResolveInfo newResolveInfo();
    }

    public static final class PluginActivity extends Component<ActivityInfo> {
        public PluginActivity(ActivityInfo info, List<? extends IntentFilter> filters) {
            super(info, filters);
        }

        @Override
        ResolveInfo newResolveInfo() {
            ResolveInfo resolveInfo = new ResolveInfo();
            // A fresh ActivityInfo per result, so editing a returned ResolveInfo does not alter
            // the stored info.
            resolveInfo.activityInfo = new ActivityInfo(info);
            return resolveInfo;
        }
    }

    public static final class PluginService extends Component<ServiceInfo> {
        public PluginService(ServiceInfo info, List<? extends IntentFilter> filters) {
            super(info, filters);
        }

        @Override
        ResolveInfo newResolveInfo() {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.serviceInfo = new ServiceInfo(info);
            return resolveInfo;
        }
    }

    public static final class PluginProvider extends Component<ProviderInfo> {
        public PluginProvider(ProviderInfo info, List<? extends IntentFilter> filters) {
            super(info, filters);
        }

        @Override
        ResolveInfo newResolveInfo() {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.providerInfo = new ProviderInfo(info);
            return resolveInfo;
        }
    }

    /**
     * Matches intents against the filters of the components it holds. Flag 0x10000
     * (MATCH_DEFAULT_ONLY) keeps only filters with CATEGORY_DEFAULT, flag 0x40
     * (GET_RESOLVED_FILTER) hands the matching filter on; results are sorted by priority.
     */
    public static class Resolver<C extends Component<?>> {
        private final List<C> components = new ArrayList<>();

        Resolver(ApkVerifier verifier) {
        }

        public final List<ResolveInfo> query(Intent intent, String resolvedType, int flags) {
            List<C> snapshot;
            // The list is copied under the lock, so matching runs without holding it while
            // components are added or removed.
            synchronized (components) {
                snapshot = new ArrayList<>(components);
            }
            return queryWithList(intent, resolvedType, flags, snapshot);
        }

        public final List<ResolveInfo> queryWithList(Intent intent, String resolvedType, int flags, List<C> list) {
            List<ResolveInfo> result = new ArrayList<>();
            if (list == null) {
                return result;
            }
            // A resolvedType that is passed in takes precedence over the intent's own type.
            String type = resolvedType != null ? resolvedType : intent.getType();
            for (C component : list) {
                for (IntentFilter filter : component.filters) {
                    int match = filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(), intent.getCategories(), "PluginResolver");
                    boolean isDefault = filter.hasCategory(Intent.CATEGORY_DEFAULT);
                    // IntentFilter.match returns a negative code on no match. With
                    // MATCH_DEFAULT_ONLY, a filter without CATEGORY_DEFAULT is skipped and the
                    // component's next filter is tried.
                    if (match < 0 || ((flags & 0x10000) != 0 && !isDefault)) {
                        continue;
                    }
                    ResolveInfo resolveInfo = component.newResolveInfo();
                    resolveInfo.match = match;
                    resolveInfo.priority = filter.getPriority();
                    resolveInfo.isDefault = isDefault;
                    if ((flags & 0x40) != 0) {
                        resolveInfo.filter = filter;
                    }
                    result.add(resolveInfo);
                    // Only the first filter that matches counts, so each component appears at most
                    // once in the result.
                    break;
                }
            }
            // Highest priority comes first. The sort is stable, so equal priorities keep the order
            // in which the components were added.
            Collections.sort(result, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo first, ResolveInfo second) {
                    return Integer.compare(second.priority, first.priority);
                }
            });
            return result;
        }

        final void addComponent(C component) {
            synchronized (components) {
                components.add(component);
            }
        }

        final void removeComponent(C component) {
            synchronized (components) {
                // Component does not override equals, so only the same object that was added is
                // removed.
                components.remove(component);
            }
        }
    }
}
