package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public no-arg Activity method that PermissionRequest calls when the permission request
 * for requestCode is denied (and can still be requested again).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionRationale {
    /**
     * Runs only when every denied permission can still show the request dialog.
     */
    int requestCode();
}
