/*
 * Shows up to nine avatar images, loaded with Glide, in a group of fixed size, with an icon at the
 * right behind a grey divider and an optional meeting badge drawn over the top-left corner.
 * setImageList caps and stores the paths, and init rebuilds the child ImageViews (one extra at
 * index 0 for the icon) and sizes them. onLayout then places children 1..n in one of nine
 * hand-built patterns chosen by the child count. onMeasure reports the w and h that init computes,
 * so the group measures 0x0 until setImageList has run. The divider from onDraw is painted first,
 * then the children, then the badge.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sybeto.common.utils.DensityUtil;
import com.sybeto.yidingdong.R;

import java.util.Arrays;

public class MultiPlayerAvatarImageGroupWithScreen extends ViewGroup {

    /**
     * Holds at most nine paths; child i (from 1) shows path i-1.
     */
    String[] imagePathList;
    Context context;
    Paint paint = new Paint();
    boolean isLargeScreenIncluded;
    /**
     * Both sizes are raw pixels, not converted from dp, unlike w and h.
     */
    private int width_40 = 40;
    private int width_60 = 60;
    /**
     * Drawable for child 0, applied on every onLayout pass.
     */
    private int resourceId = R.drawable.big_screen;
    /**
     * Bitmap source for the badge drawn in dispatchDraw.
     */
    private int meeting = R.mipmap.in_meeting;
    private boolean isShowMeetingIcon = false;

    /**
     * Holds the same views as the children, in the same order. It stays null until the first
     * setImageList, and onLayout returns early while it is null.
     */
    ImageView[]  imageViewList;

    public MultiPlayerAvatarImageGroupWithScreen(Context context) {
        this(context, null);
    }

    /**
     * invalidate makes dispatchDraw run again, so the badge appears or vanishes without a new
     * layout.
     */
    public void setShowMeetingIcon(boolean showMeetingIcon){
        this.isShowMeetingIcon = showMeetingIcon;
        invalidate();
    }

    /**
     * A 40x40 px box at the top-left corner that the badge bitmap is scaled into; init creates it.
     */
    RectF dst;

    public MultiPlayerAvatarImageGroupWithScreen(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // init and the Glide loads use this field, and every constructor sets it (along with
        // the paint setup and setWillNotDraw).
        this.context  =context;
        // A ViewGroup skips onDraw by default, and this turns it on so the divider gets drawn.
        setWillNotDraw(false);

        // One paint serves both the divider line and the badge bitmap.
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);

    }

    /**
     * Repeats the two-argument setup because it calls super rather than this(...).
     */
    public MultiPlayerAvatarImageGroupWithScreen(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        setWillNotDraw(false);

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
    }

    /**
     * Only stored here; child 0 takes it the next time onLayout runs.
     */
    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Pixel values of 44dp and 78dp, set in init and returned by onMeasure; both are 0 before
     * init.
     */
    int h;
    int w;

    public void setImageList(String[] imageList){

        // Null or empty input leaves the current children and paths unchanged.
        if(imageList == null || imageList.length == 0)
            return;

        // Capping at nine keeps the child count between 2 and 10, the range the onLayout branches
        // cover; 12 paths keep the first 9 and give 10 children.
        imagePathList = Arrays.copyOf(imageList, Math.min(9, imageList.length));
        isLargeScreenIncluded = false;

        init(imagePathList);
    }


    private void init(String[] imageList) {
        //动态添加child

        dst = new RectF(0, 0, width_40, width_40);
        // Clears the previous children so that repeated calls rebuild the group instead of adding
        // to it.
        if (getChildCount() > 0)
            removeAllViews();

        h = DensityUtil.dip2px(context,44);
        w = DensityUtil.dip2px(context,78);
        // One slot more than the paths, for the icon at index 0.
        imageViewList = new ImageView[imageList.length+1];

        for (int i = 0; i < imageViewList.length; i++) {

            imageViewList[i] = new ImageView(context);
            // Added without explicit params, so the group's default params are used, and
            // setSizeAccordingToQuantity then overwrites their width and height.
            addView(imageViewList[i],i);

        }

        setSizeAccordingToQuantity();

        Log.i("fx_init","isLargeScreenIncluded-->"+isLargeScreenIncluded+"\timageViewList-->"
                +imageViewList.length+"\tgetChildCount--->"+getChildCount());
    }

    /**
     * 根据人数设置size
     */
    private void setSizeAccordingToQuantity() {
        // Child 0 is always 60x60 px. Avatars are 40 px once there are more than five children,
        // else 60: 4 paths give 5 children at 60 px, and 5 paths give 6 children at 40 px.
        for (int i=0;i<getChildCount();i++){

            if (i ==0){
                ImageView image = (ImageView) getChildAt(0);
                LayoutParams lp = image.getLayoutParams();
                lp.width = width_60;
                lp.height = width_60;
                image.setLayoutParams(lp);
            }
            else {
                ImageView image = (ImageView) getChildAt(i);
                LayoutParams lp = image.getLayoutParams();
                if (getChildCount() > 5) {
                    lp.width = width_40;
                    lp.height = width_40;
                } else {
                    lp.width = width_60;
                    lp.height = width_60;
                }

                image.setLayoutParams(lp);
                Log.i("fx_params", image.getWidth() + "-------" + lp.width);

                // Image loads start here, once per rebuild, not during layout.
                Glide.with(context).load(imagePathList[i-1])
                        .into(image);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i("fx_onLayout_e", getChildCount() + "\tl-->" +
                        l + "t-->" + t + "r-->" + r + "b-->" + b+"\tisLargeScreenIncluded-->"+getWidth());

        // Returns until setImageList has run, so child 0 exists. It is 60x60 px, vertically centred.
        if (imageViewList == null)
            return;
        ImageView image = (ImageView) getChildAt(0);

        //右侧垂直居中
        image.layout(getWidth()-60-20,(b-t)/2-30,getWidth()-20,(b-t)/2+30);
        // Reapplied on every layout pass, which is how a new resourceId reaches the screen.
        image.setImageResource(resourceId);

        // newRight - l equals the width minus 102, the avatar area left of the icon strip; the
        // divider at width - 96 falls inside that strip. With a 234 px wide group the area is 132
        // px, the figure used in the examples below.
        int newRight = (r - 102);

        // One avatar is centred in the avatar area: a 60 px image in 132 px spans x 36..96.
        if (imageViewList.length == 2){

            //设置child的layout
            ImageView image1= imageViewList[1];
            image1.layout((newRight-l-0)/2-imageViewList[1].getLayoutParams().width/2,(b-t)/2-imageViewList[1].getLayoutParams().height/2
                    ,(newRight-l-0)/2+imageViewList[1].getLayoutParams().width/2,
                    (b-t)/2+imageViewList[1].getLayoutParams().height/2);

        }else if (imageViewList.length ==3){
            //横着放
            int isolationSpace = (newRight-l-0-imageViewList[1].getLayoutParams().width*2)/2;
            // Two avatars sit side by side, 2 px apart, with isolationSpace as the left margin. At
            // 132 px: (132 - 120) / 2 = 6, so x 6..66, then left = 62 and the second spans
            // 68..128.
            int left=0;//字控件距离左边的距离
            for (int j=1;j<getChildCount();j++) {

                ImageView image1= imageViewList[j];
                image1.layout(left+isolationSpace,(b-t)/2-imageViewList[j].getLayoutParams().height/2
                        ,left+imageViewList[j].getLayoutParams().width+isolationSpace,
                        (b-t)/2+imageViewList[j].getLayoutParams().height/2);

                left = left + imageViewList[j].getLayoutParams().width+2;
            }
        }
        else if (imageViewList.length ==4) {

            // Three avatars at 60 px: one centred on top, two below. At 132 px: isolationSpace =
            // 36, isolationSpace2 = 6, isolationSpace3 = 4. The first spans x 36..96 at top 4, and
            // the others span 6..66 and 68..128 at top 68.
            int isolationSpace = (newRight - l - 0 - imageViewList[1].getLayoutParams().width) / 2;
            //第二行的间距
            int isolationSpace2 = (newRight - l - 0 - 0 - imageViewList[1].getLayoutParams().width * 2) / 2;
            int isolationSpace3 = (newRight - l - 0 - 0 - imageViewList[1].getLayoutParams().width * 2) / 3;
            int left = 0;//字控件距离左边的距离
            int top = isolationSpace3;

            for (int j = 1; j < getChildCount(); j++) {


                // Setting left to an absolute value for j = 2 and 3 discards what the first row
                // added to it.
                if (j == 2) {
                    left = isolationSpace2;
                }
                if (j == 3) {
                    left = isolationSpace2 + 2 + imageViewList[j].getLayoutParams().width;

                }

                ImageView image1 = imageViewList[j];
                image1.layout(left + isolationSpace, top, left + imageViewList[j].getLayoutParams().width + isolationSpace,
                        top + imageViewList[j].getLayoutParams().height);

                // Places the second row one avatar height plus two isolationSpace3 gaps from the
                // top; it stays the same for j = 3.
                top = imageViewList[j].getLayoutParams().height + 2 * isolationSpace3;
                left = left + isolationSpace + imageViewList[j].getLayoutParams().width;

                //第二行
                isolationSpace = 0;
            }
        }
        else if (imageViewList.length ==5){

            // Four avatars at 60 px in a 2x2 grid, using one equal gap on each side of and between
            // the columns. At 132 px the gap is 4, so the columns span x 4..64 and 68..128 and the
            // rows start at y 4 and 68.
            int isolationSpace = (newRight-l-0-imageViewList[1].getLayoutParams().width*2)/3;
            int left = isolationSpace;//字控件距离左边的距离
            int top = isolationSpace;

            for (int j=1;j<getChildCount();j++) {

                // Starts the second row back at the left gap and one height plus two gaps down.
                if (j ==3){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*2)/3;
                    top = imageViewList[j].getLayoutParams().height+isolationSpace*2;
                }

                if (j ==2 || j ==4){
                    left = left + isolationSpace;
                }
                ImageView image1= imageViewList[j];
                image1.layout(left,top,left+imageViewList[j].getLayoutParams().width
                        ,top+imageViewList[j].getLayoutParams().height);

                left = left + imageViewList[j].getLayoutParams().width;
            }
        }
        else if (imageViewList.length ==6){
            // Five avatars at 40 px: two on top, three below, vertically centred with 2 px between
            // rows. At 132 px the top row starts at x 26, with isolationSpace = 26, and the lower
            // row starts at (132 - 120) / 2 = 6.
            int isolationSpace = (newRight-l-0-imageViewList[1].getLayoutParams().width*2)/2;
            int left = 0;//字控件距离左边的距离
            int top = (getHeight()-imageViewList[1].getLayoutParams().height*2)/2;

            for (int j=1;j<getChildCount();j++) {

                if (j ==3) {
                    //第二行的间距
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                    top = top + 2 + imageViewList[j].getLayoutParams().height;
                }
                if (j==2||j==4||j==5){
                    left = left + 2;
                }

                ImageView image1= imageViewList[j];
                image1.layout(left+isolationSpace,top,left+imageViewList[j].getLayoutParams().width+isolationSpace
                        ,top+imageViewList[j].getLayoutParams().height);

                left = left + isolationSpace + imageViewList[j].getLayoutParams().width;
                // Zeroing the margin after the first avatar turns later steps into plain
                // width-plus-2 advances.
                isolationSpace = 0;
            }
        }
        else if (imageViewList.length ==7){

            // Six avatars at 40 px in two centred rows of three, with 2 px gaps; at 132 px both
            // rows start at x 6.
            int isolationSpace = (newRight-l-0-imageViewList[1].getLayoutParams().width*3)/2;
            int left = 0;//字控件距离左边的距离
            int top = (getHeight()-imageViewList[1].getLayoutParams().height*2)/2;

            for (int j=1;j<getChildCount();j++) {

                if (j ==4){
                    //第二行的间距
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                    top = top + 2 +imageViewList[j].getLayoutParams().height;
                }

                if (j==2||j==3||j==5||j==6){
                    left = left + 2;
                }

                ImageView image1= imageViewList[j];
                image1.layout(left+isolationSpace,top,left+imageViewList[j].getLayoutParams().width+isolationSpace
                        ,top+imageViewList[j].getLayoutParams().height);

                left = left + isolationSpace + imageViewList[j].getLayoutParams().width;
                isolationSpace = 0;
            }
        }

        else if (imageViewList.length == 8){
            // Seven avatars at 40 px in rows of 1, 3 and 3. The block is centred vertically: three
            // heights plus two 2 px gaps.
            int left = 0;//字控件距离左边的距离
            int top = (getHeight() - (imageViewList[1].getLayoutParams().height*3)-4)/2;
            int originTop = top;

            for (int j=1;j<getChildCount();j++) {

                if (j ==2){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                    top = originTop + 2 +imageViewList[j].getLayoutParams().height;
                }

                // Centres the lone first-row avatar horizontally.
                if(j==1){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width)/2;
                }

                if (j==5){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                    top = originTop + (imageViewList[j].getLayoutParams().height+2)*2;
                }

                if (j==3||j==4||j==6||j==7){
                    left = left + 2;
                }

                ImageView image1= imageViewList[j];
                image1.layout(left,top,left+imageViewList[j].getLayoutParams().width
                        ,top+imageViewList[j].getLayoutParams().height);

                left = left + imageViewList[j].getLayoutParams().width;
            }

        }
        //9
        else if (imageViewList.length ==9){

            // Eight avatars in rows of 2, 3 and 3; the top pair is centred by its own width of two
            // images.
            int left = 0;//字控件距离左边的距离
            int top = (getHeight() - (imageViewList[1].getLayoutParams().height*3)-4)/2;
            int originTop = top;

            for (int j=1;j<getChildCount();j++) {

                if (j ==3){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                    top = originTop + 2 +imageViewList[j].getLayoutParams().height;
                }

                if(j==1){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*2)/2;
                }

                if (j==6){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                    top = originTop + (imageViewList[j].getLayoutParams().height+2)*2;
                }

                if (j==2||j==4||j==5||j==7||j==8){
                    left = left + 2;
                }

                ImageView image1= imageViewList[j];
                image1.layout(left,top,left+imageViewList[j].getLayoutParams().width
                        ,top+imageViewList[j].getLayoutParams().height);

                left = left + imageViewList[j].getLayoutParams().width;
            }

        }
        //10
        else if (imageViewList.length ==10){

            // Nine avatars in a 3x3 grid with 2 px gaps, each row starting at (area - 120) / 2,
            // which is 6 at 132 px.
            int left = 0;//字控件距离左边的距离
            int top = (getHeight() - (imageViewList[1].getLayoutParams().height*3)-4)/2;
            int originTop = top;

            for (int j=1;j<getChildCount();j++) {

                if (j ==4){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                    top = originTop + 2 +imageViewList[j].getLayoutParams().height;
                }

                if(j==1){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                }

                if (j==7){
                    left = (newRight-l-0-imageViewList[j].getLayoutParams().width*3)/2;
                    top = originTop + (imageViewList[j].getLayoutParams().height+2)*2;
                }

                if (j==2||j==3||j==5||j==6||j==8||j==9){
                    left = left + 2;
                }

                ImageView image1= imageViewList[j];
                image1.layout(left,top,left+imageViewList[j].getLayoutParams().width
                        ,top+imageViewList[j].getLayoutParams().height);

                left = left + imageViewList[j].getLayoutParams().width;
            }
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever super measured, so the parent's size constraints are ignored.
        // Children are placed from their LayoutParams sizes, not from measured sizes.
        setMeasuredDimension(w, h);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before the children draw, so the divider stays behind any child that overlaps it.
        super.onDraw(canvas);

        //画分隔线
        canvas.drawLine(getWidth() - 96, 9, getWidth() - 96, getHeight() - 9, paint);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The badge is drawn after super, so it covers any child under the dst box. The bitmap is
        // fetched from resources on every draw.
        super.dispatchDraw(canvas);
        //画图标
        if(isShowMeetingIcon)
            canvas.drawBitmap(((BitmapDrawable) getContext().getResources().getDrawable(meeting)).getBitmap(), null,  dst, paint);
    }
}
