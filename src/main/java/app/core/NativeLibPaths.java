/*
 * Reads and replaces the native library search entries of a class loader's DexPathList by
 * reflection. These are the plain directory list, nativeLibraryDirectories, and from API M the
 * element array, nativeLibraryPathElements. Getters return new ArrayLists copied from the field.
 * Setters write a list back in the shape the field has. elementsToFiles and makeElement convert
 * between Files and element objects, using DexPathList$Element below API O and
 * DexPathList$NativeLibraryElement from O on. getPathList yields the object the other methods take
 * as systemPathList.
 */
package app.core;

import android.os.Build;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通过反射读写 DexPathList 的本地库目录 (nativeLibraryDirectories / nativeLibraryPathElements)
 */
public class NativeLibPaths {
    private static final String TAG = "NativeLibPaths";

    /**
     * Cached after the first successful lookup; only the directory getter and setter use it.
     */
    private static Class pathListClass;

    private static Class getDexPathListClass() throws ClassNotFoundException {
        if (pathListClass == null) {
            pathListClass = ReflectResolver.findClass("dalvik.system.DexPathList");
        }
        return pathListClass;
    }

    /**
     * The field may be declared as a List or a File[], and both are copied into a new list. A null
     * field or any other type gives an empty list, so edits reach the loader only through
     * setNativeLibraryDirectories.
     */
    public static List<File> getNativeLibraryDirectories(Object systemPathList) throws Exception {
        Field nativeLibraryDirectoriesField = ReflectResolver.findField(getDexPathListClass(), "nativeLibraryDirectories");
        nativeLibraryDirectoriesField.setAccessible(true);
        Object fieldValue = nativeLibraryDirectoriesField.get(systemPathList);
        List<File> fileList = new ArrayList<>();
        if (nativeLibraryDirectoriesField.getType() == List.class) {
            // fieldValue: List<File>
            if (fieldValue != null) {
                fileList.addAll((List<File>) fieldValue);
            }
        } else if (nativeLibraryDirectoriesField.getType() == File[].class) {
            if (fieldValue != null) {
                fileList.addAll(Arrays.asList((File[]) fieldValue));
            }
        }
        return fileList;
    }

    /**
     * For a List-typed field, the given list object itself is stored, so later changes to it are
     * seen by the loader. For File[] a new array is built. Any other field type results in no
     * write at all.
     */
    public static void setNativeLibraryDirectories(Object systemPathList, List<File> _paths) throws Exception {
        Field nativeLibraryDirectoriesField = ReflectResolver.findField(getDexPathListClass(), "nativeLibraryDirectories");
        nativeLibraryDirectoriesField.setAccessible(true);
        if (nativeLibraryDirectoriesField.getType() == List.class) {
            // fieldValue: List<File>
            nativeLibraryDirectoriesField.set(systemPathList, _paths);
        } else if (nativeLibraryDirectoriesField.getType() == File[].class) {
            nativeLibraryDirectoriesField.set(systemPathList, _paths.toArray(new File[0]));
        }
    }

    /**
     * Returns null, not an empty list, below API M. From M on, a null field yields an empty list.
     */
    public static List<Object> getNativeLibraryPathElements(Object systemPathList) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        List<Object> paths = new ArrayList<>();
        Object[] fieldValues = (Object[]) FieldUtils.readField(systemPathList, "nativeLibraryPathElements");
        if (fieldValues != null) {
            paths.addAll(Arrays.asList(fieldValues));
        }
        return paths;
    }

    public static void setNativeLibraryPathElements(Object systemPathList, List<Object> _paths) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // the array takes the field's element type (Element or NativeLibraryElement)
        Class<?> type = FieldUtils.getField(systemPathList.getClass(), "nativeLibraryPathElements").getType().getComponentType();
        // toArray with a zero-length array of the component type allocates a correctly typed
        // array. An entry of another class makes the store throw ArrayStoreException.
        FieldUtils.writeField(systemPathList, "nativeLibraryPathElements", _paths.toArray((Object[]) Array.newInstance(type, 0)));
    }

    /**
     * Each entry is converted by reading dir below API O or path from O on. Entries that fail are
     * skipped, so the result can be shorter than the input. A null list throws at size().
     */
    public static List<File> elementsToFiles(List<Object> systemNativeLibPathList) {
        List<File> paths = new ArrayList<>();
        if (systemNativeLibPathList.size() > 0) {
            for (Object element : systemNativeLibPathList) {
                try {
                    paths.add(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? DexElement.getDir(element) : NativeLibElement.getPath(element));
                } catch (Throwable e) {
                }
            }
        }
        return paths;
    }

    /**
     * Returns null when creation fails, so callers must check before adding the result to an
     * element list.
     */
    public static Object makeElement(File file) {
        Object element = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                element = DexElement.createElement(file);
            } else {
                element = NativeLibElement.createElement(file);
            }
        } catch (Throwable throwable) {
        }
        return element;
    }

    /**
     * Reads the loader's pathList field, which the other methods take as systemPathList.
     */
    public static Object getPathList(BaseDexClassLoader classLoader) throws Exception {
        return FieldUtils.readField(classLoader, "pathList");
    }

    public static class NativeLibElement {

        private static final String TAG = "NativeLibElement";

        private static Class elementClass;

        /**
         * Reads the element's path field.
         */
        public static File getPath(Object object) throws Exception {
            return (File) FieldUtils.readField(object, "path");
        }

        /**
         * The element class is cached after first lookup and built through its single-File
         * constructor.
         */
        public static Object createElement(File libDir) throws Exception {
            if (elementClass == null) {
                elementClass = ReflectResolver.findClass("dalvik.system.DexPathList$NativeLibraryElement");
            }
            Constructor constructor = ReflectResolver.findConstructor(elementClass, File.class);
            constructor.setAccessible(true);
            return constructor.newInstance(libDir);
        }
    }

    public static class DexElement {

        private static final String TAG = "DexElement";

        private static Class elementClass;

        /**
         * Reads the element's dir field.
         */
        public static File getDir(Object object) throws Exception {
            return (File) FieldUtils.readField(object, "dir");
        }

        /**
         * Uses the four-argument constructor (File, boolean, File, DexFile), passing the given
         * file first, true for the boolean and null for the last two.
         */
        public static Object createElement(File dex) throws Exception {
            if (elementClass == null) {
                elementClass = ReflectResolver.findClass("dalvik.system.DexPathList$Element");
            }
            Constructor constructor = ReflectResolver.findConstructor(elementClass, File.class, boolean.class, File.class, DexFile.class);
            constructor.setAccessible(true);
            return constructor.newInstance(dex, true, null, null);
        }

    }

}
