/*
 * Checks whether a file or directory exists at the given path.
 */
package com.smart.jjadsdk.common.file;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
