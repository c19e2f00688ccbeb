/*
 * Copies the body of an HTTP GET response into a local file. Four overloads differ in how the
 * target file is named and in whether progress is posted to an Android Handler. All of them share
 * one volatile cancel flag and the current connection field. Each download call resets the flag to
 * true and stores its connection, and setDownLoadApp(false) from another thread clears the flag
 * and disconnects that connection. Each call returns 0 on success, -1 on an I/O failure, or -2
 * when the flag was cleared, and it deletes the partial file in both failure cases.
 */
package com.galtedex.updatemanager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoader {

    /**
     * Cancel flag that every download loop reads. It is volatile so a write from the caller's
     * thread is seen by the downloading thread without locking. Each download call sets it back to
     * true on entry, so a cancel made before a call starts has no effect on that call.
     */
    private volatile boolean isDownLoadApp = true;

    /**
     * Connection of the latest download, kept so setDownLoadApp can disconnect it from another
     * thread. Each new download overwrites it, so one instance tracks one download at a time.
     */
    private volatile HttpURLConnection conn = null;

    /**
     * 是否需要下载，同时断开当前连接
     *
     * @param isDownLoadApp
     *            false 取消正在进行的下载
     */
    public void setDownLoadApp(boolean isDownLoadApp) {
        // The flag is written before disconnecting. When the disconnect makes a blocked read fail,
        // the catch block then already sees false and returns -2 rather than -1.
        this.isDownLoadApp = isDownLoadApp;
        if (conn != null) {
            try {
                // Any exception from disconnect is swallowed; the cleared flag alone still stops
                // the loop at its next check.
                conn.disconnect();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 下载文件
     *
     * @param url
     *            下载地址
     * @param savedPath
     *            保存的路径
     * @return 0 下载成功， -1 下载出错， -2 下载已取消
     */
    public int download(String url, String savedPath) {
        // Reset on entry so an earlier cancel does not abort this download.
        isDownLoadApp = true;
        DataInputStream inStream = null;
        DataOutputStream outStream = null;
        File file = null;
        try {
            file = new File(savedPath);
            // Missing parent directories are created so the output stream can open the file; the
            // stream itself creates or truncates the file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The output is opened before connecting, so an unwritable path fails with
            // FileNotFoundException before any network traffic.
            FileOutputStream fs = new FileOutputStream(file);
            outStream = new DataOutputStream(new BufferedOutputStream(fs));
            URL urls = new URL(url);
            conn = (HttpURLConnection) urls.openConnection();
            // Connect and read waits are each capped at 30 000 ms. A stall past either one raises
            // an IOException, which gives -1, or -2 if the download was cancelled meanwhile.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            InputStream in = conn.getInputStream();
            inStream = new DataInputStream(new BufferedInputStream(in));
            byte[] buffer = new byte[4 * 1024];
            int byteread = 0;
            // The flag is checked only after each read returns, so a cancel stops the copy within
            // one 4 KB chunk; a read that is blocked is ended by the disconnect in setDownLoadApp
            // instead.
            while ((byteread = inStream.read(buffer)) != -1 && isDownLoadApp) {
                outStream.write(buffer, 0, byteread);
                outStream.flush();
            }
            // The loop ends either at end of stream or because the flag went false; this check
            // tells the two apart and removes the partial file on cancel.
            if (!isDownLoadApp) {
                file.delete();
                return -2;
            }

        } catch (FileNotFoundException e) {
            e.toString();
            // The partial or empty file is removed, and the flag decides whether the failure
            // counts as a cancel (-2) or an error (-1).
            file.delete();
            if (!isDownLoadApp) {
                return -2;
            }
            return -1;
        } catch (IOException e) {
            file.delete();
            e.toString();
            if (!isDownLoadApp) {
                return -2;
            }
            return -1;
        } finally {
            // Resources close in the order input, output, connection; closing the output writes
            // any buffered bytes. An IOException here makes the finally block return -1 or -2,
            // which replaces the value chosen in the try, 0 included.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.toString();
                if (!isDownLoadApp) {
                    return -2;
                }
                return -1;
            }
        }
        // Reached only when the stream ended with the flag still true and every close succeeded.
        return 0;
    }

    /**
     * 下载文件
     *
     * @param url
     *            下载地址
     * @param savedPath
     *            保存的目录
     * @param handler
     *            接收进度百分比（arg1）的 Handler
     * @param apkName
     *            保存的文件名（不含 .apk）
     * @param progress
     *            进度消息的 what
     * @return 0 下载成功， -1 下载出错， -2 下载已取消
     */
    public int download(String url, String savedPath, android.os.Handler handler, String apkName, int progress,
                        int maxProgress) {
        isDownLoadApp = true;
        DataInputStream inStream = null;
        DataOutputStream outStream = null;
        File file = null;
        try {
            // savedPath is a directory here, e.g. savedPath "/sdcard/upd" with apkName "app" gives
            // "/sdcard/upd/app.apk".
            file = new File(savedPath, apkName + ".apk");
            System.out.println("path:" + file.getAbsolutePath());
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fs = new FileOutputStream(file);
            outStream = new DataOutputStream(new BufferedOutputStream(fs));
            URL urls = new URL(url);
            conn = (HttpURLConnection) urls.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // getContentLength gives -1 when the server sends no length. Holding it as a long
            // makes bytesum * 100 use long arithmetic, so it cannot overflow for large files.
            long bytetotal = conn.getContentLength();
            long bytesum = 0;
            int byteread = 0;
            InputStream in = conn.getInputStream();
            inStream = new DataInputStream(new BufferedInputStream(in));
            byte[] buffer = new byte[4 * 1024];
            while ((byteread = inStream.read(buffer)) != -1 && isDownLoadApp) {
                bytesum += byteread;
                outStream.write(buffer, 0, byteread);
                outStream.flush();
                // Example: with a 1 048 576-byte total and 262 144 bytes read, 26 214 400 / 1 048
                // 576 = 25. An unknown or zero length gives 0 on every chunk.
                int percent = bytetotal > 0 ? (int)(bytesum*100 / bytetotal) : 0;
                // The log shows the numerator bytesum * 100, not the raw byte count.
                Log.i("fx_download", bytesum * 100 + "/" + bytetotal + " = "+percent);

                int percentInt = 0;
                // Caps the reported value at 100 when more bytes arrive than Content-Length
                // announced. For example, 1 100 of 1 000 bytes gives 110 from the formula but 100
                // here.
                if (bytetotal > 0 && bytesum >= bytetotal) {
                    percentInt = 100;
                    // Message.obtain() reuses a pooled message; sendMessage attaches this handler
                    // as the target.
                    Message msg = Message.obtain();
                    msg.what = progress;
                    msg.arg1 = percentInt;
                    // One message is sent after every chunk, from the downloading thread. The
                    // handler must not be null, because this overload sends without checking.
                    handler.sendMessage(msg);
                } else {
                    percentInt = percent;
                    Message msg = Message.obtain();
                    msg.what = progress;
                    msg.arg1 = percentInt;
                    handler.sendMessage(msg);
                }

            }
            if (!isDownLoadApp) {
                file.delete();
                return -2;
            }

        } catch (FileNotFoundException e) {
            e.toString();
            file.delete();
            if (!isDownLoadApp) {
                return -2;
            }
            return -1;
        } catch (IOException e) {
            file.delete();
            e.toString();
            if (!isDownLoadApp) {
                return -2;
            }
            return -1;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.toString();
                if (!isDownLoadApp) {
                    return -2;
                }
                return -1;
            }
        }
        return 0;
    }

    /**
     * 下载文件
     *
     * @param url
     *            下载地址
     * @param savedPath
     *            保存的路径
     * @param handler
     *            接收进度百分比（arg1）的 Handler
     * @param progress
     *            进度消息的 what
     * @return 0 下载成功， -1 下载出错， -2 下载已取消
     */
    public int download(String url, String savedPath, android.os.Handler handler, int progress, int maxprogress) {
        isDownLoadApp = true;
        DataInputStream inStream = null;
        DataOutputStream outStream = null;
        File file = null;
        try {
            // savedPath is the full file path here, not a directory.
            file = new File(savedPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fs = new FileOutputStream(file);
            outStream = new DataOutputStream(new BufferedOutputStream(fs));
            URL urls = new URL(url);
            conn = (HttpURLConnection) urls.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // A length of -1 (unknown) makes every progress value 0 below.
            long bytetotal = conn.getContentLength();
            long bytesum = 0;
            int byteread = 0;
            InputStream in = conn.getInputStream();
            inStream = new DataInputStream(new BufferedInputStream(in));
            byte[] buffer = new byte[4 * 1024];
            while ((byteread = inStream.read(buffer)) != -1 && isDownLoadApp) {
                bytesum += byteread;
                outStream.write(buffer, 0, byteread);
                outStream.flush();
                // Same integer percent as the named-APK overload, e.g. 3 000 of 12 000 bytes gives
                // 25.
                int percent = bytetotal > 0 ? (int) (bytesum * 100 / bytetotal) : 0;
                int percentInt = 0;
                // Clamps to 100 once the known total is reached or passed; every chunk posts a
                // message, so the handler must be non-null.
                if (bytetotal > 0 && bytesum >= bytetotal) {
                    percentInt = 100;
                    Message msg = Message.obtain();
                    msg.what = progress;
                    msg.arg1 = percentInt;
                    handler.sendMessage(msg);
                } else {
                    percentInt = percent;
                    Message msg = Message.obtain();
                    msg.what = progress;
                    msg.arg1 = percentInt;
                    handler.sendMessage(msg);
                }

            }
            if (!isDownLoadApp) {
                file.delete();
                return -2;
            }

        } catch (FileNotFoundException e) {
            e.toString();
            file.delete();
            if (!isDownLoadApp) {
                return -2;
            }
            return -1;
        } catch (IOException e) {
            file.delete();
            e.toString();
            if (!isDownLoadApp) {
                return -2;
            }
            return -1;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.toString();
                if (!isDownLoadApp) {
                    return -2;
                }
                return -1;
            }
        }
        return 0;
    }

    /**
     * 下载文件，进度消息中 arg1 为文件总大小，arg2 为已下载字节数
     *
     * @param url
     *            下载地址
     * @param savedPath
     *            保存的路径
     * @param handler
     *            接收进度的 Handler，可为 null
     * @param progress
     *            进度消息的 what
     * @return 0 下载成功， -1 下载出错， -2 下载已取消
     */
    public int download(String url, String savedPath, android.os.Handler handler, int progress) {
        isDownLoadApp = true;
        DataInputStream inStream = null;
        DataOutputStream outStream = null;
        File file = null;
        try {
            file = new File(savedPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fs = new FileOutputStream(file);
            outStream = new DataOutputStream(new BufferedOutputStream(fs));
            URL urls = new URL(url);
            conn = (HttpURLConnection) urls.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // The int length is passed unchanged in arg1, so a receiver gets -1 when the server
            // gives no length.
            int bytetotal = conn.getContentLength();// 如果失败则返回 -1
            int byteread = 0;
            InputStream in = conn.getInputStream();
            inStream = new DataInputStream(new BufferedInputStream(in));
            byte[] buffer = new byte[4 * 1024];
            int progressNum = 0;
            while ((byteread = inStream.read(buffer)) != -1 && isDownLoadApp) {
                outStream.write(buffer, 0, byteread);
                outStream.flush();
                // The handler may be null; then the loop only copies bytes and no count is kept.
                if (handler != null) {
                    progressNum += byteread;
                    // obtainMessage presets this handler as the target of the message.
                    Message msg = handler.obtainMessage();
                    msg.what = progress;
                    msg.arg1 = bytetotal;
                    // arg2 is the running byte total, e.g. after reads of 4096, 4096 and 1000
                    // bytes it is 9192.
                    msg.arg2 = progressNum;
                    handler.sendMessage(msg);
                }
            }
            if (!isDownLoadApp) {
                file.delete();
                return -2;
            }

        } catch (FileNotFoundException e) {
            e.toString();
            file.delete();
            if (!isDownLoadApp) {
                return -2;
            }
            return -1;
        } catch (IOException e) {
            file.delete();
            e.toString();
            if (!isDownLoadApp) {
                return -2;
            }
            return -1;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.toString();
                if (!isDownLoadApp) {
                    return -2;
                }
                return -1;
            }
        }
        // Success: the end of stream was reached without a cancel and all closes succeeded.
        return 0;
    }
}
