package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the RotateLoading view, which no registry serves: start() shows a turning arc,
 * stop() hides it.
 */
public class RotateLoading extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAngle;

    public RotateLoading(Context context, AttributeSet attrs) {
        // The attributes are only handed to View, so settings such as the library's loading_width
        // and loading_color are ignored here.
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.GRAY);
        setVisibility(GONE);
    }

    public void start() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(new RectF(6, 6, getWidth() - 6, getHeight() - 6), mAngle, 270, false, mPaint);
        mAngle = (mAngle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
