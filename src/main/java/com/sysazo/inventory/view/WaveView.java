package com.sysazo.inventory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water with two waves inside a circle or square, with an optional border. WaveHelper animates
 * the wave shift, water level and amplitude through the ratio setters.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private float waveShiftRatio = 0f;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    private boolean showWave = false;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path clip = new Path();
    private Path wave = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** @param width border width in pixels, 0 for none */
    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /** Horizontal shift of the waves, as a part of the width (0..1 is one wavelength). */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    /** Height of the water, as a part of the view's height. */
    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    /** Height of a wave crest above the water level, as a part of the view's height. */
    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), border = borderPaint.getStrokeWidth();
        float size = Math.min(w, h);
        clip.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clip.addCircle(w / 2, h / 2, size / 2 - border, Path.Direction.CW);
        } else {
            clip.addRect(border, border, w - border, h - border, Path.Direction.CW);
        }
        if (showWave) {
            canvas.save();
            canvas.clipPath(clip);
            wavePaint.setColor(0x500dab7b);
            drawWave(canvas, w, h, waveShiftRatio + 0.25f);
            wavePaint.setColor(0x900dab7b);
            drawWave(canvas, w, h, waveShiftRatio);
            canvas.restore();
        }
        if (border > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                canvas.drawCircle(w / 2, h / 2, (size - border) / 2, borderPaint);
            } else {
                canvas.drawRect(border / 2, border / 2, w - border / 2, h - border / 2, borderPaint);
            }
        }
    }

    private void drawWave(Canvas canvas, float w, float h, float shift) {
        float level = h * (1 - waterLevelRatio), amplitude = h * amplitudeRatio;
        wave.reset();
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x += 2) {
            wave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * (x / w + shift)));
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.drawPath(wave, wavePaint);
    }
}
