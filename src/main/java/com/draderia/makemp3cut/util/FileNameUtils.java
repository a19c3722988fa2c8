/*
 * Returns the text after the last slash of the absolute path, e.g. /a/b.mp3 gives b.mp3.
 */
package com.draderia.makemp3cut.util;

import java.io.File;

public class FileNameUtils {

    public static String getFileName(String filePathName) {
        File file = new File(filePathName);
        return file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
    }
}
