package com.yl.filemodule.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.DataSource;
import com.yl.filemodule.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads images grouped by category from ImageRepository and drives the picker view. It also keeps
 * the current selection for sending.
 */
class FindImagePresenterImpl extends ContractViewAndPresenter.FindImagePresenter implements DataSource.OnABSModelRepositoryComplete {
    private ContractViewAndPresenter.FindImageView view;
    private ImageRepository imagePageRepository;
    private ArrayList<ABSModel> selectPath;
    private Handler handler;
    private String currentKey;

    public FindImagePresenterImpl(ContractViewAndPresenter.FindImageView view) {
        this.view = view;
        this.imagePageRepository = new ImageRepository();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        super.onStart(owner);

        // The view is cast to BaseThemeActivity, so it must be one.
        imagePageRepository.init((BaseThemeActivity) view);
        imagePageRepository.getDataWithCallBack(this);
        // No-arg Handler binds to the calling thread's Looper. It is used to post the send result
        // back from the resize thread.
        handler = new Handler();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        imagePageRepository.onDestroy();
    }

    @Override
    public void onComplete(Map<String, List<ABSModel>> map) {
        // "全部图片" is the key for the full list. The activity uses the same string as its initial
        // title. After a category is picked, a reload keeps showing that category's list; if that
        // category is gone, the list and the title go back to all images.
        if (currentKey != null && !map.containsKey(currentKey)) {
            currentKey = null;
            view.changeTitle("全部图片");
        }
        view.onShowList(map.get(currentKey != null ? currentKey : "全部图片"));
        view.onShowCategory(map);
    }

    @Override
    void onCategoryItemClick(String key) {
        view.onArrowClick();
        view.changeTitle(key);
        currentKey = key;
        view.onShowList(imagePageRepository.getModelByKey(key));
    }

    @Override
    void onImageItemClick(ArrayList<ABSModel> list) {
        // Keeps the adapter's live selection list, not a copy.
        selectPath = list;
        if (list.size() > 0) {
            // With max 9 and 3 selected, the text is sendText + "(3/9)". Below 9, only the send
            // text is shown.
            if (view.getMaxCount() >= 9) {
                view.onChangeSendButtonText(view.getSendText() + "(" + list.size() + "/" + view.getMaxCount() + ")");
            } else {
                view.onChangeSendButtonText(view.getSendText());
            }
        } else {
            view.onChangeSendButtonText();
        }
    }

    @Override
    void onSendClick(boolean isCompress) {
        if (!isCompress) {
            // Nothing selected yet, so nothing is sent.
            if (selectPath == null)
                return;
            // The resize thread works on a snapshot of the selection taken here.
            final ArrayList<ABSModel> selectPath = new ArrayList<>(this.selectPath);
            Runnable runnable = () -> {
                String path = (((BaseThemeActivity) view).getCacheDir().getAbsolutePath());
                File file;
                Bitmap bitmap;
                for (int i = 0; i < selectPath.size(); i++) {
                    bitmap = BitmapFactory.decodeFile(selectPath.get(i).getPath());
                    if (bitmap != null) {
                        int height = bitmap.getHeight();
                        if (height > 720) {
                            // The resized copy goes into the cache dir under the file name
                            // prefixed with its index in the selection.
                            // The model's path and size are then repointed to it, so the models
                            // change in place.
                            file = new File(path, i + "_" + selectPath.get(i).getName());
                            BitmapUtil.sizeCompress(bitmap, file);
                            selectPath.get(i).setPath(file.getAbsolutePath());
                            selectPath.get(i).setSize(file.length());
                        }
                    }
                    // Each bitmap is recycled before the next decode to free its memory.
                    if (bitmap != null)
                        bitmap.recycle();
                }
                // The view callback must run on the Handler's thread, not on this worker.
                handler.post(() -> view.onSendClick(selectPath));
            };
            new Thread(runnable).start();
        } else {
            // The list is sent as is and may be null.
            view.onSendClick(selectPath);
        }

    }
}
