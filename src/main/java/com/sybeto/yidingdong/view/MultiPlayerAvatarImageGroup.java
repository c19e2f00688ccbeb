/*
 * Shows up to nine avatar images in a fixed 44dp square, with an optional meeting badge painted
 * over the top-left corner. setImageList is the entry point: it trims the list, and init rebuilds
 * one ImageView child per string, sizes them, and starts a Glide load for each. onMeasure then
 * reports the fixed square from init, onLayout places the children in rows chosen by their count,
 * and dispatchDraw paints the badge after the children. imagePathList, imageViewList and the child
 * list stay parallel by index.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class MultiPlayerAvatarImageGroup extends ViewGroup {
    /**
     * Reused for every badge draw instead of being allocated each frame.
     */
    Paint paint = new Paint();
    /**
     * Target for the meeting badge: the top-left corner, width_40 on each side. Only init creates
     * it.
     */
    RectF dst;
    /**
     * Copy of the caller's list, cut to at most nine entries. Entry i is loaded into child i.
     */
    String[] imagePathList;
    Context context;
    /**
     * Both set by init to 44dp in pixels. They stay zero until a non-empty list is set, so the
     * view measures 0 by 0 before that.
     */
    int height;
    int width;
    /**
     * Reset to false on each setImageList and read only by the log in init.
     */
    boolean isLargeScreenIncluded;
    /**
     * One ImageView per path, in the same order as the children. onLayout reads sizes from it and
     * returns early while it is null.
     */
    ImageView[] imageViewList;
    /**
     * Avatar sizes in pixels. init sets them from dp, so they keep their share of the 44dp view box
     * on every density.
     */
    private int width_40 = 40;
    private int width_60 = 60;

    /**
     * All constructors keep the context for the DensityUtil conversions and Glide loads in init.
     */
    public MultiPlayerAvatarImageGroup(Context context) {
        super(context);
        this.context = context;
    }

    public MultiPlayerAvatarImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MultiPlayerAvatarImageGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Drawable resource painted as the badge while isShowMeetingIcon is true.
     */
    private int meeting = R.mipmap.in_meeting;
    private boolean isShowMeetingIcon = false;

    /**
     * Only a redraw is requested, because the badge is painted in dispatchDraw and never affects
     * layout.
     */
    public void setShowMeetingIcon(boolean b) {
        isShowMeetingIcon = b;
        invalidate();
    }

    public void setImageList(String[] imageList) {
        // A null or empty list is ignored, so the previous avatars, sizes and badge rectangle stay
        // as they were.
        if (imageList == null || imageList.length == 0) {
            return;
        }
        // Nine is the largest count onLayout has a branch for. Twelve paths, for example, keep the
        // first nine.
        imagePathList = Arrays.copyOf(imageList, Math.min(9, imageList.length));
        isLargeScreenIncluded = false;
        init(imagePathList);
    }

    /**
     * Rebuilds every child from scratch, so a second setImageList replaces the avatars rather than
     * appending. The sizes must be computed before setSizeAccordingToQuantity copies them into
     * each child.
     */
    private void init(String[] imageList) {
        // 60 and 40 pixels where the 44dp box is 132 pixels, at density 3.
        width_60 = DensityUtil.dip2px(context, 20);
        width_40 = DensityUtil.dip2px(context, 40 / 3f);
        dst = new RectF(0, 0, width_40, width_40);
        // Old children are dropped so the child count matches the new array. onLayout loops on
        // getChildCount while indexing imageViewList.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        height = DensityUtil.dip2px(context, 44.0F);
        width = DensityUtil.dip2px(context, 44.0F);

        imageViewList = new ImageView[imageList.length];
        for (int i = 0; i < imageViewList.length; i++) {
            imageViewList[i] = new ImageView(context);
            // Added without params, so each child gets the parent's default layout params.
            // setSizeAccordingToQuantity then overwrites them.
            addView(imageViewList[i], i);
        }
        setSizeAccordingToQuantity();
        Log.i("fx_init", "isLargeScreenIncluded-->" + isLargeScreenIncluded + "\t" + "imageViewList-->" + imageViewList.length + "\tgetChildCount--->" + getChildCount());
    }

    /**
     * More than four avatars switch every child to the small size so three fit per row. At density
     * 3 that is 3×40 plus two 2px gaps, 124 of 132 pixels. Up to four use two 60px tiles per row,
     * also 124 pixels.
     */
    private void setSizeAccordingToQuantity() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView childView = (ImageView) getChildAt(i);
            ViewGroup.LayoutParams params = childView.getLayoutParams();
            if (getChildCount() > 4) {
                params.width = width_40;
                params.height = width_40;
            } else {
                params.width = width_60;
                params.height = width_60;
            }
            // setLayoutParams requests a new layout, so onLayout runs with the updated sizes.
            childView.setLayoutParams(params);
            Log.i("fx_params", childView.getWidth() + "-------" + params.width);
            // Glide fills the child later. Its bounds come from the layout params, not from the
            // loaded image.
            Glide.with(context).load(imagePathList[i]).into(childView);
        }
    }

    // Places the avatars in centred rows, depending on how many there are; neighbours are 2px apart.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i("fx_onLayout", getChildCount() + "\t" + "l-->" + l + "t-->" + t + "r-->" + r + "b-->" + b + "\tisLargeScreenIncluded-->" + getWidth());
        // Nothing to place until setImageList has run with a non-empty list.
        if (imageViewList == null) {
            return;
        }
        // Examples below assume density 3, a 132px box, and 60px tiles for up to four or 40px
        // tiles above four. A single tile is centred both ways, spanning 36 to 96 on each axis.
        if (imageViewList.length == 1) {
            imageViewList[0].layout(getWidth() / 2 - imageViewList[0].getLayoutParams().width / 2
                    , (b - t) / 2 - imageViewList[0].getLayoutParams().height / 2
                    , getWidth() / 2 + imageViewList[0].getLayoutParams().width / 2
                    , (b - t) / 2 + imageViewList[0].getLayoutParams().height / 2);
        } else if (imageViewList.length == 2) {
            // Two tiles side by side and centred vertically. left starts at (132-120)/2 = 6,
            // giving 6..66 and 68..128.
            int left = (getWidth() - 2 * imageViewList[1].getLayoutParams().width) / 2;
            int right = 0;
            for (int i = 0; i < getChildCount(); i++) {
                imageViewList[i].layout(left
                        , (b - t) / 2 - imageViewList[i].getLayoutParams().height / 2
                        , (right = left + imageViewList[i].getLayoutParams().width)
                        , (b - t) / 2 + imageViewList[i].getLayoutParams().height / 2);
                left = right + 2;
            }
        } else if (imageViewList.length == 3) {
            // One tile centred on top and two below. The top tile starts at 36, the lower row at
            // firstLeft 6, and padding (132-120)/3 = 4 is the top margin.
            int left = (getWidth() - imageViewList[1].getLayoutParams().width) / 2;
            int firstLeft = (getWidth() - 2 * imageViewList[1].getLayoutParams().width) / 2;
            int padding = (getWidth() - 2 * imageViewList[1].getLayoutParams().width) / 3;
            int top = padding;
            for (int i = 0; i < getChildCount(); i++) {
                if (i == 1) {
                    left = firstLeft;
                }
                if (i == 2) {
                    left = firstLeft + 2 + imageViewList[i].getLayoutParams().width;
                }
                imageViewList[i].layout(left
                        , top
                        , left + imageViewList[i].getLayoutParams().width
                        , top + imageViewList[i].getLayoutParams().height);
                // After the first tile, top becomes 2*4+60 = 68, so the lower pair spans 68..128
                // vertically at lefts 6 and 68.
                top = padding * 2 + imageViewList[i].getLayoutParams().height;
            }
        } else if (imageViewList.length == 4) {
            // A two-by-two grid. The vertical offset reuses getWidth, which matches only because
            // the box is square: 6 on both axes, then tiles at 6 and 68 each way.
            int left = (getWidth() - 2 * imageViewList[1].getLayoutParams().width) / 2;
            int top = (getWidth() - 2 * imageViewList[1].getLayoutParams().height) / 2;
            int padding = top;
            for (int i = 0; i < getChildCount(); i++) {
                if (i == 2) {
                    left = (getWidth() - 2 * imageViewList[i].getLayoutParams().width) / 2;
                    top = padding + 2 + imageViewList[i].getLayoutParams().height;
                }
                if (i == 1 || i == 3) {
                    // Tiles 1 and 3 start 2px after the tile before them in their row.
                    left = left + 2;
                }
                imageViewList[i].layout(left
                        , top
                        , left + imageViewList[i].getLayoutParams().width
                        , top + imageViewList[i].getLayoutParams().height);
                left = left + imageViewList[i].getLayoutParams().width;
            }
        } else if (imageViewList.length == 5) {
            // Five 40px tiles: two on top starting at (132-80)/2 = 26, so 26..66 and 68..108 at
            // top 26, then three below.
            int left = (getWidth() - 2 * imageViewList[1].getLayoutParams().width) / 2;
            int top = (getHeight() - 2 * imageViewList[1].getLayoutParams().height) / 2;
            int padding = top;
            for (int i = 0; i < getChildCount(); i++) {
                if (i == 2) {
                    // The three-tile row starts at (132-120)/2 - 2 = 4 and spans 4..128 with two
                    // 2px gaps. Its top is 26+2+40 = 68.
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                    top = padding + 2 + imageViewList[i].getLayoutParams().height;
                }
                if (i == 1 || i == 3 || i == 4) {
                    left = left + 2;
                }
                imageViewList[i].layout(left
                        , top
                        , left + imageViewList[i].getLayoutParams().width
                        , top + imageViewList[i].getLayoutParams().height);
                left = left + imageViewList[i].getLayoutParams().width;
            }
        } else if (imageViewList.length == 6) {
            // Two rows of three, each starting at left 4, with tops 26 and 68.
            int left = (getWidth() - 3 * imageViewList[1].getLayoutParams().width) / 2 - 2;
            int top = (getHeight() - 2 * imageViewList[1].getLayoutParams().height) / 2;
            int padding = top;
            for (int i = 0; i < getChildCount(); i++) {
                if (i == 3) {
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                    top = padding + 2 + imageViewList[i].getLayoutParams().height;
                }
                if (i == 1 || i == 2 || i == 4 || i == 5) {
                    left = left + 2;
                }
                imageViewList[i].layout(left
                        , top
                        , left + imageViewList[i].getLayoutParams().width
                        , top + imageViewList[i].getLayoutParams().height);
                left = left + imageViewList[i].getLayoutParams().width;
            }
        } else if (imageViewList.length == 7) {
            // Seven tiles as one, three and three. The top margin (132-120-2)/2 = 5 puts the rows
            // at 5, 47 and 89.
            int left = (getWidth() - 3 * imageViewList[1].getLayoutParams().width) / 2;
            int top = (getHeight() - 3 * imageViewList[1].getLayoutParams().height - 2) / 2;
            int padding = top;
            for (int i = 0; i < getChildCount(); i++) {
                if (i == 1) {
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                    top = padding + 2 + imageViewList[i].getLayoutParams().height;
                }
                if (i == 0) {
                    // The single top tile is centred at (132-40)/2 = 46, spanning 46..86.
                    left = (getWidth() - 1 * imageViewList[i].getLayoutParams().width) / 2;
                }
                if (i == 4) {
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                    top = padding + (2 + imageViewList[i].getLayoutParams().height) * 2;
                }
                if (i == 2 || i == 3 || i == 5 || i == 6) {
                    left = left + 2;
                }
                imageViewList[i].layout(left
                        , top
                        , left + imageViewList[i].getLayoutParams().width
                        , top + imageViewList[i].getLayoutParams().height);
                left = left + imageViewList[i].getLayoutParams().width;
            }
        } else if (imageViewList.length == 8) {
            // Eight tiles as two, three and three, with the same row tops 5, 47 and 89. The upper
            // pair starts at 26.
            int left = (getWidth() - 3 * imageViewList[1].getLayoutParams().width) / 2;
            int top = (getHeight() - 3 * imageViewList[1].getLayoutParams().height - 2) / 2;
            int padding = top;
            for (int i = 0; i < getChildCount(); i++) {
                if (i == 2) {
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                    top = padding + 2 + imageViewList[i].getLayoutParams().height;
                }
                if (i == 0) {
                    left = (getWidth() - 2 * imageViewList[i].getLayoutParams().width) / 2;
                }
                if (i == 5) {
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                    top = padding + (2 + imageViewList[i].getLayoutParams().height) * 2;
                }
                if (i == 1 || i == 3 || i == 4 || i == 6 || i == 7) {
                    left = left + 2;
                }
                imageViewList[i].layout(left
                        , top
                        , left + imageViewList[i].getLayoutParams().width
                        , top + imageViewList[i].getLayoutParams().height);
                left = left + imageViewList[i].getLayoutParams().width;
            }
        } else if (imageViewList.length == 9) {
            // Nine tiles as three rows of three, each row starting at 4, with tops 5, 47 and 89.
            int left = (getWidth() - 3 * imageViewList[1].getLayoutParams().width) / 2;
            int top = (getHeight() - 3 * imageViewList[1].getLayoutParams().height - 2) / 2;
            int padding = top;
            for (int i = 0; i < getChildCount(); i++) {
                if (i == 3) {
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                    top = padding + 2 + imageViewList[i].getLayoutParams().height;
                }
                if (i == 0) {
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                }
                if (i == 6) {
                    left = (getWidth() - 3 * imageViewList[i].getLayoutParams().width) / 2 - 2;
                    top = padding + (2 + imageViewList[i].getLayoutParams().height) * 2;
                }
                if (i == 1 || i == 2 || i == 4 || i == 5 || i == 7 || i == 8) {
                    left = left + 2;
                }
                imageViewList[i].layout(left
                        , top
                        , left + imageViewList[i].getLayoutParams().width
                        , top + imageViewList[i].getLayoutParams().height);
                left = left + imageViewList[i].getLayoutParams().width;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size from super is replaced by the fixed square from init, so parent constraints
        // have no effect. Children are never measured, and their bounds come only from the layout
        // params used in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the badge lands on top of the upper-left avatar.
        super.dispatchDraw(canvas);
        if (isShowMeetingIcon) {
            // The resource is looked up on every draw while the badge is shown. The cast needs a
            // bitmap-backed drawable.
            BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(meeting);
            Bitmap bitmap = drawable.getBitmap();
            // A null source rect draws the whole bitmap scaled into dst, which is 40px square at
            // density 3.
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }
}
