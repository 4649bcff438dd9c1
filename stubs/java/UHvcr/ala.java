package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the lifecycle a request manager is given (a constructor parameter type only; this loader follows no lifecycle).
 */
public class ala {
}
