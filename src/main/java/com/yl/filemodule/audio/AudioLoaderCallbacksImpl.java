/*
 * Loads audio rows from MediaStore through the activity's LoaderManager and hands each finished
 * cursor to the stored callback. init must run before getDataWithCallBack, which starts or reuses
 * the loader under id 10; onDestroy destroys that loader and drops both references.
 */
package com.yl.filemodule.audio;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.DataSource;

class AudioLoaderCallbacksImpl implements AudioLoaderCallbacks, DataSource<DataSource.LoadDataCallback> {

    public static final int id = 10;
    BaseThemeActivity activity;
    DataSource.LoadDataCallback callback;

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Queries external audio for id, date added, file path, duration and size, newest first.
        return new CursorLoader(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
        }, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The cursor is passed on unread, together with the loader id.
        callback.onTasksLoaded(data, loader.getId());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void init(BaseThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getDataWithCallBack(DataSource.LoadDataCallback callback) {
        this.callback = callback;
        // initLoader reuses an existing loader with this id rather than starting a new one.
        LoaderManager.getInstance(activity).initLoader(id, null, this);
    }

    @Override
    public void onDestroy() {
        LoaderManager.getInstance(activity).destroyLoader(id);
        activity = null;
        callback = null;
    }
}
