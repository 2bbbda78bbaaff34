package com.tormerio.b.a;

import com.tormerio.app.framework.AppContext;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the maker's download-file helper, kept under the one name the code uses
 * (com.tormerio.b.a.a_2): where a downloaded URL is kept, and the saving of a download.
 */
public class a_2 {

    /** The local path for a URL: the downloads folder of the app's files, named by the URL. */
    public static String a(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return AppContext.getContext().getFilesDir() + "/downloads/" + Integer.toHexString(url.hashCode()) + "_" + name;
    }

    /** Writes the data to the path, through a temporary file; false when that fails. */
    public static boolean a(String path, byte[] data) {
        File file = new File(path);
        File temp = new File(path + ".tmp");
        File parent = file.getParentFile();
        if (data == null || (parent != null && !parent.isDirectory() && !parent.mkdirs())) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (Exception e) {
            temp.delete();
            return false;
        }
        return (!file.exists() || file.delete()) && temp.renameTo(file);
    }
}
