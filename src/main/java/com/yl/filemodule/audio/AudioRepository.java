/*
 * Turns the audio cursor into the map the presenter shows: the key "全部" with every kept file, then
 * one key per parent directory. init starts the loader with this object as its callback, and
 * getDataWithCallBack only stores the presenter's callback, which must be set before the first
 * load arrives.
 */
package com.yl.filemodule.audio;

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

public class AudioRepository implements DataSource<DataSource.OnABSModelRepositoryComplete>, DataSource.LoadDataCallback {

    DataSource audioDataSource;
    DataSource.OnABSModelRepositoryComplete callback;
    private List<ABSModel> fileModels;
    LinkedHashMap<String, List<ABSModel>> map;

    @Override
    public void init(BaseThemeActivity activity) {
        fileModels = new ArrayList<>();
        map = new LinkedHashMap<>();
        audioDataSource = new AudioLoaderCallbacksImpl();
        audioDataSource.init(activity);
        audioDataSource.getDataWithCallBack(this);
    }

    @Override
    public void getDataWithCallBack(DataSource.OnABSModelRepositoryComplete callback) {
        this.callback = callback;
    }

    @Override
    public void onDataNotAvailable() {

    }

    @Override
    public void onTasksLoaded(Cursor data, int id) {
        // A redelivered cursor may already have been read, so it is rewound to before the first
        // row.
        if (!data.isBeforeFirst()) {
            data.moveToPosition(-1);
        }
        fileModels.clear();
        map.clear();
        while (data.moveToNext()) {

            String path = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            int duration = data.getInt(data.getColumnIndex(MediaStore.Audio.Media.DURATION));

            try {
                AudioModel model = new AudioModel(path, duration);
                // Files without a parent directory, or whose path contains the fixed download
                // fragment, are left out; a row that throws is logged and skipped.
                if (!TextUtils.isEmpty(model.getParentDirectory()) && !path.contains("com.sybeto.yidingdong/download/")) {
                    fileModels.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The LinkedHashMap keeps "全部" first, ahead of the folder groups.
        map.put("全部", fileModels);
        map.putAll(Stream.of(fileModels).collect(Collectors.groupingBy(ABSModel::getParentDirectory)));
        callback.onComplete(map);
    }

    public List<ABSModel> getModelByKey(String key) {
        // Unknown keys give null.
        return map.get(key);
    }

    @Override
    public void onDestroy() {

    }

}
