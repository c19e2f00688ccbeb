/*
 * Fixes the loader callback result type to Cursor for the image query implementation.
 */
package com.yl.filemodule.image;

import android.database.Cursor;

import androidx.loader.app.LoaderManager;

interface ImageLoaderCallbacks extends LoaderManager.LoaderCallbacks<Cursor> {

}
