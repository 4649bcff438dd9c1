package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * a free-standing set of request options.
 */
public class alz extends alu<alz> {
}
