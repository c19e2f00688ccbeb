/*
 * Shows a full-width dialog pinned to the bottom of the screen that offers to read a QR code from
 * an image its host supplies through OnItemClick. When the read button is tapped, the dialog
 * closes and snapshots the host's image view into a bitmap. It passes the bitmap to
 * ZxingTools.readQRCode and then either hands the text back to the host or shows a toast. Only the
 * one-argument constructor sets the host callback; with the empty constructor, the read button
 * just closes the dialog.
 */
package com.sybeto.yidingdong.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.ZxingTools;

/**
 * Bottom sheet for a long-pressed chat image: reads a QR code from the picture shown.
 */
public class ChatDialogFragment extends DialogFragment {
    private OnItemClick onItemClick;

    public ChatDialogFragment() {
    }

    public ChatDialogFragment(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        /**
         * Receives the text of the QR code found in the image.
         */
        void readQRCode(String url);

        View getImageView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.dialogFullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_chat_image, container, false);
        view.findViewById(R.id.readQRCode).setOnClickListener(v -> {
            dismiss();
            if (onItemClick == null) {
                return;
            }
            View imageView = onItemClick.getImageView();
            // The bitmap takes the view's current size, so what gets decoded is the picture as it
            // is displayed, not its source file.
            Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
            imageView.draw(new Canvas(bitmap));
            String result = ZxingTools.readQRCode(bitmap);
            if (result == null) {
                Toast.makeText(v.getContext(), "未识别到二维码", Toast.LENGTH_SHORT).show();
            } else {
                onItemClick.readQRCode(result);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Once the decor view's default padding is removed, MATCH_PARENT spans the full screen
        // width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }
}
