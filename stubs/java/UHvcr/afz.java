package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * the library's disk cache strategy (app.core.CacheStrategy is one).
 */
public interface afz {
}
