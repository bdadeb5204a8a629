/*
 * Draws a battery as an outline, a small terminal on the right and a fill whose width follows
 * power, read as a percent.
 */
package com.selsatix.tallyapp.toolUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：外框，按电量百分比填充
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts full; onDraw divides it by 100.
     */
    private int power = 100;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(int power) {
        this.power = power;
        // invalidate schedules a redraw, so the new level shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int stroke = 2;
        // The terminal takes the right tenth of the width, and the body ends at right.
        int head = getWidth() / 10;
        int right = getWidth() - head;
        paint.setColor(0xFF424242);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke, stroke, right - stroke, getHeight() - stroke, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(right, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, paint);
        // A level of 20 or below draws red, above it green; the terminal keeps the outline colour
        // because it is drawn before this change.
        paint.setColor(power <= 20 ? 0xFFE53935 : 0xFF43A047);
        float inner = right - 4 * stroke;
        // With width 100: head 10, right 90, inner 82, so power 50 fills x from 4 to 4 + 41 = 45.
        canvas.drawRect(2 * stroke, 2 * stroke, 2 * stroke + inner * power / 100f, getHeight() - 2 * stroke, paint);
    }
}
