/*
 * The layout offers photo, video and cancel buttons. A photo or video choice creates a target file
 * in the app's external DCIM folder, passes a FileProvider URI for it to the system camera intent
 * and waits for the result. onActivityResult builds the model from the written file: for a photo
 * only the image bounds are decoded, and for a video toVideoModel reads metadata and a frame. The
 * file field carries the target from onClick to onActivityResult.
 */
package com.yl.filemodule.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.yl.filemodule.R;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.image.ImageModel;
import com.yl.filemodule.video.VideoModel;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo or a video with the device's camera app. The result's "data" extra is an
 * ImageModel (with width and height) or a VideoModel (with thumbnail, duration in ms, width and
 * height). A cancelled capture returns to the choice.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes; onActivityResult treats any code other than PHOTO as a video.
     */
    private static final int PHOTO = 1;
    private static final int VIDEO = 2;
    /**
     * Set in onClick and read in onActivityResult; null until the photo or video button is tapped.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.video).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
            return;
        }
        boolean photo = v.getId() == R.id.photo;
        // Named by the current time in milliseconds plus .jpg or .mp4, so captures started in
        // different milliseconds get different files.
        file = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), System.currentTimeMillis() + (photo ? ".jpg" : ".mp4"));
        Intent intent = new Intent(photo ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        // The authority has to match a provider declared for the app, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.sybeto.yidingdong.provider.YLFileProvider", file));
        // Lets the camera app write into this app-private file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, photo ? PHOTO : VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The length check catches a camera app that reports success but writes nothing. Returning
        // early leaves this screen open.
        if (resultCode != RESULT_OK || file == null || file.length() == 0) {
            return;
        }
        ABSModel model;
        if (requestCode == PHOTO) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only width and height are read and no pixels are decoded, so a large photo costs no
            // bitmap memory. A file that cannot be decoded leaves both at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            ImageModel image = new ImageModel(file.getPath());
            image.setW(options.outWidth);
            image.setH(options.outHeight);
            model = image;
        } else {
            model = toVideoModel(file);
        }
        // ABSModel is Serializable, so either model type travels in the same extra.
        setResult(RESULT_OK, new Intent().putExtra("data", model));
        finish();
    }

    /**
     * Reads duration and size from the file and saves its first frame as a JPEG beside it.
     * Values that cannot be read stay 0, and the thumbnail then stays unset.
     */
    private static VideoModel toVideoModel(File file) {
        int duration = 0, w = 0, h = 0;
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            // extractMetadata gives null for a missing key, and parseInt of null throws, which
            // skips the remaining reads. Values read before the throw keep their numbers.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Asks for the frame at time 0; by default the retriever may return the nearest sync
            // frame instead.
            frame = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in its own try, so a failure here does not lose the values already
                // read.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VideoModel model = new VideoModel(file.getPath(), duration, 0, w, h);
        if (frame != null) {
            // The thumbnail path is the video path plus .jpg, so 123.mp4 gets 123.mp4.jpg.
            File thumbnail = new File(file.getPath() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                // Set only after compress has written the file, so a write failure leaves the
                // thumbnail unset.
                model.setVideoThumbnail(thumbnail.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }
}
