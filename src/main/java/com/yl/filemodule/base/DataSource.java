/*
 * Contract for asynchronous data sources: init binds the activity, getDataWithCallBack registers
 * the typed callback that later receives results, and onDestroy is the teardown hook. Callback
 * subtypes carry either a raw cursor or models grouped by key.
 */
package com.yl.filemodule.base;

import android.database.Cursor;

import com.yl.filemodule.BaseThemeActivity;

import java.util.List;
import java.util.Map;

public interface DataSource<T extends DataSource.Callback> {

    void init(BaseThemeActivity activity);

    void getDataWithCallBack(T callback);

    void onDestroy();

    interface Callback {

    }

    interface LoadDataCallback extends Callback {

        void onTasksLoaded(Cursor data, int id);

        void onDataNotAvailable();
    }

    interface OnABSModelRepositoryComplete extends Callback {
        void onComplete(Map<String, List<ABSModel>> map);
    }
}
