package app.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File utilities: list a directory, delete a directory.
 */
public class FileUtils {

    /** Files and subdirectories of a directory; an empty list if the directory does not exist. */
    public static List<File> listFiles(String dir) {
        // listFiles returns null when dir is missing, is not a directory, or cannot be read. All
        // three cases become an empty list.
        File[] files = new File(dir).listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    /** Deletes a directory (or file) together with its contents; true when nothing is left. */
    public static boolean deleteDirectory(String path) {
        PluginFileUtils.deletePath(path);
        // The result comes from checking the path afterwards, not from deletePath, so a partial
        // delete reports false.
        return !new File(path).exists();
    }
}
