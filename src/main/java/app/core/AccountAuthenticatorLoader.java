/*
 * Reads account-authenticator descriptions out of the XML meta-data of services that plugin
 * packages declare, producing one AuthenticatorDescription per service. The constructor gives the
 * base loader the intent action, the meta-data key and the required root tag. The base class finds
 * the services, opens each XML resource and calls parseServiceInfo on its root tag. That method
 * reads the attributes through the platform's internal styleable tables, which it looks up by
 * reflection.
 */
package app.core;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Collection;

final class AccountAuthenticatorLoader
        extends MetaDataServiceLoader<AuthenticatorDescription> {

    /**
     * One shared instance, passed to the base constructor as its parser argument; the attribute
     * parsing itself happens in parseServiceInfo below.
     */
    private static final Marker marker = new Marker();

    static final class Marker implements ServiceParser<AuthenticatorDescription> {
        private Marker() {
        }
    }

    /**
     * The action and the meta-data key are the same string: reload queries services by that
     * action, loads the XML stored under that key, and rejects any file whose first tag is not
     * "account-authenticator".
     */
    public AccountAuthenticatorLoader(final Context context) {
        super(context, "android.accounts.AccountAuthenticator",
                "android.accounts.AccountAuthenticator", "account-authenticator", marker);
    }

    /**
     * Called by the base loader once the parser sits on the root tag, with resources of the
     * plugin's own application, so the resource ids read below belong to that package.
     */
    @Override
    public final AuthenticatorDescription parseServiceInfo(final Resources sourceRes,
                                                           final String packageName,
                                                           final AttributeSet attrs) {
        return parseAuthenticator(sourceRes, packageName, attrs);
    }

    /**
     * AuthenticatorDescription equality compares the account type, so a description holding only
     * the type finds the loaded entry; null when none matches.
     */
    @Override
    public final MetaDataServiceLoader.LoadedService<AuthenticatorDescription>
    getServiceInfo(final AuthenticatorDescription type) {
        return super.getServiceInfo(type);
    }

    @Override
    public final Collection<LoadedService<AuthenticatorDescription>> getAllServiceInfos() {
        return super.getAllServiceInfos();
    }

    /**
     * The styleable array and its index fields are fetched by name at run time from the platform's
     * internal R class, then each attribute is read. Resource ids default to 0 and customTokens to
     * false when absent.
     */
    private static AuthenticatorDescription parseAuthenticator(final Resources sourceRes,
                                                               final String packageName,
                                                               final AttributeSet attrs) {
        try {
            final Class rClass = ClassUtils.forName("com.android.internal.R$styleable");

            final TypedArray sa = sourceRes.obtainAttributes(attrs, (int[]) FieldAccessor
                    .getStaticValue(rClass, "AccountAuthenticator"));

            try {
                final String accountType = sa.getString((Integer) FieldAccessor.getStaticValue(rClass,
                        "AccountAuthenticator_accountType"));
                final int labelId = sa.getResourceId((Integer) FieldAccessor.getStaticValue(rClass,
                        "AccountAuthenticator_label"), 0);
                final int iconId = sa.getResourceId((Integer) FieldAccessor.getStaticValue(rClass,
                        "AccountAuthenticator_icon"), 0);
                final int smallIconId = sa.getResourceId((Integer) FieldAccessor.getStaticValue(rClass,
                        "AccountAuthenticator_smallIcon"), 0);
                final int prefId = sa.getResourceId((Integer) FieldAccessor.getStaticValue(rClass,
                        "AccountAuthenticator_accountPreferences"), 0);
                final boolean customTokens = sa.getBoolean((Integer) FieldAccessor
                        .getStaticValue(rClass, "AccountAuthenticator_customTokens"), false);

                // A missing or empty account type yields null, which makes the base loader skip
                // this service.
                if (TextUtils.isEmpty(accountType)) {
                    return null;
                } else {
                    return new AuthenticatorDescription(accountType, packageName, labelId, iconId,
                            smallIconId, prefId, customTokens);
                }
            } finally {
                // Recycled in finally so this runs on the null return and when a read throws.
                sa.recycle();
            }
        } catch (final Exception e) {
            // The base loader catches only XmlPullParserException and IOException, so this
            // unchecked wrapper propagates out of reload and out of the lookup that triggered it.
            throw new RuntimeException(e);
        }
    }
}
