package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the tree node a request manager is given (a constructor parameter type only).
 */
public class alf {
}
