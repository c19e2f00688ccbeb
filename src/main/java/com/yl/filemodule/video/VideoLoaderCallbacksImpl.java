/*
 * Queries the external MediaStore video table through a CursorLoader, newest first, and hands the
 * cursor to a LoadDataCallback. init must come before getDataWithCallBack, which starts the loader
 * under a fixed id. onDestroy destroys that loader and clears the activity and callback
 * references.
 */
package com.yl.filemodule.video;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.DataSource;

public class VideoLoaderCallbacksImpl implements VideoLoaderCallbacks, DataSource<DataSource.LoadDataCallback> {
    /**
     * A fixed id, so initLoader with it reuses an existing loader instead of starting a new query.
     */
    public static final int id = 11;
    BaseThemeActivity activity;
    LoadDataCallback callback;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Columns read: the row id, the name, the date added, the file path, width, height,
        // duration in milliseconds and size in bytes.
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE};
        // With no selection, every row of the external video table is returned, sorted by
        // DATE_ADDED in descending order.
        return new CursorLoader(
                activity,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Passes the loader id along with the cursor.
        callback.onTasksLoaded(cursor, loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 在初始化中 保存Activity的引用
     */
    @Override
    public void init(BaseThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getDataWithCallBack(LoadDataCallback callback) {
        this.callback = callback;
        LoaderManager.getInstance(activity).initLoader(id, null, this);
    }

    /**
     * 在onDestroy中调用此方法
     */
    @Override
    public void onDestroy() {
        // The loader is destroyed before the activity reference is cleared, because
        // LoaderManager.getInstance needs the activity.
        LoaderManager.getInstance(activity).destroyLoader(id);
        activity = null;
        callback = null;
    }
}
