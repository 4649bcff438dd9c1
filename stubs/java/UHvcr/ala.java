package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the library's lifecycle a request manager follows (a constructor parameter type only; this loader follows no lifecycle).
 */
public class ala {
}
