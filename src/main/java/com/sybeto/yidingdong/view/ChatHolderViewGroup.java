/*
 * Lays out a chat screen from four children found by id: a top bar, a refresh list, an input bar
 * (bottomHolder) and an options panel (bottomOptionsHolder) whose height is set to the stored
 * soft-keyboard height. onMeasure decides the keyboard is up when screen height minus this view's
 * bottom reaches that height. It then chooses whether the panel is visible and sizes the list to
 * fill the remaining space. onLayout stacks the children for three states: nothing open, panel
 * open (showPan) and keyboard open. flag remembers that the panel was open, so its space is kept
 * briefly while the state changes. A global layout listener keeps requesting layouts so the
 * children follow window size changes.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sybeto.yidingdong.R;

public class ChatHolderViewGroup extends ViewGroup {

    public String TAG = getClass().getSimpleName();
    int[] loc = new int[2];
    View topHolder;
    ViewGroup bottomHolder;
    View mSwipeRefreshLayout;
    View bottomOptionsHolder;
    int softKeyBoardHeight;
    public static String ChatHolderPreference = "SOFT_KEY_BOARD_HEIGHT";
    boolean showKeyboard;
    boolean showPan;
    boolean flag;
    boolean isCanRequestLayout=true;
    int b;
    int lastBottom;
    int h,w;
    int mOldHeight=8;

    public ChatHolderViewGroup(Context context) {
        super(context);
    }

    public ChatHolderViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The keyboard height comes from the "height" entry in preferences and falls back to 797
        // pixels. It is both the panel height and the threshold for detecting the keyboard. Only
        // this constructor sets it, together with w and h; the other constructors leave them at 0.
        softKeyBoardHeight= context.getSharedPreferences(ChatHolderPreference,Context.MODE_PRIVATE).getInt("height", 797);
        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;
        // Each global layout requests a layout when both keyboard and panel are flagged, and also
        // while the gate isCanRequestLayout is open. It then posts one more request 400 ms later
        // that closes the gate, and reopens the gate at 600 ms. Layouts in that 200 ms window
        // therefore skip the gated request.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(showKeyboard&&showPan){
                    requestLayout();
                }
                if(isCanRequestLayout){
                    requestLayout();
                }
                postDelayed(()->{
                    requestLayout();
                    isCanRequestLayout=false;
                },400);
                postDelayed(()->{
                   isCanRequestLayout=true;
                },600);
            }
        });
    }

    public ChatHolderViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {




        // The top bar uses its layout-param height rather than its measured height. The list below
        // is offset by that same value.
        topHolder.layout(0, 0, r, topHolder.getLayoutParams().height);
        if (showKeyboard) {
            bottomHolder.getLocationOnScreen(loc);
        }

        if (!showKeyboard && !showPan) {
            //如果右边的bottomOptionsHolder被隐藏了，很可能是此时键盘正在处于收起过程中，设置它不会被隐藏
            postDelayed(()->{
                flag=false;
            },200);

            // Example: h=2000, softKeyBoardHeight=797 and getBottom()=1800 give 200<797, so the
            // keyboard is taken as closed. If the panel was just open, the input bar still sits
            // 797 px above the bottom and the panel fills the bottom 797 px.
            if(flag&&h-getBottom()<softKeyBoardHeight){
                bottomHolder.layout(0, b-softKeyBoardHeight-bottomHolder.getMeasuredHeight(), r, b-softKeyBoardHeight);
                mSwipeRefreshLayout.layout(0, topHolder.getLayoutParams().height, r, topHolder.getLayoutParams().height + mSwipeRefreshLayout.getMeasuredHeight());
                bottomOptionsHolder.layout(0, b-bottomOptionsHolder.getMeasuredHeight(), r, b);
                return;
            }

            // A gone input bar collapses to zero height at the bottom, and the list keeps its
            // measured height, which already includes the bar's space.
            if(bottomHolder.getVisibility()==GONE){
                bottomHolder.layout(0, b, r, b);
                mSwipeRefreshLayout.layout(0, topHolder.getLayoutParams().height, r, topHolder.getLayoutParams().height + mSwipeRefreshLayout.getLayoutParams().height);

            }else{
                bottomHolder.layout(0, b-bottomHolder.getMeasuredHeight(), r, b);
                mSwipeRefreshLayout.layout(0, topHolder.getLayoutParams().height, r, topHolder.getLayoutParams().height + mSwipeRefreshLayout.getLayoutParams().height);
            }


        }else if (!showKeyboard && showPan) {
            // Remembers that the panel was open, for the closed-state branch above and for the
            // visibility override in onMeasure.
            flag = true;

            // The input bar is raised by the keyboard height, so it stays where it would sit above
            // a keyboard, and the panel fills that space.
            bottomHolder.layout(0, b-softKeyBoardHeight-bottomHolder.getMeasuredHeight(), r, b-softKeyBoardHeight);
            mSwipeRefreshLayout.layout(0, topHolder.getLayoutParams().height, r, topHolder.getLayoutParams().height + mSwipeRefreshLayout.getMeasuredHeight());
            bottomOptionsHolder.layout(0, b-bottomOptionsHolder.getMeasuredHeight(), r, b);
        } else if (showKeyboard && !showPan) {
            // Being in the keyboard state means this view's bottom is already at least a keyboard
            // height above the screen bottom, so the input bar sits directly at b and no panel
            // space is left.
            flag = false;

            bottomHolder.layout(0, b-bottomHolder.getMeasuredHeight(), r, b);
            mSwipeRefreshLayout.layout(0, topHolder.getLayoutParams().height, r, topHolder.getLayoutParams().height + mSwipeRefreshLayout.getMeasuredHeight());

        }



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Children are looked up on every measure. onLayout relies on the fields set here, so a
        // measure pass must run before any layout.
        topHolder = findViewById(R.id.topHolder);
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        bottomHolder = findViewById(R.id.bottomHolder);
        bottomOptionsHolder = findViewById(R.id.bottomOptionsHolder);

        ViewGroup.LayoutParams llParams = bottomOptionsHolder.getLayoutParams();
        // Forcing the panel to the keyboard height makes it take exactly the space the keyboard
        // takes.
        llParams.height = softKeyBoardHeight;
        bottomOptionsHolder.setLayoutParams(llParams);


        // This overwrites any value passed to showKeyboard(). Example: h=2000 and getBottom()=1100
        // give 900>=797, so the keyboard counts as shown.
        showKeyboard = h - getBottom() >= softKeyBoardHeight;
        if (!showKeyboard && !showPan) {
            bottomOptionsHolder.setVisibility(GONE);
        }else if (!showKeyboard &&showPan) {
            bottomOptionsHolder.setVisibility(VISIBLE);
        } else if (showKeyboard && !showPan) {
            bottomOptionsHolder.setVisibility(GONE);
        }

        // Keeps the panel visible while the keyboard-closed state follows a recent panel state,
        // matching the flag branch in onLayout.
        if(flag&&h-getBottom()<softKeyBoardHeight){
            bottomOptionsHolder.setVisibility(VISIBLE);
        }

        LayoutParams llParams1 = bottomHolder.getLayoutParams();
        bottomHolder.setLayoutParams(llParams1);

        LayoutParams llParams2 = mSwipeRefreshLayout.getLayoutParams();
        // The list gets whatever height is left. getHeight() comes from the previous layout.
        // Example: 1800 total, a 150 top bar, a 120 input bar and a visible 797 panel leave 733
        // for the list.
        llParams2.height = getHeight() - topHolder.getMeasuredHeight() - (bottomHolder.getVisibility() == GONE ? 0 : bottomHolder.getMeasuredHeight())
                - (bottomOptionsHolder.getVisibility() == VISIBLE ? bottomOptionsHolder.getMeasuredHeight() : 0);
        mSwipeRefreshLayout.setLayoutParams(llParams2);


    }

    /**
     * The next onMeasure recomputes showKeyboard from the view's position, so this value lasts
     * only until then.
     */
    public void showKeyboard(boolean b) {
        this.showKeyboard = b;
    }

    public void showPan(boolean b) {
        this.showPan = b;
    }

    /**
     * Closes the gate for the listener's direct request. A 600 ms callback already posted by the
     * listener can still reopen it.
     */
    public void onStop(){
        isCanRequestLayout=false;
    }

}
