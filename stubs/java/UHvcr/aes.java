package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * an option key for setOption (a parameter type only).
 */
public interface aes<Y> {
}
