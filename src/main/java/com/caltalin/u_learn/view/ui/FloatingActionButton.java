package com.caltalin.u_learn.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.caltalin.u_learn.utils.ThemeUtils;

// A small round button filled with the theme colour; without a drawable it shows an "enlarge" sign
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
        setBackground(null);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(ThemeUtils.getColorPrimaryByTheme(context));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);

        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }

        // magnifying glass with a plus sign
        float lens = radius * 0.32f;
        float lx = cx - radius * 0.08f;
        float ly = cy - radius * 0.08f;
        iconPaint.setStrokeWidth(Math.max(2f, radius * 0.09f));
        canvas.drawCircle(lx, ly, lens, iconPaint);
        float handle = lens * 0.7071f;
        canvas.drawLine(lx + handle, ly + handle, cx + radius * 0.45f, cy + radius * 0.45f, iconPaint);
        canvas.drawLine(lx - lens * 0.5f, ly, lx + lens * 0.5f, ly, iconPaint);
        canvas.drawLine(lx, ly - lens * 0.5f, lx, ly + lens * 0.5f, iconPaint);
    }
}
