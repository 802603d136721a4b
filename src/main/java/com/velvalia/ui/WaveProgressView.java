/*
 * Draws a fill level inside a circle. The setters store colours, wave range, text and progress and
 * ask for a redraw, and onDraw rebuilds everything from those fields each time. The background
 * drawable is stretched over the whole view. The water is a sine-edged path clipped to the
 * inscribed circle, and the label is drawn last, centred on top.
 */
package com.velvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round level indicator: over its background, water with a wavy surface fills the view from
 * the bottom up to the progress (0..100), with a label in the middle.
 */
public class WaveProgressView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private Drawable waveBackground;
    private float waveLow = 0f;
    /**
     * The default range 0 to 30 gives a swing of 15 pixels each way, before the h / 8 cap in
     * onDraw.
     */
    private float waveHigh = 30f;
    private int progress = 0;
    private String text = "";

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFFFFDF3F);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
    }

    public void setWaveBackground(Drawable background) {
        waveBackground = background;
        invalidate();
    }

    public void setWaveColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * The wave's surface swings between low and high pixels around the water level.
     */
    public void setWaveRange(float low, float high) {
        waveLow = low;
        waveHigh = high;
        invalidate();
    }

    public void setTextStyle(String color, int size) {
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setProgress(int progress, String text) {
        // Clamped, so 150 draws a full view and -5 draws no water.
        this.progress = Math.max(0, Math.min(100, progress));
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (waveBackground != null) {
            waveBackground.setBounds(0, 0, w, h);
            waveBackground.draw(canvas);
        }
        // No water is drawn for zero progress or for a view that has no width yet.
        if (progress > 0 && w > 0) {
            // Half the range, capped at an eighth of the height: with the default range and h =
            // 200, min(15, 25) = 15.
            float amplitude = Math.min((waveHigh - waveLow) / 2f, h / 8f);
            // The level is measured from the top: progress 40 at h = 200 puts the surface at y =
            // 120.
            float level = h - h * progress / 100f;
            wavePath.reset();
            wavePath.moveTo(0, level);
            // One full sine period spans the width, sampled every 4 pixels; the path then closes
            // along the bottom edge.
            for (int x = 0; x <= w; x += 4)
                wavePath.lineTo(x, (float) (level + amplitude * Math.sin(2 * Math.PI * x / w)));
            wavePath.lineTo(w, h);
            wavePath.lineTo(0, h);
            wavePath.close();
            clipPath.reset();
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            // save and restore limit the circular clip to the water, so the label drawn afterwards
            // is not clipped.
            canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawPath(wavePath, wavePaint);
            canvas.restore();
        }
        // Subtracting the mean of descent and ascent (ascent is negative) shifts the baseline so
        // the text is centred vertically.
        canvas.drawText(text, w / 2f, h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
