package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the library's request-manager tree node (a constructor parameter type only).
 */
public class alf {
}
