/*
 * A round image button drawn by hand. init clears the background and prepares two paints, a fill
 * in the theme's primary colour and white centred text. onDraw paints a circle filling the shorter
 * side, then draws either the button's drawable or, with none set, a text label on top of it.
 */
package com.caltalin.u_learn.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.caltalin.u_learn.utils.ThemeUtils;

// A small round button filled with the theme colour; without a drawable it shows the word "Zoom"
public class FloatingActionButton extends ImageButton {
    private Paint circlePaint;
    private Paint iconPaint;

    public FloatingActionButton(Context context) {
        super(context);
        init(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Removes the default button background so only the drawn circle shows.
        setBackground(null);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(ThemeUtils.getColorPrimaryByTheme(context));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(Color.WHITE);
        iconPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side, so in a 56×40 view the circle has radius 20 and touches the top
        // and bottom edges.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);

        if (getDrawable() != null) {
            // The image is drawn after the circle, so it sits on top of it.
            super.onDraw(canvas);
            return;
        }

        // Text scales with the button: radius 20 gives a text size of 12.
        iconPaint.setTextSize(radius * 0.6f);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the glyphs on cy; with ascent -10 and descent 3 the baseline lands at cy +
        // 3.5.
        canvas.drawText("Zoom", cx, cy - (iconPaint.ascent() + iconPaint.descent()) / 2, iconPaint);
    }
}
