/*
 * Groups static helpers that read files, assets and raw resources whole into memory, parse and
 * write comma-separated tables, copy, unzip and delete files, and hash text. Every reader ends in
 * readBytes, which drains and always closes the stream; the CSV readers then pass the decoded text
 * to splitLines, so they share its byte-order-mark stripping, CRLF handling and blank-line
 * skipping. Writers and copiers go through ensureFile so missing parent folders are created first.
 * csvCache is the only shared state and is guarded by its own lock.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

import com.tormerio.app.framework.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, asset and CSV helpers. The CSV files have a header row naming the columns; values hold no
 * commas (the localization table writes them as "|").
 */
public class FileUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * Keyed by path; holds the very list objects returned to callers, so changing a returned list
     * changes what later cached reads see.
     */
    private static final Map<String, List<Map<String, String>>> csvCache = new HashMap<>();

    /**
     * One map per data row, keyed by the header's column names. Blank lines are skipped.
     */
    public static List<Map<String, String>> readCsv(String path) throws IOException {
        List<String[]> lines = readSplitLines(path);
        List<Map<String, String>> rows = new ArrayList<>();
        if (lines.isEmpty()) {
            return rows;
        }
        // The header is the first non-blank line, since splitLines has already dropped blank ones.
        String[] header = lines.get(0);
        for (int i = 1; i < lines.size(); i++) {
            String[] values = lines.get(i);
            Map<String, String> row = new LinkedHashMap<>();
            for (int c = 0; c < header.length; c++) {
                // Short rows are padded and long rows cut to the header: with header "id,name",
                // the line "7" gives {id=7, name=""} and "7,a,x" drops "x".
                row.put(header[c], c < values.length ? values[c] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Returns the rows read earlier for this path unless reload is true.
     */
    public static List<Map<String, String>> readCsvWithCache(String path, boolean reload) throws IOException {
        synchronized (csvCache) {
            List<Map<String, String>> rows = csvCache.get(path);
            // Reading runs inside the lock, so other threads wait; if readCsv throws, any old
            // entry for the path stays in place.
            if (rows == null || reload) {
                rows = readCsv(path);
                csvCache.put(path, rows);
            }
            return rows;
        }
    }

    /**
     * Maps column keyColumn to column valueColumn for every row after the header.
     */
    public static Map<String, String> readCsvAsMap(String path, int keyColumn, int valueColumn, String encoding) throws IOException {
        List<String[]> lines = splitLines(readText(new FileInputStream(path), encoding));
        Map<String, String> map = new LinkedHashMap<>();
        // Starting at 1 skips the header; rows too short for either column are dropped, and for a
        // repeated key the later row's value wins.
        for (int i = 1; i < lines.size(); i++) {
            String[] values = lines.get(i);
            if (values.length > keyColumn && values.length > valueColumn) {
                map.put(values[keyColumn], values[valueColumn]);
            }
        }
        return map;
    }

    /**
     * Every non-blank line split at its commas, the header included.
     */
    public static List<String[]> readSplitLines(String path) throws IOException {
        return splitLines(readText(new FileInputStream(path), "UTF-8"));
    }

    /**
     * Writes a header of columns, then each row's value per column, or that column's default when
     * the row has none.
     */
    public static void writeCsv(String path, List<Map<String, String>> rows, String[] columns, String[] defaults) throws IOException {
        // FileOutputStream truncates an existing file, so the table is rewritten from scratch.
        Writer writer = new OutputStreamWriter(new FileOutputStream(ensureFile(path)), "UTF-8");
        try {
            writer.write(join(columns));
            for (Map<String, String> row : rows) {
                String[] values = new String[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    String value = row.get(columns[c]);
                    // defaults is indexed like columns and is read only when a row lacks that
                    // column or maps it to null.
                    values[c] = value != null ? value : defaults[c];
                }
                writer.write(join(values));
            }
        } finally {
            writer.close();
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFileToString(String path) {
        try {
            return readText(new FileInputStream(path), "UTF-8");
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so it also yields null.
            return null;
        }
    }

    /**
     * An asset's text, or null when it cannot be read. path is relative to the assets folder.
     */
    public static String readAsset(Context context, String path) {
        try {
            return readText(context.getAssets().open(path), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static String readRawResource(Context context, int resId) {
        try {
            return readText(context.getResources().openRawResource(resId), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bytes of a file, or of an asset when the path starts with file:///android_asset/; null when
     * it cannot be read.
     */
    public static byte[] fetchBytes(String path) {
        try {
            InputStream in = path.startsWith(ASSET_PREFIX)
                    ? AppContext.getContext().getAssets().open(path.substring(ASSET_PREFIX.length()))
                    : new FileInputStream(path);
            return readBytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFile(String src, String dst) {
        try {
            // A missing source fails here, before ensureFile could create an empty destination.
            return copy(new FileInputStream(src), dst);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * src is relative to the assets folder.
     */
    public static boolean copyAsset(String src, String dst) {
        try {
            return copy(AppContext.getContext().getAssets().open(src), dst);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unlike the copy helpers, failures propagate as IOException instead of returning false.
     */
    public static boolean unzipFile(String zip, String dir) throws IOException {
        return unzip(new FileInputStream(zip), dir);
    }

    public static boolean unzipAsset(String zip, String dir) throws IOException {
        return unzip(AppContext.getContext().getAssets().open(zip), dir);
    }

    public static void moveFileToDirectory(File src, File destDir, boolean createDestDir) throws IOException {
        // Delegates to Apache Commons IO, which creates destDir only when createDestDir is true.
        org.apache.commons.io.FileUtils.moveFileToDirectory(src, destDir, createDestDir);
    }

    /**
     * Creates the file and its parent folders when missing. A file that cannot be created is
     * still returned; writing to it then fails.
     */
    public static File ensureFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteTree(File file) {
        // listFiles returns null for a plain file, so recursion stops there; children go first
        // because a folder must be empty to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public static void deleteRecursively(String path) {
        deleteTree(new File(path));
    }

    /**
     * Deletes the entries of dir that filter accepts.
     */
    public static void deleteFiltered(File dir, FilenameFilter filter) {
        // The filter sees only dir's direct entries; an accepted folder is removed whole, and dir
        // itself is kept.
        File[] children = dir.listFiles(filter);
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes to two digits, e.g. -1 becomes "ff",
                // giving 32 lowercase hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The fallback is the decimal String.hashCode, a different format from the hex digest.
            return String.valueOf(text.hashCode());
        }
    }

    private static List<String[]> splitLines(String text) {
        List<String[]> lines = new ArrayList<>();
        // Drops a leading byte-order mark that would otherwise become part of the first column
        // name.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        for (String line : text.split("\r?\n")) {
            if (line.trim().length() > 0) {
                // The limit -1 keeps trailing empty fields: "a,," splits into three values, not
                // one.
                lines.add(line.split(",", -1));
            }
        }
        return lines;
    }

    private static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        // Every line, header included, ends with a single \n.
        return sb.append('\n').toString();
    }

    private static String readText(InputStream in, String encoding) throws IOException {
        return new String(readBytes(in), encoding);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the caller's stream even when reading fails, so the public helpers never
            // close streams themselves.
            in.close();
        }
    }

    private static boolean copy(InputStream in, String dst) throws IOException {
        // The whole source is held in memory before the destination is opened and truncated.
        byte[] data = readBytes(in);
        OutputStream out = new FileOutputStream(ensureFile(dst));
        try {
            out.write(data);
            return true;
        } finally {
            out.close();
        }
    }

    private static boolean unzip(InputStream in, String dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            String root = new File(dir).getCanonicalPath();
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // Canonical paths resolve ".." and links, so an entry like "../x.png" that lands
                // outside dir stops extraction with an IOException; files written before it stay.
                if (!targetPath.equals(root) && !targetPath.startsWith(root + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // ensureFile creates the entry's folders, needed when an archive lists files
                // without separate folder entries.
                OutputStream out = new FileOutputStream(ensureFile(target.getPath()));
                try {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            // Reaching the end returns true; every failure throws instead of returning false.
            return true;
        } finally {
            zip.close();
        }
    }
}
