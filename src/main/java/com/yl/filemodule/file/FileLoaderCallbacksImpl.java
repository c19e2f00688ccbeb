/*
 * Queries the media store for PDF files through a CursorLoader and forwards each finished cursor
 * to one registered callback. init must run first to bind the activity; getDataWithCallBack then
 * stores the callback and starts or reuses the loader; onDestroy destroys that loader and drops
 * both references.
 */
package com.yl.filemodule.file;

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

class FileLoaderCallbacksImpl implements FileLoaderCallbacks, DataSource<DataSource.LoadDataCallback> {

    /**
     * Fixed loader id, so repeated initLoader calls reuse the same loader and its last cursor.
     */
    public static final int id = 10;

    BaseThemeActivity activity;

    DataSource.LoadDataCallback callback;


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Matches paths ending in .pdf, case-insensitively for ASCII under SQLite LIKE, newest
        // first; the projection reads only id, date added, path and size.
        return new CursorLoader(
                activity,
                MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE},
                "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf'" + ")", null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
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
    public void getDataWithCallBack(LoadDataCallback callback) {
        this.callback = callback;
        LoaderManager.getInstance(activity).initLoader(id, null, this);
    }

    @Override
    public void onDestroy() {
        LoaderManager.getInstance(activity).destroyLoader(id);
        activity = null;
        callback = null;
    }
}
