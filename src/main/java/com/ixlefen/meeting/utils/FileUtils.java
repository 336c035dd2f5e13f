/*
 * Deletes a file by path, skipping null or empty paths and ignoring whether deletion succeeded.
 */
package com.ixlefen.meeting.utils;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the file at path; a null or empty path does nothing.
     */
    public static void deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        new File(path).delete();
    }
}
