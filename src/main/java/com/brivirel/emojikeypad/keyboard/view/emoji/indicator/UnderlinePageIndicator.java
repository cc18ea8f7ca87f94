package com.brivirel.emojikeypad.keyboard.view.emoji.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brivirel.emojikeypad.R;

/**
 * Pager indicator drawn as one rounded bar. The bar's x position follows the current page plus the
 * scroll offset. When fading is on, the bar fades out while the pager is idle and returns to full
 * alpha while it scrolls.
 */
public class UnderlinePageIndicator extends View implements IndicatorPageChangeListener {
    /**
     * Delay in milliseconds between two fade steps.
     */
    private static final int FADE_FRAME_DELAY = 30;

    /**
     * The view's draw paint.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Indicates that the view does fade out when idle.
     */
    boolean fades;

    /**
     * The number of milliseconds to wait before initiating the fade when in auto fade mode.
     */
    private int fadeDelay;

    /**
     * The number of milliseconds the view should take to fade out.
     */
    private int fadeLength;

    /**
     * The number by which we reduce alpha for each fade step.
     */
    int fadeStep;

    /**
     * The view's pager.
     */
    private ViewPager viewPager;

    /**
     * The fade runnable - performs one time unit of fade out before invoking itself again via postDelayed(this).
     */
    final Runnable fadeRunnable = new Runnable() {
        // Each run lowers alpha by fadeStep and redraws. It reschedules itself every
        // FADE_FRAME_DELAY ms until alpha reaches 0. It does nothing once fading has been turned
        // off.
        @Override
        public void run() {
            if (fades) {
                int newAlpha = Math.max(paint.getAlpha() - fadeStep, 0);
                paint.setAlpha(newAlpha);
                invalidate();
                if (newAlpha > 0) {
                    postDelayed(this, FADE_FRAME_DELAY);
                }
            }
        }
    };

    /**
     * The ViewPager's current scroll state as last reported by {@link #onPageScrollStateChanged(int)}
     */
    private int scrollState;

    /**
     * The page listener to notify.
     */
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * The ViewPager's current page as last reported by {@link #onPageSelected(int)} and {@link #setCurrentItem(int)}
     */
    private int currentPage;

    /**
     * The positional offset of the current page from the previous page.
     */
    private float positionOffset;

    /**
     * These two fields are not read or written anywhere in this class.
     */
    private float cachedPosition = -1;
    private int cachedPage = -1;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiUnderlinePageIndicatorStyle);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout editor gets the bare view, with no resources loaded and no attributes
        // applied.
        if (isInEditMode()) return;

        // Load defaults from resources
        final Resources res = getResources();
        final boolean defaultFades = res.getBoolean(R.bool.default_underline_indicator_fades);
        final int defaultFadeDelay = res.getInteger(R.integer.default_underline_indicator_fade_delay);
        final int defaultFadeLength = res.getInteger(R.integer.default_underline_indicator_fade_length);
        final int defaultSelectedColor = res.getColor(R.color.default_underline_indicator_selected_color);

        // Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator, defStyle, 0);
        // Each attribute falls back to its resource default from above when the layout and style
        // leave it unset.
        setFades(a.getBoolean(2, defaultFades));
        setSelectedColor(a.getColor(1, defaultSelectedColor));
        setFadeDelay(a.getInteger(3, defaultFadeDelay));
        setFadeLength(a.getInteger(4, defaultFadeLength));

        Drawable background = a.getDrawable(0);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        // The TypedArray must be recycled after its last read, so the background drawable is
        // fetched first.
        a.recycle();
    }

    /**
     * Sets whether or not the indicator should fade out when scrolling ends.
     *
     * @param fades true to fade out when idle
     */
    public void setFades(boolean fades) {
        // Only a real change acts. Turning fading on starts the fade at once. Turning it off
        // cancels any pending step and restores full opacity.
        if (fades != this.fades) {
            this.fades = fades;
            if (fades) {
                post(fadeRunnable);
            } else {
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    /**
     * Set the delay before fading out. This is ignored if setFades(false) has been called.
     *
     * @param fadeDelay delay in milliseconds
     */
    public void setFadeDelay(int fadeDelay) {
        this.fadeDelay = fadeDelay;
    }

    /**
     * Set the length of time to take to fade out. This is ignored if setFades(false) has been called.
     *
     * @param fadeLength length in milliseconds
     */
    public void setFadeLength(int fadeLength) {
        this.fadeLength = fadeLength;
        // Alpha drop per frame, using integer division twice. For example, length 400 gives 400/30
        // = 13 frames and 255/13 = 19 per step. Alpha then reaches 0 on the 14th step, about 420
        // ms. A length below 30 ms counts as one frame, so the fade ends in one step.
        fadeStep = 255 / Math.max(this.fadeLength / FADE_FRAME_DELAY, 1);
    }

    /**
     * Set the color of the selected stroke.
     *
     * @param selectedColor color of the underline
     */
    public void setSelectedColor(int selectedColor) {
        paint.setColor(selectedColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) return;
        // setViewPager refuses a pager without an adapter, so getAdapter() is non-null here.
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) return;
        // A page beyond the item count is pulled back to the last page. setCurrentItem
        // invalidates, so the bar is drawn on the next pass.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Bar length is a tenth of the full width minus padding, using integer division. Example:
        // width 1000, no padding, count 5 gives a bar 100 wide and slots 200 wide. Page 2 at
        // offset 0.5 then gives left 500 and right 600.
        final float barWidth = width / 10 - getPaddingLeft() - getPaddingRight();
        final float itemWidth = (width - getPaddingLeft() - getPaddingRight()) / count;
        float left = getPaddingLeft() + itemWidth * (currentPage + positionOffset);
        float right = left + barWidth;

        canvas.drawRect(left, getPaddingTop(), right, height - getPaddingBottom(), paint);
        // Circles of radius height/2 at both ends round off the bar.
        canvas.drawCircle(right, height/2, height/2, paint);
        canvas.drawCircle(left, height/2, height/2, paint);
    }

    /**
     * The indicator replaces any listener on the pager. Other code gets pager events through
     * setOnPageChangeListener, which this class forwards to.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        invalidate();
        // The fade start is posted rather than run, so the first fade step comes after the
        // rebind's invalidate has been queued.
        post(new Runnable() {
            @Override
            public void run() {
                if (fades) {
                    post(fadeRunnable);
                }
            }
        });
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // currentPage is set here as well, because the pager may not report an offset before the
        // next draw.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pager position and offset drive the bar while scrolling.
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            // Any pixel offset means the pager is mid-scroll. The pending fade is cancelled and
            // full alpha restored. The following invalidate redraws it.
            if (positionOffsetPixels > 0) {
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
            } else if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                // Once settled and not being dragged, the fade is scheduled after fadeDelay.
                postDelayed(fadeRunnable, fadeDelay);
            }
        }
        invalidate();

        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While scrolling, onPageScrolled already tracks the position. Only a selection made at
        // rest snaps the bar.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
            // This runs one fade step at once on the calling thread, and the step schedules the
            // rest itself.
            fadeRunnable.run();
        }

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState built by onSaveInstanceState. Only the page is
        // restored.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = currentPage;
        return savedState;
    }

    /**
     * Parcelable holder for the current page.
     */
    static class SavedState extends BaseSavedState {
        int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor: superclass
            // state first, then position.
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedState.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
