/*
 * Collects results from an image loader and a video loader, which both report to this object's
 * onTasksLoaded along with their loader ids. init starts both loaders, and getDataWithCallBack
 * only stores the caller's callback. Each cursor sets its own completion flag and updates its own
 * list. Once both flags are set, the combined map is rebuilt and handed to the callback, and
 * getModelByKey then reads it.
 */
package com.yl.filemodule.image;

import android.database.Cursor;
import android.provider.MediaStore;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.DataSource;
import com.yl.filemodule.video.VideoLoaderCallbacksImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 基于 Loader 完成 Imagedatasource 和 videodatasource
 */
public class ImageRepository2 implements DataSource<DataSource.OnABSModelRepositoryComplete>, DataSource.LoadDataCallback {
    LinkedHashMap<String, List<ABSModel>> map;
    private List<ABSModel> absModels;
    private List<ABSModel> imageModels;
    private List<ABSModel> videoModels;
    DataSource imageDataSource;
    DataSource videoDataSource;
    /**
     * Each flag is set on the first delivery from its loader and never reset, so every later
     * delivery rebuilds the map on its own.
     */
    boolean isImageDataSourceComplete;
    boolean isVideoDataSourceComplete;
    OnABSModelRepositoryComplete callback;

    public void init(BaseThemeActivity activity) {

        absModels = new ArrayList<>();
        imageModels = new ArrayList<>();
        videoModels = new ArrayList<>();

        imageDataSource = new ImageLoaderCallbacksImpl();
        imageDataSource.init(activity);
        imageDataSource.getDataWithCallBack(this);


        videoDataSource = new VideoLoaderCallbacksImpl();
        videoDataSource.init(activity);
        videoDataSource.getDataWithCallBack(this);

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
        if (!data.isBeforeFirst()) {
            data.moveToPosition(-1);
        }
        // The loader id decides which columns and which list a cursor belongs to; an id that
        // matches neither loader only reaches the completion check.
        if (loaderId == ImageLoaderCallbacksImpl.id) {
            isImageDataSourceComplete = true;
            // The list is cleared rather than appended to, so a redelivered image cursor replaces
            // the earlier list.
            imageModels.clear();
            while (data.moveToNext()) {
                // 获取图片的路径
                String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                try {
                    imageModels.add(new ImageModel(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (loaderId == VideoLoaderCallbacksImpl.id){
            isVideoDataSourceComplete = true;
            while (data.moveToNext()) {
                // 获取视频的路径
                String path = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA));
                //获取视频的大小
                int size = data.getInt(data.getColumnIndex(MediaStore.Video.Media.SIZE));
                //获取视频的时长
                int duration = data.getInt(data.getColumnIndex(MediaStore.Video.Media.DURATION));

            }
        }

        // Example: if the image cursor arrives first, nothing is sent; once the video cursor
        // arrives, a single map holding both is sent.
        if (isVideoDataSourceComplete && isImageDataSourceComplete) {
            absModels = new ArrayList<>();
            absModels.addAll(imageModels);
            absModels.addAll(videoModels);
            map = new LinkedHashMap<>();
            // Key order is the combined list first, then the video list, then the per-directory
            // groups of the combined list.
            map.put("视频和图片",absModels);
            map.put("所有视频",videoModels);
            map.putAll(Stream.of(absModels).collect(Collectors.groupingBy(ABSModel::getParentDirectory)));
            callback.onComplete(map);
        }
    }


    public List<ABSModel> getModelByKey(String key) {
        return map.get(key);
    }
}
