/*
 * Shows a full-width sheet pinned to the bottom with video call, voice call and cancel rows. Every
 * row dismisses the sheet. The call rows then forward to an OnItemClick callback if one is set.
 * The isBalanceNoEnough flag turns the video row into red warning text and suppresses onVideoCall.
 * setOnItemClick clears that flag, so setBalanceNoEnough must be called after it, and both must be
 * called before onCreateView reads the flag.
 */
package com.sybeto.yidingdong.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sybeto.yidingdong.R;

public class BottomDialogFragment extends DialogFragment {

    private TextView txtVideoCall;
    private boolean isBalanceNoEnough=false;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        // Setting a callback clears any earlier low-balance state, so each new setup starts with
        // video calls allowed.
        isBalanceNoEnough=false;
    }
    public void setBalanceNoEnough(){
        isBalanceNoEnough=true;
    }
    OnItemClick onItemClick;

    public interface OnItemClick{
        void onVideoCall();
        void onVoiceCall();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialogFullScreen);
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.bottom_dialog,container,false);
        txtVideoCall=view.findViewById(R.id.videoCall);
        // The flag is read only here, when the view is built. Changing it while the sheet is
        // showing does not recolour the row, but it still affects the click check below.
        if (isBalanceNoEnough){
            txtVideoCall.setTextColor(Color.RED);
            txtVideoCall.setText("视频通话：余额不足，请即到【设置】中充值");
        }else {
            txtVideoCall.setTextColor(Color.BLACK);
            txtVideoCall.setText("视频通话");
        }

        view.findViewById(R.id.videoCall).setOnClickListener((v)->{
            // dismiss runs first. With a low balance, a tap only closes the sheet and no call
            // starts.
            dismiss();
            if (onItemClick!=null&&!isBalanceNoEnough){
                onItemClick.onVideoCall();
            }
        });
        view.findViewById(R.id.voiceCall).setOnClickListener((v)->{
            dismiss();
            if (onItemClick!=null){
                onItemClick.onVoiceCall();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener((v)->{
            dismiss();
        });
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // getDialog() has a window only after the dialog is created, which is why this runs in
        // onStart. Zero decor padding together with MATCH_PARENT width lets the sheet reach both
        // screen edges. The height wraps the content, and the area behind is dimmed by half.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount=0.5f;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

}
