/*
 * Floating message box added straight to the WindowManager rather than shown as a dialog, with a
 * title, a message and OK and cancel buttons. The private constructor used by getInstance()
 * inflates the layout, makes both buttons hide the window and prepares the window parameters.
 * showFloatDialog() and setFloatDialogUnvisible() add and remove this view, and the mIsShowing
 * flag keeps those calls paired.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class MessageTipDailog extends FrameLayout {
    private View view;
    private TextView tv;
    private String msg;
    /**
     * Tracks whether this view is currently attached to the WindowManager, so addView runs at most
     * once before each removeView.
     */
    private boolean mIsShowing = false;
    private Context mContext;
    private WindowManager mWindownManager;
    private WindowManager.LayoutParams wmParams;
    private static final String TAG = "OrderADUpdateloatFrame";
    private Button ok_button;
    private Button cancel_button;
    private TextView title;

    /**
     * Both buttons do the same thing: they only remove the window, and neither reports which one
     * was pressed.
     */
    private MessageTipDailog(Context context) {
        super(context);
        mContext = context;
        view = View.inflate(context, R.layout.dialog_message, null);
        title = (TextView) view.findViewById(R.id.title);
        tv = (TextView) view.findViewById(R.id.msg);
        ok_button = (Button) view.findViewById(R.id.ok_button);
        cancel_button = (Button) view.findViewById(R.id.cancel_button);
        ok_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setFloatDialogUnvisible();
            }
        });
        cancel_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setFloatDialogUnvisible();
            }
        });
        ok_button.requestFocus();
        mWindownManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindownManager.getDefaultDisplay();
        wmParams = getwmParams();
        addView(view);
    }
    /**
     * Used when inflated from XML; these constructors set up none of the child views or window
     * parameters that the other methods use.
     */
    public MessageTipDailog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTipDailog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Calling it before showFloatDialog() means the text is in place when the window first
     * appears.
     */
    public void setMeg(String meg) {
        msg = meg;
        tv.setText(meg);
        ok_button.requestFocus();
    }
    private static MessageTipDailog mInstance;

    /**
     * Returns the same instance every time, so the Context from the first call is kept for good.
     */
    public static MessageTipDailog getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MessageTipDailog(context);
        }
        return mInstance;
    }

    /**
     * TYPE_PHONE is a system-level window type not bound to any activity. WRAP_CONTENT with RIGHT
     * and CENTER_VERTICAL puts the box at the screen's right edge, halfway down.
     */
    private WindowManager.LayoutParams getwmParams() {
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    /**
     * A second call while hidden does nothing because of the flag check.
     */
    public void setFloatDialogUnvisible() {
        if (mIsShowing) {
            mWindownManager.removeView(this);
            mIsShowing = false;
        }
    }

    /**
     * The flag is set before addView, so if addView throws, the state still reads as showing.
     */
    public void showFloatDialog() {
        if (!mIsShowing) {
            mIsShowing = true;
            mWindownManager.addView(this, wmParams);
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }
}
