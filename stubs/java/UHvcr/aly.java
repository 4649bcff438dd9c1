package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * a target that a request can be loaded into other than an ImageView (a parameter type only).
 */
public interface aly<T> {
}
