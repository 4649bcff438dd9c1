package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * transition options for transitionOptions (a parameter type only).
 */
public interface ajf {
}
