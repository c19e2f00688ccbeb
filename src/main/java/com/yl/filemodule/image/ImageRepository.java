/*
 * Turns the image cursor into a map of image lists for the caller. init creates the image loader
 * and registers this object as its receiver. getDataWithCallBack only stores the caller's
 * callback, which must be set before a cursor arrives because onTasksLoaded calls it directly.
 * Each delivery rebuilds every list and replaces the map that getModelByKey reads.
 */
package com.yl.filemodule.image;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 基于 Loader 完成 Imagedatasource
 */
public class ImageRepository implements DataSource<DataSource.OnABSModelRepositoryComplete>, DataSource.LoadDataCallback {
    LinkedHashMap<String, List<ABSModel>> map;
    private List<ABSModel> absModels;
    private List<ABSModel> imageModels;
    DataSource imageDataSource;
    boolean isImageDataSourceComplete;
    OnABSModelRepositoryComplete callback;

    public void init(BaseThemeActivity activity) {

        absModels = new ArrayList<>();
        imageModels = new ArrayList<>();

        imageDataSource = new ImageLoaderCallbacksImpl();
        imageDataSource.init(activity);
        imageDataSource.getDataWithCallBack(this);

    }

    public void onDataNotAvailable() {

    }


    public void onDestroy() {

    }

    @Override
    public void getDataWithCallBack(final OnABSModelRepositoryComplete callback) {
        this.callback = callback;

    }

    @Override
    public void onTasksLoaded(final Cursor data, int loaderId) {
        isImageDataSourceComplete = true;
        absModels = new ArrayList<>();
        imageModels = new ArrayList<>();
        // A cursor that is delivered again may already be past its rows, so rewinding to -1 makes
        // the loop start at row 0.
        if (!data.isBeforeFirst()) {
            data.moveToPosition(-1);
        }
        while (data.moveToNext()) {
            // 获取图片的路径
            String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));

            int w = data.getInt(data.getColumnIndex(MediaStore.Images.Media.WIDTH));
            int h = data.getInt(data.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            Log.d("fx_data", "path--->" + path+"W->"+w+"h->"+h);


            try {
                // Rows are skipped when their file no longer exists on disk or when their path
                // contains the given download folder segment.
                if (new File(path).exists()) {
                    if (!path.contains("com.sybeto.yidingdong/download/")){
                        ImageModel imageModel = new ImageModel(path);
                        imageModel.setH(h);
                        imageModel.setW(w);
                        imageModels.add(imageModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        absModels.addAll(imageModels);
        map = new LinkedHashMap<>();
        // The combined list is put in first, so it stays the first key in the insertion-ordered
        // map.
        map.put("全部图片",absModels);
        // Adds one list per parent directory; for example, three images in two folders give three
        // keys in total.
        map.putAll(Stream.of(absModels).collect(Collectors.groupingBy(ABSModel::getParentDirectory)));
        callback.onComplete(map);

    }


    public List<ABSModel> getModelByKey(String key) {
        return map.get(key);
    }
}
