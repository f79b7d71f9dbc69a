package com.ixtafen.service.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the service: folders for downloads, deletion, renaming and reading text.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Creates the folder of path: path itself when it ends with a separator, else its parent.
     */
    public static void createFolder(String path) {
        File file = new File(path);
        // A path without a separator, such as "a.txt", has no parent and creates nothing.
        File dir = path.endsWith(File.separator) ? file : file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void delFileIfExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean rename(File from, File to) {
        // Returns false when the rename did not happen; nothing is copied in its place.
        return from.renameTo(to);
    }

    /**
     * Reads UTF-8 text; null when it cannot be read.
     */
    public static final class Reader {
        private Reader() {
        }

        public static String readToText(String path) {
            try (InputStream in = new FileInputStream(path)) {
                return readToText(in);
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * The stream is not closed here; whoever opened it closes it.
         */
        public static String readToText(InputStream in) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // All bytes are joined before decoding, so a character split across two reads
                // still decodes whole.
                return out.toString(StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                return null;
            }
        }
    }
}
