/*
 * Loader callbacks typed to deliver a Cursor, used by the audio loader.
 */
package com.yl.filemodule.audio;

import android.database.Cursor;

import androidx.loader.app.LoaderManager;

interface AudioLoaderCallbacks extends LoaderManager.LoaderCallbacks<Cursor> {

}
