package com.welmetia.dualspace.dualspace.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The main screen's root. A vertical drag over it stretches (upwards) or shrinks (downwards) the
 * native banner area, through its listener.
 */
public class DragLayout extends FrameLayout {
    private final int touchSlop;
    private StretchListener stretchListener;
    private float downY;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setStretchListener(StretchListener listener) {
        stretchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (stretchListener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Only the down and up points count, not the path between them. A negative dy is
                // an upward drag, and moves within the touch slop fire neither callback.
                float dy = event.getY() - downY;
                if (dy < -touchSlop) {
                    stretchListener.onStretch();
                } else if (dy > touchSlop) {
                    stretchListener.onShrink();
                }
            }
        }
        // Events are only watched here; every event still goes on to the children, so the pager
        // and grids behave as usual.
        return super.dispatchTouchEvent(event);
    }

    public interface StretchListener {
        void onStretch();

        void onShrink();
    }
}
