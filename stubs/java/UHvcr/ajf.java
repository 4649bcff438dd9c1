package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the library's downsample strategy (a parameter type only).
 */
public interface ajf {
}
