// Stand-in for the maker's io.ganguo library: deletes everything under a directory (the
// directory itself is kept). Written from its callers.
package io.ganguo.library.util;

import java.io.File;

public class FileUtils {
    private FileUtils() {
    }

    public static void deleteAllFile(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteAllFile(child.getPath());
            }
            child.delete();
        }
    }
}
