package UHvcr;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * a disk cache strategy for diskCacheStrategy (app.core.CacheStrategy is one).
 */
public interface afz {
}
