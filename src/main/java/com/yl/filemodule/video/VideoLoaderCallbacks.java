/*
 * Loader callbacks whose loads produce a Cursor of videos.
 */
package com.yl.filemodule.video;

import android.database.Cursor;

import androidx.loader.app.LoaderManager;

interface VideoLoaderCallbacks extends LoaderManager.LoaderCallbacks<Cursor> {
}
