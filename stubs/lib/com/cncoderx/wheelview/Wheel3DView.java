// Stand-in for cncoderx's Wheel3DView (wheelview is not served by any registry here).
package com.cncoderx.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * A wheel picker drawn as a turning drum: the entries scroll under a drag, a release (or fling)
 * settles on the nearest entry, a tap picks the tapped one, and the centre entry is the selected one.
 */
public class Wheel3DView extends View {
    /**
     * Fixed at five in this stub, whereas the library's wheel takes its visible item count from a
     * layout attribute.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** Hears the selected index change through the user's scroll or tap. */
    public interface OnWheelChangedListener {
        void onChanged(Wheel3DView view, int oldIndex, int newIndex);
    }

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final float touchSlop;
    private CharSequence[] entries = new CharSequence[0];
    private int currentIndex;
    private float offset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private int textColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private VelocityTracker velocityTracker;
    private OnWheelChangedListener listener;

    public Wheel3DView(Context context) {
        this(context, null);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes go only to View here, so entries, text size and colours set in layout XML are
     * ignored, unlike the library's wheel, which reads them from its own styled attributes; in
     * this stub they come only from the setters or stay at the defaults.
     */
    public Wheel3DView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = paint.getTextSize() * 2;
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setEntries(CharSequence... entries) {
        this.entries = entries != null ? entries : new CharSequence[0];
        currentIndex = Math.max(0, Math.min(currentIndex, this.entries.length - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = Math.max(0, Math.min(index, entries.length - 1));
        offset = 0;
        invalidate();
    }

    /** The selected entry, or null when there are none. */
    public CharSequence getCurrentItem() {
        return entries.length > 0 ? entries[currentIndex] : null;
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /** The colour of the selected (centre) entry. */
    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (CharSequence entry : entries) {
            widest = Math.max(widest, paint.measureText(entry, 0, entry.length()));
        }
        int width = resolveSize((int) widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        int reach = (int) Math.ceil(radius * Math.PI / 2 / itemHeight) + 1;
        int shift = Math.round(offset / itemHeight);
        for (int i = currentIndex - shift - reach; i <= currentIndex - shift + reach; i++) {
            if (i < 0 || i >= entries.length) {
                continue;
            }
            // the entry's distance along the drum, turned into an angle and seen from the front
            double angle = ((i - currentIndex) * itemHeight + offset) / radius;
            if (Math.abs(angle) >= Math.PI / 2) {
                continue;
            }
            float y = centerY + (float) (radius * Math.sin(angle));
            float scale = (float) Math.cos(angle);
            boolean selected = Math.abs(y - centerY) < itemHeight / 2;
            paint.setColor(selected ? selectedColor : textColor);
            paint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
            canvas.save();
            canvas.scale(1f, scale, centerX, y);
            canvas.drawText(entries[i], 0, entries[i].length(), centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || entries.length == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.abs(event.getY() - downY) > touchSlop;
                if (dragging) {
                    // the list can't be pulled past its first or last entry
                    offset = Math.max(-(entries.length - 1 - currentIndex) * itemHeight,
                            Math.min(currentIndex * itemHeight, offset + event.getY() - lastY));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float fling = velocityTracker.getYVelocity() * 0.15f;
                    target = currentIndex - Math.round((offset + fling) / itemHeight);
                } else {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    target = currentIndex + Math.round((event.getY() - centerY) / itemHeight);
                    performClick();
                }
                // The new index takes effect at once and the offset drops to zero, so the drum
                // jumps straight to the settled entry, whereas the library's wheel scrolls there
                // with an animation.
                select(target);
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void select(int index) {
        int oldIndex = currentIndex;
        setCurrentIndex(index);
        if (oldIndex != currentIndex && listener != null) {
            listener.onChanged(this, oldIndex, currentIndex);
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
