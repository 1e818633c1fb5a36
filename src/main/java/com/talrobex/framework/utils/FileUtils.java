package com.talrobex.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ad.config.Logger;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The file's text, or null when it is missing or unreadable.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return StreamUtils.readString(file.getPath());
    }

    /**
     * Replaces any existing content after creating the parent folders. Errors are logged and give
     * false.
     */
    public static boolean writeFile(String content, File file) {
        OutputStream os = null;
        try {
            makeDirs(file.getParentFile());
            os = new FileOutputStream(file);
            // Always UTF-8, the charset readFile decodes with.
            os.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    public static boolean delete(File file) {
        // Null gives false instead of throwing.
        return file != null && file.delete();
    }

    public static File makeDirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Unlike the other methods, this one throws its failures to the caller; both streams are
     * closed either way.
     */
    public static void copy(File from, File to) throws IOException {
        makeDirs(to.getParentFile());
        FileInputStream is = new FileInputStream(from);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(to);
            StreamUtils.copy(is, os);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
    }
}
