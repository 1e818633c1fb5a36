package com.talrobex.framework.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ad.config.Logger;

public class StreamUtils {
    private static final String TAG = "StreamUtils";

    /**
     * Reads the whole stream as UTF-8 and closes it; null when reading fails.
     */
    public static String readString(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(is, out);
            // Bytes are collected first and decoded once, so multi-byte characters split across
            // reads still decode correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    public static String readString(String path) {
        try {
            // A missing file gives null; readString closes the stream it opens.
            return readString(new FileInputStream(path));
        } catch (IOException e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    /**
     * The first line that starts with the prefix, or null.
     */
    public static String findLine(File file, String prefix) {
        BufferedReader reader = null;
        try {
            // FileReader decodes with the platform's default charset.
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // An empty prefix matches the first line.
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return null;
    }

    public static boolean copyAssetToFile(Context context, String assetPath, String filePath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(assetPath);
            // Overwrites filePath, whose folder must already exist.
            os = new FileOutputStream(filePath);
            copy(is, os);
            return true;
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
    }

    /**
     * Leaves both streams open; callers close them. Package-private, so FileUtils in this package
     * can use it.
     */
    static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
    }
}
