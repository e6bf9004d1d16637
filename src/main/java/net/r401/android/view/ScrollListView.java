/*
 * A ListView that reports list position and drag direction to a ScrollListViewCallback; setup
 * supplies that callback and the item count the position checks use. onScrollChanged reports top,
 * bottom or ordinary scrolling. onTouchEvent tracks the finger's Y between moves and reports up or
 * down drags only while neither end row is visible. Drawing and accessibility calls swallow
 * IndexOutOfBoundsException, and the scale-listener methods do nothing.
 */
package net.r401.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

public class ScrollListView extends ListView implements ScaleGestureDetector.OnScaleGestureListener {
    private int offsetY;
    private ScrollListViewCallback callback;
    private boolean dragging = false;            // タッチ状態フラグ
    private float deltaY;
    private int itemCount;
    private float lastY;
    private Context context;                        // 生成元コンテキスト

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * True only when the last visible position exceeds itemCount − 1: with 10 items, position 9
     * gives false and 10 gives true.
     */
    private boolean isAtLastItem() {
        return getLastVisiblePosition() > itemCount - 1;
    }

    /**
     * Neither row 0 nor row itemCount − 1 is visible.
     */
    private boolean isInMiddle() {
        return getFirstVisiblePosition() > 0 && getLastVisiblePosition() < itemCount - 1;
    }

    private boolean isAtFirstItem() {
        return getFirstVisiblePosition() < 1;
    }

    /**
     * Until this is called, callback is null and itemCount is 0, so no callbacks fire.
     */
    public void setup(ScrollListViewCallback target, int size) {
        callback = target;
        itemCount = size;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // Protect from ArrayIndexOutOfBoundsException
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfoForItem(View view, int position, AccessibilityNodeInfo info) {
        try {
            super.onInitializeAccessibilityNodeInfoForItem(view, position, info);
        } catch (IndexOutOfBoundsException e) {
            // Protect from ArrayIndexOutOfBoundsException
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (callback == null) return;

        // A list whose first row is visible reports onReachTop, even when its end is visible too.
        if (isAtLastItem() && !isAtFirstItem())
            callback.onReachBottom();
        else if (isAtFirstItem())
            callback.onReachTop();
        else
            callback.onScrolling();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        int touchY;

        if (evt.getActionMasked() == MotionEvent.ACTION_DOWN)
            offsetY = 0;
        touchY = (int) evt.getY();
        evt.offsetLocation(0, offsetY);

        boolean result = false;

        // 画面上のジェスチャー操作を監視(スワイプ動作用)
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(evt);
                dragging = true;
                lastY = touchY;
                break;

            // Extra pointers going down or up are not passed to ListView.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                result = super.onTouchEvent(evt);
                if (dragging)
                    dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // deltaY is the rise since the previous point, positive when the finger moves up;
                // lastY only follows while dragging, which starts on down and ends on up or
                // cancel.
                deltaY = (lastY - touchY);
                if (dragging)
                    lastY = touchY;

                result = super.onTouchEvent(evt);

                if (callback == null || !isInMiddle()) break;

                // Steps over 2 px count: up reports onDragUp unless the last row is visible, and
                // down reports onDragDown. Example: lastY 300 and touchY 296 give 4 and onDragUp.
                if (deltaY > 2 && !isAtLastItem()) {
                    callback.onDragUp();
                } else if (deltaY < -2)
                    callback.onDragDown();
                break;
        }
        return result;
    }
}
