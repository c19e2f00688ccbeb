// Stand-in for com.lzy.imagepicker.ui.ImageGridActivity of the ImagePicker library (not served by
// any registry here): a grid of the device's images from MediaStore, newest first; a tap returns
// that image (cut to its centred square when ImagePicker's crop is on). With EXTRAS_TAKE_PICKERS it
// opens the camera instead and returns the photo.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.sybeto.yidingdong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    public static final String EXTRAS_TAKE_PICKERS = "TAKE";

    private static final int REQUEST_CODE_TAKE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE);
            return;
        }
        setContentView(R.layout.imagepicker_grid);
        final ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridView = findViewById(R.id.imagepicker_grid);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(ImageGridActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImagePicker.getInstance().getImageLoader().displayImage(ImageGridActivity.this, paths.get(position), imageView, size, size);
                return imageView;
            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> returnImage(paths.get(position)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // Without an output Uri the camera hands its photo back as a bitmap
        try {
            // Without EXTRA_OUTPUT the camera hands back only a small thumbnail, so the photo
            // returned here is that thumbnail saved again as a JPEG in the cache folder. The
            // library instead has the camera write the full-size photo to a file of its own.
            returnImage(saveBitmap((Bitmap) data.getExtras().get("data")));
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void returnImage(String path) {
        try {
            if (ImagePicker.getInstance().isCrop()) {
                Bitmap source = BitmapFactory.decodeFile(path);
                int side = Math.min(source.getWidth(), source.getHeight());
                path = saveBitmap(Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side));
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        ImageItem imageItem = new ImageItem();
        imageItem.path = path;
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        imageItems.add(imageItem);
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, imageItems));
        finish();
    }

    private String saveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(getCacheDir(), "IMG_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
