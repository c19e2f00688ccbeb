/*
 * Runs an asynchronous MediaStore query for external images and passes the finished cursor to a
 * stored callback. init must supply the activity before getDataWithCallBack is called. That method
 * saves the callback and starts the loader under the fixed id. The loader manager then builds the
 * query in onCreateLoader and delivers the result to onLoadFinished. onDestroy tears the loader
 * down and drops both references.
 */
package com.yl.filemodule.image;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.DataSource;

/**
 * 使用 Loader 以异步方式加载图片
 */
class ImageLoaderCallbacksImpl implements ImageLoaderCallbacks, DataSource<DataSource.LoadDataCallback> {
    /**
     * Fixed loader id that receivers compare with the id passed alongside each cursor, to tell
     * image results apart from others.
     */
    public static final int id = 10;
    DataSource.LoadDataCallback callback;
    BaseThemeActivity activity;

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Fetches only the id, path, width and height columns, with the newest additions first.
        return new CursorLoader(
                activity, // 上下文参数
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // URI
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT}, // 查询的字段
                null, // 查询条件
                null, // 查询条件的参数
                MediaStore.Images.Media.DATE_ADDED + " DESC"); // 排序方式

    }


    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        callback.onTasksLoaded(data, loader.getId());
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    public void init(BaseThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getDataWithCallBack(DataSource.LoadDataCallback callback) {
        this.callback = callback;
        LoaderManager.getInstance(activity).initLoader(ImageLoaderCallbacksImpl.id, null, this);
    }

    @Override
    public void onDestroy() {
        LoaderManager.getInstance(activity).destroyLoader(ImageLoaderCallbacksImpl.id);
        activity = null;
        callback = null;
    }




}
