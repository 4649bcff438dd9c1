package app.core;

import UHvcr.afz;

/*
 * Stand-in for the image-loading library's disk cache strategies (stubs/java/UHvcr, afz). ALL is
 * the one the app asks for; the stand-in loader keeps no cache, so it steers nothing there.
 */
public enum CacheStrategy implements afz {
    ALL
}
