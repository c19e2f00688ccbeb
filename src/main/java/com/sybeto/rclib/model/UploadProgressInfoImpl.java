/*
 * Tracks upload progress for several files in a map keyed by the MD5 of each absolute path; each
 * value holds bytes sent and file size. addFileInfo registers a file first. Each progress report
 * updates that file's count, then sums all entries and hands both the file's figures and the
 * combined figures to the callback.
 */
package com.sybeto.rclib.model;

import android.util.Log;

import com.sybeto.common.utils.encrypt.MD5Util;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class UploadProgressInfoImpl extends HashMap<String, long[]> implements IUploadInfo {
	private final String TAG = "UploadProgressInfoImpl";
	private OnCallback onCallback;

	private UploadProgressInfoImpl(OnCallback onCallback) {
		super();
		this.onCallback = onCallback;
	}

	public static IUploadInfo create(OnCallback callback) {
		return new UploadProgressInfoImpl(callback);
	}

	@Override
	public void addFileInfo(File file) {
		// Index 0 holds bytes sent and starts at 0; index 1 holds the size read from the file when
		// it is registered.
		put(MD5Util.md5(file.getAbsolutePath()), new long[]{0, file.length()});
	}

	@Override
	public void updateFileProgress(String path, long cur, long total) {
		// The path must hash to the same key as the absolute path registered earlier; if it does
		// not, no entry changes, but the callback still fires with the current totals.
		long[] ary = get(MD5Util.md5(path));
		if (ary != null) {
			ary[0] = cur;
		}
		ary = getProgressAry();
		Log.d(TAG, "updateFileProgress fileProgress:" + cur + ", fileSize:" + total + ", progress:" + ary[0] + ", total:" + ary[1] + ", filePath:" + path);
		onCallback.callback(path, cur, total, ary[0], ary[1]);
	}

	@Override
	public final void onProgress(String path, long cur, long total) {
		updateFileProgress(path, cur, total);
	}

	@Override
	public long[] getProgressAry() {
		// Index 0 sums bytes sent and index 1 sums sizes; for example, files of 100 and 300 bytes
		// with 50 bytes sent give {50, 400}.
		long[] ary = {0, 0};
		for (long[] value : values()) {
			ary[0] += value[0];
			ary[1] += value[1];
		}
		return ary;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(TAG + " {\n");
		for (Map.Entry<String, long[]> entry : entrySet()) {
			sb.append('"').append(entry.getKey()).append("\":")
					.append(Arrays.toString(entry.getValue()))
					.append("\n");
		}
		sb.append("}");
		return sb.toString();
	}

	public interface OnCallback {
		void callback(String path, long cur, long total, long progress, long totalSize);
	}
}
