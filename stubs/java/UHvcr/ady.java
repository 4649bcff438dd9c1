package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * a placeholder drawable handed to the options (placeholder(ady drawable) in ImageRequestOptions
 * and ImageRequestBuilder); a parameter type only, as this loader shows placeholders by resource id.
 */
public interface ady {
}
