package app.core;

/** The platform's Window theme attributes, read from com.android.internal.R$styleable. */
public final class WindowStyleable {
    private WindowStyleable() {
    }

    private static Object read(String name) throws ClassNotFoundException, IllegalAccessException {
        return FieldAccessor.readStaticField(ReflectResolver.loadClass("com.android.internal.R$styleable"), name);
    }

    public static int[] getWindowStyleableIds() throws ClassNotFoundException, IllegalAccessException {
        return (int[]) read("Window");
    }

    /**
     * The int getters return indices into the array from getWindowStyleableIds, for reading a
     * TypedArray obtained with that array. A field of another type fails the cast.
     */
    public static int getWindowIsTranslucent() throws ClassNotFoundException, IllegalAccessException {
        return (Integer) read("Window_windowIsTranslucent");
    }

    public static int getWindowIsFloating() throws ClassNotFoundException, IllegalAccessException {
        return (Integer) read("Window_windowIsFloating");
    }

    public static int getWindowShowWallpaper() throws ClassNotFoundException, IllegalAccessException {
        return (Integer) read("Window_windowShowWallpaper");
    }
}
