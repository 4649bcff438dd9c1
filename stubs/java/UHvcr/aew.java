package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * a bitmap transformation for bitmapTransform (a parameter type only).
 */
public interface aew<T> {
}
