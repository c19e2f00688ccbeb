// Stand-in for wseemann.media.FFmpegMediaMetadataRetriever (served only with native FFmpeg
// libraries for Android devices): hands each call on to android.media.MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class FFmpegMediaMetadataRetriever {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    /**
     * Keys are FFmpeg metadata names; those without an Android counterpart give null.
     */
    public String extractMetadata(String key) {
        switch (key) {
            case "album":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            case "artist":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            default:
                return null;
        }
    }

    /**
     * option uses the same numbers as MediaMetadataRetriever (3 = closest frame).
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
