package com.welmetia.dualspace.dualspace.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One page's dot: white when its page shows, grey otherwise.
 */
public class IndicatorDot extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorDot(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isSelected() ? 0xFFFFFFFF : 0xFF757575);
        // The radius comes from the shorter side, so the dot stays a centred circle in a
        // non-square view: 16x24 px gives radius 8.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
