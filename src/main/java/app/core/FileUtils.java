package app.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件工具：列目录、删除目录。
 */
public class FileUtils {

    /** 目录下的文件和子目录；目录不存在时为空列表。 */
    public static List<File> listFiles2(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    /** 连同内容删除目录（或文件）。 */
    public static boolean deleteDirectory(String path) {
        File file = new File(path);
        for (File child : listFiles2(path)) {
            deleteDirectory(child.getAbsolutePath());
        }
        return file.delete();
    }
}
