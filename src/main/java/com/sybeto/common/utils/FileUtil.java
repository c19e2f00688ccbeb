/*
 * Copies files and directory trees, optionally checking each copied file by MD5 through a
 * callback. It also writes streams to files, counts files in a tree, hashes files to lowercase hex
 * and formats byte counts. copy walks the source tree and hands each regular file to the private
 * copyFile, which streams it and, when a callback is given, hashes both ends and lets the
 * callback's answer decide whether copying goes on. I/O errors inside the copy, write and hash
 * methods are caught and reported as false or null returns.
 */
package com.sybeto.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;

public class FileUtil {

    private static final String TAG = "USBBroadcastReceiver";

    /**
     * to is a destination directory: it is created if missing, and a single source file lands
     * inside it under its own name. Subdirectories are mirrored recursively, and the walk stops
     * with false at the first failing entry, leaving files already copied in place. to must be
     * non-null.
     */
    public static boolean copy(File from, File to, CopyCallback callback) {
        if (from == null || !from.exists()) {
            Log.d(TAG, "file not found:" + from);
            return false;
        }

        if (!to.exists()) {
            to.mkdirs();
        }

        if (from.isDirectory()) {
            File[] files = from.listFiles();
            // An unreadable or empty source directory returns false, so one empty subdirectory
            // fails the whole copy.
            if (files == null || files.length == 0) {
                return false;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    if (!copy(file, new File(to, file.getName()), callback)) {
                        return false;
                    }
                } else {
                    if (!copyFile(file, new File(to, file.getName()), callback)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return copyFile(from, new File(to, from.getName()), callback);
        }
    }

    /**
     * Streams in 4 KB chunks; without a callback the result is true once the bytes are written,
     * with one the result is the callback's answer.
     */
    private static boolean copyFile(File from, File to, CopyCallback callback) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if (callback != null) {
                callback.onStartCopy(from, to);
            }

            inputStream = new FileInputStream(from);
            outputStream = new FileOutputStream(to);
            int len = 0;
            byte[] bb = new byte[4 * 1024];
            while ((len = inputStream.read(bb)) != -1) {
                outputStream.write(bb, 0, len);
            }
            if (callback == null) {
                return true;
            }
            // Both files are read again in full to hash them, so a verified copy reads each file
            // twice.
            String fromMD5 = fileToMD5(from);
            String toMD5 = fileToMD5(to);
            return callback.onCallback(from, fromMD5,
                    to, toMD5,
                    TextUtils.equals(fromMD5, toMD5));
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the callback still hears about it, with null hashes and isSame
            // false; without a callback the result is false.
            return callback != null && callback.onCallback(from, null,
                    to, null,
                    false);
        } finally {
            closeStream(inputStream);
            closeStream(outputStream);
        }
    }

    /**
     * The caller owns inputStream and must close it; only dest's stream is closed here. Returns
     * false on any exception, and dest may then hold partial data.
     */
    public static boolean writeBytesToFile(InputStream inputStream, File dest) {
        FileOutputStream fos = null;
        try {
            byte[] buf = new byte[2048];
            int length;
            fos = new FileOutputStream(dest);
            while ((length = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void closeStream(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts only non-directory entries, recursively; directories themselves add nothing, a
     * missing path gives 0 and a plain file gives 1.
     */
    public static int countDirectory(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }

        if (file.isDirectory()) {
            int count = 0;
            File[] files = file.listFiles();
            if (files == null) {
                return 0;
            }
            for (File child : files) {
                count += countDirectory(child);
            }
            return count;

        }

        return 1;
    }

    public static String fileToMD5(File file) {
        // Returns null for a null path, a directory, a missing file or any read error.
        if (file != null && file.isFile()) {
            FileInputStream in = null;
            MessageDigest md5;
            try {
                in = new FileInputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                md5 = MessageDigest.getInstance("MD5");
                while ((len = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }

                return convertHashToString(md5.digest());
            } catch (Exception e) {
                return null;
            } finally {
                closeStream(in);
            }
        }
        return null;
    }

    public static String fileToSHA1(File file) {
        if (file != null && file.isFile()) {
            FileInputStream in = null;
            MessageDigest digest;
            try {
                in = new FileInputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                digest = MessageDigest.getInstance("SHA-1");
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }

                return convertHashToString(digest.digest());
            } catch (Exception e) {
                return null;
            } finally {
                closeStream(in);
            }
        }
        return null;
    }

    private static String convertHashToString(byte[] md5Bytes) {
        StringBuilder builder = new StringBuilder();
        String temp;
        for (byte md5Byte : md5Bytes) {
            // Adding 0x100 forces three hex digits so substring(1) keeps exactly two: byte 0x0A
            // gives "10a" and then "0a", and byte -1 masks to 255, giving "1ff" and then "ff".
            temp = Integer.toString((md5Byte & 0xFF) + 0x100, 16).substring(1);
            builder.append(temp);
        }
        return builder.toString().toLowerCase();
    }

    /**
     * Units are 1024-based and scale sets the decimal places, rounded half-up. E.g. 5,242,880
     * bytes with scale 1 gives "5.0 MB", and sizes under 1 KB show as a fraction of a KB.
     */
    public static String getFileSizeStringFormat(long size, int scale) {
        long all = size;
        double kb = (double) all / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;
        // Units are chosen by the first quotient below 1, e.g. 1,572,864 bytes gives mb 1.5, so gb
        // < 1 and the result is "1.5 MB".
        if (mb < 1) {
            // Going through Double.toString rounds the shortest decimal form of the value, not its
            // full binary expansion.
            BigDecimal bd = new BigDecimal(Double.toString(kb));
            return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + " KB"; // KB
        } else if (gb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(mb));
            return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + " MB"; // mb
        } else if (tb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(gb));
            return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + " GB"; // gb
        } else {
            // The TB branch builds the BigDecimal from the double itself, so it rounds the exact
            // binary value.
            BigDecimal bd = new BigDecimal(tb);
            return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + " TB"; // tb
        }
    }

    public static String getFileSizeStringFormat(long size) {
        return getFileSizeStringFormat(size, 1);
    }

    /**
     * Unlike copy, to is the target file itself. Each onProgress call gets only that chunk's
     * length, so callers must sum the calls for a running total; any exception gives false.
     */
    public static boolean copyFile(File from, File to, CopyProgressCallback callback) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(from);
            outputStream = new FileOutputStream(to);
            int len = 0;
            byte[] bb = new byte[4 * 1024];
            while ((len = inputStream.read(bb)) != -1) {
                outputStream.write(bb, 0, len);

                if (callback != null) {
                    callback.onProgress(len);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStream(inputStream);
            closeStream(outputStream);
        }
    }

    public interface CopyProgressCallback {
        void onProgress(int size);
    }

    public interface CopyCallback {
        /**
         * 开始copy
         */
        void onStartCopy(File from, File to);
        /**
         * 拷贝结束
         * @return 返回false, 拷贝停止
         */
        boolean onCallback(File from, String fromMD5, File to, String toMD5, boolean isSame);

    }
}
