/*
 * Fills a grid of group members. Each cell shows a name, an avatar and a status marker on the
 * member whose user id matches the one given to getUserid_bind. An item flagged isAdd shows a
 * fixed add-member icon instead of an avatar. Other avatars are read from a file cache named after
 * the last URL segment. On a cache miss the cell is cleared and DownloadManager fetches the file
 * to that path, and the callback sets the image only if the cell's tag still holds the same URL.
 */
package com.sybeto.yidingdong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.common.base.adapter.AbsBaseAdapter;
import com.sybeto.common.utils.ViewHolderUtil;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.db.Groupitem;
import com.sybeto.yidingdong.util.DownloadManager;
import com.sybeto.yidingdong.util.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ManagerGroupAdapter extends AbsBaseAdapter<Groupitem> {


    private String userid_bind;

    public ManagerGroupAdapter(Context cxt) {
        super(cxt);

    }


    /**
     * Sets the user id whose cell gets the status marker. Cells already drawn change only when
     * they are rebound.
     */
    public void getUserid_bind(String userid_bind) {
        this.userid_bind = userid_bind;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_gridview_layout, parent, false);
        ImageView user_head = ViewHolderUtil.get(convertView, R.id.user_head);
        ImageView user_staute = ViewHolderUtil.get(convertView, R.id.user_staute);
        TextView user_name = ViewHolderUtil.get(convertView, R.id.user_name);
        Groupitem item = getItem(position);
        // TextUtils.equals treats two nulls as equal, so with no id set, a member whose user id is
        // null still gets the marker.
        if (TextUtils.equals(item.getUserid(),userid_bind)) {
            user_staute.setVisibility(View.VISIBLE);
        } else {
            user_staute.setVisibility(View.INVISIBLE);
        }
        user_name.setText(item.getNickname());
        if (item.isAdd()) {
            // Clearing the tag makes any pending download for this recycled cell's previous URL
            // skip setting its image.
            user_head.setTag(null);
            user_head.setImageResource(R.drawable.ic_add_member);
        } else {
            try {
                // Avatars are cached under <app dir>/download/ by their file name
                String path = mContext.getApplicationContext().getFilesDir().getParent();
                final String url = item.getPic();
                // The URL tag records which avatar this recycled cell currently wants, and the
                // download callback compares against it.
                user_head.setTag(url);
                // Example: a URL ending in /a/b.jpg yields b.jpg, so the cache file is
                // download/b.jpg under the parent of the files directory. URLs that share a last
                // segment share one cache file.
                String[] str = url.split("\\/");
                String pathurl = path + "/download/"+str[str.length-1];
                File file = new File(pathurl);
                if (file.exists()){
                    FileInputStream fis = new FileInputStream(pathurl);
                    Bitmap bmp = BitmapFactory.decodeStream(fis);
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    user_head.setImageBitmap(bmp);
                }else {
                    // Clearing first keeps a recycled cell from showing the previous member's
                    // avatar while the download runs.
                    user_head.setImageDrawable(null);
                    loadImageForUrl(user_head,url,pathurl);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }



    private void loadImageForUrl(final ImageView view, final String url, String pathurl){
        DownloadManager.downloadAsync(url, pathurl, new FileDownloader.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onSuccess(String path) {
                // Drops the result if the cell has since been rebound to another URL or to the add
                // icon.
                if (!url.equals(view.getTag())) {
                    return;
                }
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bmp = BitmapFactory.decodeStream(fis);
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                view.setImageBitmap(bmp);
            }

            // On failure the cell stays blank, since it was cleared before the download started.
            @Override
            public void onFailure() {

            }
        });
    }
}
