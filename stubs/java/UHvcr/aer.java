package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * a decode format for decodeFormat (a parameter type only).
 */
public interface aer {
}
