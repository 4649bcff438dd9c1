/*
 * Points the hardware renderer's disk cache at the given path by calling
 * android.view.HardwareRenderer.setupDiskCache through reflection, caching the class and ignoring
 * any failure.
 */
package app.core;

import java.io.File;

/**
 * 通过反射设置 HardwareRenderer 的磁盘缓存目录, 失败时忽略
 */
public class RendererCache {

    private static final String TAG = "RendererCache";

    private static Class rendererClass;

    public static void setDiskCache(String cache) {
        try {
            if (rendererClass == null) {
                rendererClass = ReflectResolver.findClass("android.view.HardwareRenderer");
            }
            ReflectInvoker.invokeStatic(rendererClass, "setupDiskCache", new Object[]{new File(cache)});
        } catch (Exception e) {
        }
    }

}
