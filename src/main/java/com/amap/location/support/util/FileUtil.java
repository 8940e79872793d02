/*
 * Small file helpers: writing a string, reading all lines, and shared static log and cache
 * directory paths that default to the relative "sdcard/".
 */
package com.amap.location.support.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    private static String logDir = "sdcard/";
    private static String cacheDir = "sdcard/";

    /**
     * Returns false for a null file or any exception, null content included; append chooses
     * between appending and truncating, and StreamUtil.close closes the writer in finally.
     */
    public static boolean writeFile(String content, File file, boolean append) {
        if (file == null) {
            return false;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file.getAbsolutePath(), append);
            writer.write(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(writer);
        }

        return false;
    }

    /**
     * Never returns null: a null or missing file gives an empty list, and an IOException mid-read
     * returns the lines read so far, without line terminators.
     */
    public static List<String> readLines(File file) {
        List<String> lines = new ArrayList<>();
        BufferedReader br = null;
        try {
            if (file != null && file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
        } finally {
            StreamUtil.close(br);
        }
        return lines;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static void setLogDir(String dir) {
        FileUtil.logDir = dir;
    }

    public static void setCacheDir(String dir) {
        FileUtil.cacheDir = dir;
    }
}
