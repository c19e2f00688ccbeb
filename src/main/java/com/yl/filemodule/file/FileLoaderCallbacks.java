/*
 * Loader callback type yielding Cursor results, implemented by the file query source.
 */
package com.yl.filemodule.file;

import android.database.Cursor;

import androidx.loader.app.LoaderManager;

interface FileLoaderCallbacks extends LoaderManager.LoaderCallbacks<Cursor> {

}
