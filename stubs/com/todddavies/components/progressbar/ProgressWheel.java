/*
 * Stand-in for the progress wheel library, which no registry serves: a view that draws an arc of
 * `progress` degrees (0 to 360) and a text in its middle.
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;
    private String text = "";

    /**
     * The wheel's own XML attributes, such as its colours, are ignored in this stub, unlike the
     * library, which reads them; here the colours are fixed.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.rgb(0xff, 0x6f, 0x00));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Stops any animation running on the wheel.
     */
    public void stopSpinning() {
        clearAnimation();
        invalidate();
    }

    public void resetCount() {
        progress = 0;
        text = "";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        RectF circle = new RectF(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(circle, 0, 360, false, rimPaint);
        canvas.drawArc(circle, -90, progress, false, barPaint);
        textPaint.setTextSize(size / 4);
        canvas.drawText(text, size / 2, size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
