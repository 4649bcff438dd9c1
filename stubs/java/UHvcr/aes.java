package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the library's decode option key (a parameter type only).
 */
public interface aes<Y> {
}
