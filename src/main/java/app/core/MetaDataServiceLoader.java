/*
 * Finds services that declare a given intent action, reads each one's XML meta-data and turns the
 * root tag's attributes into a value of type V through the subclass's parseServiceInfo. reload
 * queries the services through the plugin manager and loads each one with loadServiceInfo. It
 * replaces the cached map, keyed by the parsed value, only after the whole scan. getServiceInfo
 * and getAllServiceInfos call reload before answering, so each lookup rescans the current set of
 * services.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class MetaDataServiceLoader<V> {

    public final Context context;

    /**
     * Intent action that reload queries services with.
     */
    private final String serviceAction;

    /**
     * Meta-data key naming the XML resource inside each service declaration.
     */
    private final String metaDataName;

    /**
     * Name the first start tag of that XML must have.
     */
    private final String tagName;

    private final ServiceParser<V> parser;

    public static final class LoadedService<V> {

        public final V value;

        public final ComponentName componentName;

        public LoadedService(V value, ComponentName name) {
            this.value = value;
            this.componentName = name;
        }

        @Override
        public final String toString() {
            return "ServiceInfo: " + value + ", " + componentName;
        }
    }

    /**
     * Keyed by the parsed value itself, so V's equals and hashCode decide identity; two services
     * that parse to equal values leave only the later one.
     */
    private Map<V, LoadedService<V>> services = new HashMap();

    protected abstract V parseServiceInfo(final Resources resources, final String packageName,
                                          final AttributeSet tags);

    public MetaDataServiceLoader(final Context context, final String serviceAction,
                                 final String metaDataName, final String tagName, final ServiceParser<V> parser) {
        this.context = context;
        this.serviceAction = serviceAction;
        this.metaDataName = metaDataName;
        this.tagName = tagName;
        this.parser = parser;
    }

    /**
     * A RemoteException from reload is swallowed, and the answer then comes from the map left by
     * the last completed reload.
     */
    public LoadedService<V> getServiceInfo(V type) {
        try {
            reload();
        } catch (RemoteException e) {
        }

        return services.get(type);
    }

    public Collection<LoadedService<V>> getAllServiceInfos() {
        try {
            reload();
        } catch (RemoteException e) {
        }

        // Read-only view backed by the live map; a later reload clears and refills it, so the
        // view's contents change under the caller.
        return Collections.unmodifiableCollection(services.values());
    }

    /**
     * Returns null when the subclass parses null; throws XmlPullParserException when the meta-data
     * is missing, the first tag is wrong, or the package's resources cannot be found. The parser
     * is closed in finally on every path.
     */
    private LoadedService<V> loadServiceInfo(final ResolveInfo resolveInfo)
            throws XmlPullParserException, IOException {
        XmlResourceParser xmlResourceParser = null;

        try {
            final ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            final ComponentName componentName =
                    new ComponentName(serviceInfo.packageName, serviceInfo.name);

            final PackageManager pm = context.getPackageManager();

            try {
                xmlResourceParser = serviceInfo.loadXmlMetaData(pm, metaDataName);

                if (xmlResourceParser == null) {
                    throw new XmlPullParserException("No " + metaDataName + " meta-data");
                }

                final AttributeSet attributeSet = Xml.asAttributeSet(xmlResourceParser);

                // Skip ahead to the first start tag.
                int type;
                // Stops on the first START_TAG or at END_DOCUMENT; in the second case getName
                // returns null and the tag check below throws.
                while ((type = xmlResourceParser.next()) != XmlPullParser.END_DOCUMENT
                        && type != XmlPullParser.START_TAG) {
                }

                final String nodeName = xmlResourceParser.getName();
                if (!this.tagName.equals(nodeName)) {
                    throw new XmlPullParserException(
                            "Meta-data does not start with " + this.tagName + " tag");
                }

                final V value = parseServiceInfo(pm.getResourcesForApplication(
                        serviceInfo.applicationInfo), serviceInfo.packageName, attributeSet);

                if (value == null) {
                    return null;
                }

                // The uid is read here, but the returned record holds only the value and the
                // component name.
                final int uid = resolveInfo.serviceInfo.applicationInfo.uid;
                return new LoadedService<V>(value, componentName);
            } catch (final PackageManager.NameNotFoundException e) {
                throw new XmlPullParserException(
                        "Unable to load resources for pacakge " + serviceInfo.packageName);
            }
        } finally {
            if (xmlResourceParser != null) {
                xmlResourceParser.close();
            }
        }
    }

    /**
     * Builds the new entries in a local list before touching the map, so a RemoteException from
     * the query, or a RuntimeException from a parser, leaves the previous contents in place.
     */
    public final void reload() throws RemoteException {
        final PackageManager pm = context.getPackageManager();
        final ArrayList<LoadedService<V>> valid = new ArrayList();

        // Passes a null resolved type and flags 128; a service that fails to load or parses to
        // null is skipped, and the scan goes on with the rest.
        for (final ResolveInfo resolveInfo : PackageGuard.getInstance().getPluginManager().queryIntentServices(new Intent(
                this.serviceAction), null, 128)) {
            try {
                final LoadedService<V> service = loadServiceInfo(resolveInfo);

                if (service == null) {
                    new StringBuilder("Unable to load service info ").append(resolveInfo.toString());
                    continue;
                }

                valid.add(service);
            } catch (final XmlPullParserException e) {
                new StringBuilder("Unable to load service info ").append(resolveInfo.toString());
            } catch (final IOException e) {
                new StringBuilder("Unable to load service info ").append(resolveInfo.toString());
            }
        }

        // Cleared only after every service was tried, so an uninstalled service drops out here.
        services.clear();

        for (final LoadedService<V> s : valid) {
            // Entries are put in query order; for equal values the later service replaces the
            // earlier.
            services.put(s.value, s);
        }
    }
}
