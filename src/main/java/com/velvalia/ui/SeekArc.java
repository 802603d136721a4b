/*
 * Draws and drives a circular seek control. onSizeChanged fits a square arc rectangle inside the
 * padding. onDraw paints track, fill and thumb from the progress field, and onTouchEvent turns
 * each down or move position into a progress through updateOnTouch. Every change, from touch or
 * setProgress, goes through updateProgress, which clamps, skips unchanged values, notifies the
 * listener and redraws.
 */
package com.velvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular seek bar: a 270 degree arc open at the bottom, filled clockwise from its lower left
 * end up to the progress (0..100), with a thumb at the end of the fill. Dragging along the arc
 * moves the progress.
 */
public class SeekArc extends View {
    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * Canvas angles run clockwise from the positive x axis, so 135 is the lower left. 135 + 270
     * ends at 45, the lower right, leaving a 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress = 0;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A stroke of 4 density-independent pixels; the thumb radius and the arc inset are
        // multiples of it.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0xFF808080);
        // Copies the stroke setup so track and fill share width and round caps, differing only in
        // colour.
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xFFFFDF3F);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(MAX, value));
        // An unchanged value returns early, so repeated moves over the same spot neither notify
        // the listener again nor redraw.
        if (value == progress)
            return;
        progress = value;
        if (listener != null)
            listener.onProgressChanged(this, progress, fromUser);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An inset of two stroke widths keeps the thumb, 1.5 strokes in radius, inside the view.
        // Example: 200 by 200 with no padding at density 1 gives stroke 4, inset 8, radius 92 and
        // centre (100, 100).
        float inset = trackPaint.getStrokeWidth() * 2;
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - inset;
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress 50 gives sweep 135, so the thumb sits at 135 + 135 = 270 degrees, the top of
        // the circle.
        float sweep = SWEEP_ANGLE * progress / MAX;
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        float r = arcRect.width() / 2f;
        canvas.drawCircle((float) (arcRect.centerX() + r * Math.cos(thumbAngle)), (float) (arcRect.centerY() + r * Math.sin(thumbAngle)),
                trackPaint.getStrokeWidth() * 1.5f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once a drag starts.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                updateOnTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
        }
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }

    /**
     * The touch angle measured clockwise from the arc's start gives the progress; a touch in the
     * open gap snaps to the nearer end.
     */
    private void updateOnTouch(float x, float y) {
        // With screen y pointing down, atan2 gives clockwise degrees from the positive x axis,
        // from -180 to 180.
        double angle = Math.toDegrees(Math.atan2(y - arcRect.centerY(), x - arcRect.centerX()));
        // Adding 720 keeps the value positive before the modulo. A touch straight above the centre
        // gives angle -90, then (-90 - 135 + 720) % 360 = 135, which is progress 50.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        // Values over 270 fall in the bottom gap. 300 is 30 from the end and 60 from the start, so
        // it becomes 270, progress 100. Straight down gives 315, equally far from both, so it goes
        // to 0.
        if (fromStart > SWEEP_ANGLE)
            fromStart = (fromStart - SWEEP_ANGLE < 360 - fromStart) ? SWEEP_ANGLE : 0;
        updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * MAX), true);
    }
}
