package vn.belsanex.tool.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File helpers shared by the resource and version generators.
 */
public class Utils {

    /**
     * Every file under root, each folder's entries in name order; a null extensions array keeps
     * all files, otherwise only names ending with one of them, ignoring case.
     */
    public static List<File> getAllFileWithExtension(File root, String[] extensions) {
        List<File> result = new ArrayList<File>();
        // listFiles gives null for a missing path, a plain file or a read error; each case yields
        // an empty list.
        File[] entries = root.listFiles();
        if (entries == null) {
            return result;
        }
        // File order is lexicographic by path, case-sensitive on Unix and not on Windows, so
        // output order can differ across platforms.
        Arrays.sort(entries);
        for (File entry : entries) {
            if (entry.isDirectory()) {
                result.addAll(getAllFileWithExtension(entry, extensions));
            } else if (extensions == null || hasExtension(entry, extensions)) {
                result.add(entry);
            }
        }
        return result;
    }

    private static boolean hasExtension(File file, String[] extensions) {
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            // Extensions are matched as name suffixes, so they need the leading dot; "png" without
            // it would also match "apng".
            if (name.endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The path of file relative to root, with '/' separators whatever the platform.
     */
    public static String getRelativizePath(File root, File file) {
        // root and file must both be absolute or both relative, or relativize throws
        // IllegalArgumentException. Example: /p/res/Game and /p/res/Game/res/ui.png give
        // "res/ui.png", on Windows as well.
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    public static String getFileNameWithoutExtension(File file) {
        String name = file.getName();
        // Only the last dot counts, so font.fnt.png gives font.fnt; a name without a dot is
        // returned whole.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * MD5 of the file's bytes as 32 lowercase hex digits, or null when the file can't be read.
     */
    public static String hashFile(File file) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    messageDigest.update(buffer, 0, n);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : messageDigest.digest()) {
                // A negative byte is printed unsigned, so -1 becomes "ff" and every byte gives
                // exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
