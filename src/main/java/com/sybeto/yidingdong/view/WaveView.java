/*
 * Draws a row of vertical bars mirrored about the horizontal center line, with a dot in place of
 * any bar too short to show. The bar count and x positions come from the view width and the styled
 * spacing attributes, and they are recomputed once after the first layout. refreshCanvas maps
 * absolute sample values to bar heights and requests a redraw, telling a registered listener
 * state(true). The next draw then schedules a decay on a main-thread handler, which lowers all
 * bars in three steps and reports state(false).
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sybeto.yidingdong.R;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View {

    private static final String TAG = "WaveView";
    private Paint circlePaint, linePaint;
    private int middleCircleColor = Color.BLACK;
    private float middleCircleRadiu = 1;
    private int lineColor = Color.BLACK;
    private float lineStroke = 2;
    private float lineSpace = 2 * 1;
    private float lineOff = 0;
    private float viewMargin = 0;
    private float maxVolume = 100;
    private int MODE_LINE = 0;
    private int MODE_CURVE = 1;
    private int viewMode = MODE_LINE;
    private int width = 0;
    private int height = 0;
    /**
     * The vertical middle of the view. A bar whose stored height equals this has no amplitude.
     */
    private int baseLine = 0;
    /**
     * Amplitude units per pixel: 32768 divided, in integer math, by the height left after lineOff
     * at top and bottom. It keeps its old value when that height is 0.
     */
    private int rateY = 1;
    private int circleNum = 0;
    private int margin = 0;
    /**
     * One entry per bar, left to right. Its height is the lower end y of the bar, and height minus
     * that value mirrors it above the center.
     */
    private List<LineConfig> centerList;
    private IWaveView lisenter;
    private boolean refreshing = false;
    boolean reset = false;
    WaveHandler handler;
    private Object lock;
    private static final int MSG_WAV_ANIM = 1;
    /**
     * Counts the decay steps done so far. WaveHandler raises it to 3, then sets it back to 0.
     */
    int num = 0;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAtts(context, attrs);
    }


    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAtts(context, attrs);
    }

    private void initAtts(Context context, AttributeSet attrs) {
        // attribute indices within R.styleable.waveView
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.waveView);
        viewMode = array.getInt(8, MODE_LINE);
        middleCircleColor = array.getColor(6, Color.BLACK);
        lineColor = array.getColor(0, Color.BLACK);
        middleCircleRadiu = array.getDimension(7, 1);
        // The bar stroke is not read from an attribute. It is the dot radius plus one.
        lineStroke = middleCircleRadiu + 1;
        lineSpace = array.getDimension(2, 2);
        lineOff = array.getDimension(1, 0);
        viewMargin = array.getDimension(4, 0);
        maxVolume = array.getFloat(5, 100);
        Log.e(TAG, "onGlobalLayout: lineStroke:"+lineStroke+",middleCircleRadiu:"+middleCircleRadiu+",lineSpace:"+lineSpace+",viewMargin:"+viewMargin);
        array.recycle();
        init();
        lock = new Object();
        handler = new WaveHandler();
    }

    public void init() {
        circlePaint = new Paint();
        circlePaint.setColor(middleCircleColor);
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineStroke);
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setStyle(Paint.Style.FILL);
        // Inside the constructor the view is not yet measured, so width is 0, circleNum comes out
        // 0 or negative and the list built here is empty.
        width = getWidth();
        height = getHeight();
        int usableHeight = (int) (height - (lineOff * 2));
        rateY = usableHeight != 0 ? 32768 / usableHeight : rateY;
        baseLine = height / 2;
        // Each bar takes a slot of radius plus lineSpace, after one slot width and both
        // viewMargins are set aside, and the leftover is halved into margin. For width 305, radius
        // 4, lineSpace 6 and viewMargin 10, 275/10 gives 27 bars and margin (275-270)/2 = 2.
        circleNum = (int) ((width - middleCircleRadiu - lineSpace - (viewMargin * 2)) / (middleCircleRadiu + lineSpace));
        margin = (int) ((width - middleCircleRadiu - lineSpace - (viewMargin * 2) - (circleNum * (middleCircleRadiu + lineSpace))) / 2f);
        Log.e(TAG, "onGlobalLayout: width:" + width + ",height:" + height + ",rateY:" + rateY + ",baseLine:" + baseLine + ",circleNum:" + circleNum + ",margin:" + margin);
        center();
        if (lisenter != null) {
            lisenter.itemNum(circleNum);
        }
        // recompute once the view has been measured
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first call, so size changes after that do not
                // rebuild the bars.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = getWidth();
                height = getHeight();
                int usable = (int) (height - (lineOff * 2));
                rateY = usable != 0 ? 32768 / usable : rateY;
                baseLine = height / 2;
                circleNum = (int) ((width - middleCircleRadiu - lineSpace - (viewMargin * 2)) / (middleCircleRadiu + lineSpace));
                margin = (int) ((width - middleCircleRadiu - lineSpace - (viewMargin * 2) - (circleNum * (middleCircleRadiu + lineSpace))) / 2f);
                Log.e(TAG, "onGlobalLayout: width:" + width + ",height:" + height + ",rateY:" + rateY + ",baseLine:" + baseLine + ",circleNum:" + circleNum + ",margin:" + margin);
                center();
                if (lisenter != null) {
                    lisenter.itemNum(circleNum);
                }
            }
        });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void center() {
        centerList = new ArrayList<>();
        for (int i = 0; i < circleNum; i++) {
            LineConfig lineConfig = new LineConfig();
            // With the numbers above, bar 0 sits at 10+2+10 = 22, and each next bar is 10 further
            // right.
            float x = viewMargin + margin + (middleCircleRadiu + (lineSpace))*(i+1);
            Log.i("WaveView", "center: x:"+x);
            lineConfig.setX(x);
            lineConfig.setY(baseLine);
            // Bars start at baseLine, so each draws as a dot until data arrives.
            lineConfig.setHeight(baseLine);
            centerList.add(lineConfig);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fixed backdrop color. In MODE_CURVE nothing else is drawn.
        canvas.drawColor(Color.parseColor("#95ec69"));
        if (viewMode == MODE_LINE) {
            drawRect(canvas);
        }
        if (reset) {
            reset = false;
            // The decay starts 50 ms after the first draw following a refresh, and reset is cleared
            // first so later draws do not queue it again.
            handler.sendEmptyMessageDelayed(MSG_WAV_ANIM, 50);
        }
    }

    private void drawRect(Canvas canvas) {
        int size = centerList.size();
        Log.e(TAG, "drawRect: size:" + size);
        // Bars are drawn in pairs from both ends inward. For an odd count, the middle bar is drawn
        // last, so each index is drawn once.
        if (centerList.size() % 2 == 0) {
            for (int i = 0; i < size / 2; i++) {
                drawMethod(canvas, i);
                drawMethod(canvas, size - 1 - i);
            }
        } else {
            for (int i = 0; i < size / 2; i++) {
                drawMethod(canvas, i);
                drawMethod(canvas, size - 1 - i);
            }
            drawMethod(canvas, size / 2);
            Log.w(TAG, "drawRect: size / 2:" + size / 2);
        }
    }
    private void drawRect2(Canvas canvas) {
        int size = centerList.size();
        Log.e(TAG, "drawRect: size:" + size);
        if (centerList.size() % 2 == 0) {
            for (int i = size / 2 - 1; i >= 0; i--) {
                drawMethod(canvas, i);
                drawMethod(canvas, size - 1 - i);
            }
        } else {
            for (int i = size / 2 -1; i >= 0; i--) {
                drawMethod(canvas, i);
                drawMethod(canvas, size - 1 - i);
            }
            drawMethod(canvas, size / 2);
            Log.w(TAG, "drawRect: size / 2:" + size / 2);
        }
    }
    private void drawMethod(Canvas canvas,int i){
        int volumn = centerList.get(i).getHeight();
        Log.i("WaveView", "drawRect:x: "+centerList.get(i).getX()+",下标:"+i + "volumn--->"+volumn);
        // A bar whose end lies within three radii of the center line becomes a dot. With radius 4,
        // a height of 210 against a baseLine of 200 gives a dot.
        if(Math.abs(volumn - baseLine)< middleCircleRadiu*3){
            canvas.drawCircle(this.centerList.get(i).getX(), this.centerList.get(i).getY(), middleCircleRadiu, this.circlePaint);
        }else{
            // Two segments, from the mirrored end through baseLine to volumn, make one bar
            // symmetric about the center.
            canvas.drawLine(this.centerList.get(i).getX(), this.height - volumn, this.centerList.get(i).getX(), baseLine, this.linePaint);
            canvas.drawLine(this.centerList.get(i).getX(), baseLine, this.centerList.get(i).getX(), volumn, this.linePaint);
        }
    }

    public void refreshCanvas(ArrayList<Double> data) {
        Log.i("WaveView", "setCurAmplitude.handl接收: ");
        // Without a listener, reset stays false and no decay follows this refresh.
        if (lisenter != null) {
            reset = true;
            lisenter.state(true);
        }

        int dataLength = data.size();
        int centerSize = centerList.size();
        // Only the first min(samples, bars) values are used. Bars beyond the samples return to
        // baseLine, and extra samples are ignored.
        if (dataLength < centerSize) {
            for (int i = 0; i < dataLength; i++) {
                Double aDouble = Math.abs(data.get(i));
                Log.i(TAG, "setList,aDouble:" + aDouble);
                if (aDouble.isInfinite()) {
                    Log.e(TAG, "setList,无穷大:");
                    centerList.get(i).setHeight(baseLine);
                } else {
                    // Example: at height 400 with lineOff 0, rateY is 81 and baseLine is 200. A
                    // sample of -8100 becomes 100 + 200 = 300 and draws from y 100 to 300.
                    int height = (int) ((aDouble / rateY) + baseLine);
                    Log.e(TAG, "setList,height:" + height + ",aDouble:" + aDouble);
                    centerList.get(i).setHeight(height);
                }
            }
            for (int j = dataLength; j < centerSize; j++) {
                centerList.get(j).setHeight(baseLine);
            }
        } else {
            for (int i = 0; i < centerSize; i++) {
                Double aDouble = Math.abs(data.get(i));
                Log.i(TAG, "setList,aDouble:" + aDouble);
                if (aDouble.isInfinite()) {
                    Log.e(TAG, "setList,无穷大:");
                    centerList.get(i).setHeight(baseLine);
                } else {
                    int height = (int) ((aDouble / rateY) + baseLine);
                    Log.e(TAG, "setList,height:" + height + ",aDouble:" + aDouble);
                    centerList.get(i).setHeight(height);
                }
            }
        }
        Log.w(TAG, "setCurAmplitude.开始绘画: ");
        // postInvalidate, unlike invalidate, may be called from a non-UI thread.
        postInvalidate();
    }

    public void setLisenter(IWaveView lisenter) {
        this.lisenter = lisenter;
    }

    /**
     * 动画
     */
    public void waveAnim() {
        //动画
        for (LineConfig config : centerList) {
            // Each step lowers every bar by a sixtieth of the view height, clamped at baseLine. At
            // height 400 that is 6 px per step, or 18 px over three steps.
            int height = config.getHeight() - (this.height /60) ;
            int min = baseLine;
            config.setHeight(height < min ? min : height);
        }
        postInvalidate();
    }


    public interface IWaveView {

        /**
         * item数量
         *
         * @param num
         */
        void itemNum(int num);

        /**
         * state状态
         *
         * @param bol
         */
        void state(boolean bol);
    }

    class WaveHandler extends Handler {

        public WaveHandler() {
            // Bound to the main looper, so waveAnim and the listener callback run on the UI
            // thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WAV_ANIM) {
                // Three decay steps run 10 ms apart, and the fourth message ends the decay.
                if (num < 3) {
                    Log.i("WaveView", "setCurAmplitude.进行中num: "+num);
                    num++;
                    waveAnim();
                    sendEmptyMessageDelayed(MSG_WAV_ANIM, 10);
                } else {
                    Log.i("WaveView", "setCurAmplitude.完成num: "+num);
                    num = 0;
                    if (lisenter != null) {
                        Log.e(TAG, "setCurAmplitude.动画绘画完成: ");
                        removeMessages(MSG_WAV_ANIM);
                        // Sets reset to false and passes that same false to the listener to mark
                        // the decay finished.
                        lisenter.state(reset = false);
                    }
                }
            }
        }
    }
}
