package com.welmetia.dualspace.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welmetia.dualspace.R;

/**
 * A page of app tiles. A long press on a tile that may move starts a drag: passing over another
 * tile moves it there, and dropping it on the top bar's delete or shortcut target deletes it or
 * makes its shortcut.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {
    /**
     * The drop target under the finger; only one can be active at a time.
     */
    private static final int NONE = 0;
    private static final int DELETE = 1;
    private static final int SHORTCUT = 2;

    private DragListener dragListener;
    private boolean dragging = false;
    private int dragPosition = INVALID_POSITION;
    private int target = NONE;

    public DragGridView(Context context) {
        super(context);
        setOnItemLongClickListener(this);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press to normal handling, so a tile that is not
        // draggable never starts a drag.
        if (dragListener == null || !dragListener.isDraggable(position)) {
            return false;
        }
        dragging = true;
        dragPosition = position;
        target = NONE;
        // Stops the parent, the pager, from taking the touch stream, so a page swipe cannot take
        // over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        dragListener.onDragStart();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                break;
            case MotionEvent.ACTION_UP:
                // One last check at the lift point, so the target matches where the finger came
                // up.
                moveTo(event);
                dragging = false;
                // onDelete or onCreateShortcut runs before onDragEnd, with the position the tile
                // has moved to.
                if (target == DELETE) {
                    dragListener.onDelete(dragPosition);
                } else if (target == SHORTCUT) {
                    dragListener.onCreateShortcut(dragPosition);
                }
                dragListener.onDragEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel calls neither the drop actions nor onDragEnd.
                dragging = false;
                dragListener.onDragCancel();
                break;
            default:
                break;
        }
        // Every event of a drag is consumed, so the grid neither scrolls nor clicks.
        return true;
    }

    private void moveTo(MotionEvent event) {
        int over = isOver(R.id.iv_delete, event) ? DELETE : isOver(R.id.iv_shortcut, event) ? SHORTCUT : NONE;
        // Leaving the old target is reported before entering the new one.
        if (over != target) {
            if (target == DELETE) {
                dragListener.onExitDelete();
            } else if (target == SHORTCUT) {
                dragListener.onExitShortcut();
            }
            if (over == DELETE) {
                dragListener.onEnterDelete();
            } else if (over == SHORTCUT) {
                dragListener.onEnterShortcut();
            }
            target = over;
        }
        // Tiles reorder only while the finger is off both targets.
        if (over == NONE) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // dragPosition follows the tile, so onMove always gets its current position; a tile
            // that is not draggable is never a destination.
            if (position != INVALID_POSITION && position != dragPosition && dragListener.isDraggable(position)) {
                dragListener.onMove(dragPosition, position);
                dragPosition = position;
            }
        }
    }

    /**
     * Whether the touch is on a shown view of the screen, by screen coordinates.
     */
    private boolean isOver(int viewId, MotionEvent event) {
        // The targets are found by id in the whole window, not in this grid.
        View view = getRootView().findViewById(viewId);
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        // Raw screen coordinates are used because the targets lie outside this grid.
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public interface DragListener {
        void onDragStart();

        void onDragEnd();

        void onEnterDelete();

        void onEnterShortcut();

        void onExitDelete();

        void onExitShortcut();

        void onDragCancel();

        void onDelete(int dragPos);

        void onMove(int oldPos, int newPos);

        void onCreateShortcut(int dragPos);

        boolean isDraggable(int pos);
    }
}
