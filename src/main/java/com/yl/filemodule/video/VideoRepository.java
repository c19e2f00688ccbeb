/*
 * Builds the video list by joining two MediaStore cursor loads, one of video rows and one of
 * thumbnail rows. init starts both data sources with this object as their LoadDataCallback. Each
 * finished cursor arrives in onTasksLoaded, which fills videoModels or videoThumbnails and sets
 * that load's completion flag. Once both flags are set, thumbnails are matched to videos by local
 * ID and a category map goes to the callback stored by getDataWithCallBack. That callback must
 * therefore be set before both loads have arrived.
 */
package com.yl.filemodule.video;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoRepository implements DataSource<DataSource.OnABSModelRepositoryComplete>, DataSource.LoadDataCallback {

    /**
     * Flat copy of the accepted videos, used only as the input for grouping by parent directory.
     */
    private List<ABSModel> absModels;
    private List<ABSModel> videoModels;
    DataSource videoDataSource;
    /**
     * Built only once both loads are in: the first key holds every video, followed by one key per
     * parent directory.
     */
    LinkedHashMap<String, List<ABSModel>> map;


    DataSource videoThumbnailsDataSource;
    /**
     * Thumbnail file paths keyed by the video ID they belong to; a later row with the same video
     * ID replaces the earlier path.
     */
    private HashMap<Integer, String> videoThumbnails;


    DataSource.OnABSModelRepositoryComplete callback;

    /**
     * Each flag is set when its load first arrives and is never reset, so any later reload of
     * either cursor rebuilds and re-sends the map at once.
     */
    boolean isVideoThumbnailsDataSourceComplete;
    boolean isVideoDataSourceComplete;


    @Override
    public void init(BaseThemeActivity activity) {
        absModels = new ArrayList<>();
        videoModels = new ArrayList<>();

        // Both sources report to this same object and are told apart by loader ID in
        // onTasksLoaded.
        videoDataSource = new VideoLoaderCallbacksImpl();
        videoDataSource.init(activity);
        videoDataSource.getDataWithCallBack(this);


        videoThumbnailsDataSource = new VideoThumbnailsLoaderCallbacksImpl();
        videoThumbnailsDataSource.init(activity);
        videoThumbnailsDataSource.getDataWithCallBack(this);
        videoThumbnails = new HashMap<>();
    }

    @Override
    public void getDataWithCallBack(DataSource.OnABSModelRepositoryComplete callback) {
        this.callback = callback;
    }


    @Override
    public void onDataNotAvailable() {

    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void onTasksLoaded(Cursor data, int id) {

        // A loader can hand back a cursor that has already been read; rewinding to -1 makes the
        // first moveToNext land on row 0.
        if (!data.isBeforeFirst()) {
            data.moveToPosition(-1);
        }

        //Video
        if (id == VideoLoaderCallbacksImpl.id) {
            // Cleared so that a reload replaces the list instead of appending duplicates.
            videoModels.clear();
            while (data.moveToNext()) {

                String path = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA));

                int videoSize = data.getInt(data.getColumnIndex(MediaStore.Video.Media.SIZE));

                int duration = data.getInt(data.getColumnIndex(MediaStore.Video.Media.DURATION));

                int videoID = data.getInt(data.getColumnIndex(MediaStore.Video.Media._ID));

                int w = data.getInt(data.getColumnIndex(MediaStore.Video.Media.WIDTH));
                int h = data.getInt(data.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                // When MediaStore has no dimensions, they are read from the file itself. If
                // extraction fails, for example because the file is unreadable or a missing value
                // makes parseInt throw, the values read so far are kept.
                if (w == 0 || h == 0) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        h = Integer.parseInt(height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Released in finally so the retriever's native resources are freed
                            // whether or not extraction succeeded.
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.d("fx_data", "vid-->" + videoID + "path--->" + path + "W->" + w + "h->" + h);
                try {
                    // Keeps only files that still exist and last more than 1000 ms (MediaStore
                    // durations are in milliseconds), so a 900 ms clip is dropped. Paths
                    // containing the fixed download-folder fragment are also left out. An
                    // exception from a bad path is logged and the row is skipped.
                    if (new File(path).exists() && duration > 1000) {
                        if (!path.contains("com.sybeto.yidingdong/download/"))
                            videoModels.add(new VideoModel(path, duration, videoID, w, h));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            isVideoDataSourceComplete = true;
        }


        //VideoThumbnails
        if (id == VideoThumbnailsLoaderCallbacksImpl.id) {
            // Unlike the video list, the thumbnail map is not cleared first, so entries from
            // earlier loads remain.
            while (data.moveToNext()) {

                int videoThumbnailID = data.getInt(data.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));

                String videoThumbnailPath = data.getString(data.getColumnIndex(MediaStore.Video.Thumbnails.DATA));

                videoThumbnails.put(videoThumbnailID, videoThumbnailPath);

                Log.d("fx_data", "videoThumbnailID-->" + videoThumbnailID + "videoThumbnailPath--->" + videoThumbnailPath);
            }
            isVideoThumbnailsDataSourceComplete = true;
        }


        // Runs after whichever load arrives second, and again after every later load.
        if (isVideoThumbnailsDataSourceComplete && isVideoDataSourceComplete) {


            // A video with no thumbnail row gets null here, because the lookup misses.
            for (int i = 0; i < videoModels.size(); i++) {
                ((VideoModel) videoModels.get(i)).setVideoThumbnail(videoThumbnails.get(videoModels.get(i).getLocalID()));
                Log.i("fx_z", videoModels.get(i).toString());
            }
            absModels.clear();
            absModels.addAll(videoModels);

            map = new LinkedHashMap<>();
            // Put first so that the LinkedHashMap keeps this entry at the front. The entry shares
            // the videoModels list itself, which the next video reload clears in place.
            map.put("\u5168\u90e8\u89c6\u9891", videoModels);
            map.putAll(Stream.of(absModels).collect(Collectors.groupingBy(ABSModel::getParentDirectory)));
            callback.onComplete(map);
        }


    }

    /**
     * Only usable after loading has completed, when the category list first has keys. An
     * unknown key gives null.
     */
    public List<ABSModel> getModelByKey(String key) {
        return map.get(key);
    }
}
