/*
 * Loads MediaStore video thumbnail rows, each holding a video ID and a file path with the newest
 * row first, through the AndroidX LoaderManager. Each finished cursor is passed to the registered
 * LoadDataCallback. init must run before getDataWithCallBack, which uses the stored activity to
 * start the loader. onDestroy destroys the loader and drops both references.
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

public class VideoThumbnailsLoaderCallbacksImpl implements VideoLoaderCallbacks, DataSource<DataSource.LoadDataCallback> {
    /**
     * Passed back through loader.getId() in onLoadFinished, so a shared callback can tell this
     * cursor apart from the video cursor.
     */
    public static final int id = 12;

    BaseThemeActivity activity;
    DataSource.LoadDataCallback callback;
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{
                MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.DATA
        };
        // Sorting by descending _ID puts the most recently added thumbnail rows first.
        String sortOrder = MediaStore.Video.Thumbnails._ID + " DESC";
        return new CursorLoader(activity, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        callback.onTasksLoaded(data, loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void init(BaseThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getDataWithCallBack(LoadDataCallback callback) {
        this.callback = callback;
        LoaderManager.getInstance(this.activity).initLoader(id, null, this);
    }

    @Override
    public void onDestroy() {
        LoaderManager.getInstance(this.activity).destroyLoader(id);
        this.activity = null;
        this.callback = null;
    }
}
