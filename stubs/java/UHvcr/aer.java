package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the library's decode format (a parameter type only).
 */
public interface aer {
}
