/*
 * Turns the PDF cursor into file models and groups them for the picker: one all-files entry first,
 * then one entry per parent directory. init creates the loader source and registers this object as
 * its cursor callback; getDataWithCallBack stores the listener that onTasksLoaded calls with the
 * map.
 */
package com.yl.filemodule.file;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.DataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FileRepository implements DataSource<DataSource.OnABSModelRepositoryComplete>, DataSource.LoadDataCallback {

    DataSource FileDataSource;

    private List<ABSModel> fileModels;

    DataSource.OnABSModelRepositoryComplete callback;

    LinkedHashMap<String, List<ABSModel>> map;

    @Override
    public void init(BaseThemeActivity activity) {
        fileModels = new ArrayList<>();
        map = new LinkedHashMap<>();
        FileDataSource = new FileLoaderCallbacksImpl();
        FileDataSource.init(activity);
        FileDataSource.getDataWithCallBack(this);
    }

    @Override
    public void getDataWithCallBack(OnABSModelRepositoryComplete callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTasksLoaded(final Cursor data, int id) {
        // A reused loader can redeliver a cursor already read to its end, so it is rewound before
        // iterating.
        if (!data.isBeforeFirst()) data.moveToPosition(-1);
        fileModels.clear();
        map.clear();
        while (data.moveToNext()) {
            final String path = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            try {
                FileModel model = new FileModel(path);
                // Rows with no parent directory or under one fixed download folder are dropped; a
                // row whose model cannot be built is logged and skipped.
                if (!TextUtils.isEmpty(model.getParentDirectory()) && !path.contains("com.sybeto.yidingdong/download/")) {
                    fileModels.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // LinkedHashMap keeps this entry ahead of the directory groups; it holds the fileModels
        // list itself, which the next load clears and refills.
        map.put("全部", fileModels);
        map.putAll(Stream.of(fileModels).collect(Collectors.groupingBy(ABSModel::getParentDirectory)));

        callback.onComplete(map);
    }


    public List<ABSModel> getModelByKey(String key) {
        return map.get(key);
    }


    @Override
    public void onDataNotAvailable() {

    }
}
