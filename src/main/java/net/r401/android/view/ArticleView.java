/*
 * Adds edge swipes to a WebView along one scroll axis, chosen by setVertical. ACTION_DOWN records
 * the touch point and whether the page sits at the start or end of that axis. Each move measures
 * how far the finger has pulled past that edge and, through handleVerticalDrag or
 * handleHorizontalDrag, reports it to ArticleViewCallback while stepping the shared state field.
 * Lifting after the threshold reports a completed swipe or a snap back. onScrollChanged reports
 * edge positions during scrolls, and a GestureDetector adds taps and flings across the axis.
 */
package net.r401.android.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import net.r401.android.common.Util;

@SuppressLint("ClickableViewAccessibility")
public class ArticleView extends WebView {
    static final private int WAITMODE = 100;        // 未動作(スクロール中など)
    static final private int SWIPEMODE = 102;       // スワイプ中
    static final private int BACKMODE = 101;        // スワイプ予約(指を離すとスクロールに戻る)中
    static final private int LOCKMODE = 104;        // スワイプ処理のロック中
    private boolean tracking = false;               // タッチ状態フラグ
    /**
     * Horizontally, 1 means the touch began at the left start and 2 at the right end.
     */
    private int direction = 0;                      // スワイプ方向 0なし/1上/2下
    /**
     * Drags past an edge are BACKMODE below the threshold (150 px vertical, 110 px horizontal) and
     * SWIPEMODE at or above it, following delta both ways. LOCKMODE follows a failed edge check or
     * a lift in SWIPEMODE, and only a lift in any other state returns to WAITMODE.
     */
    private int state = WAITMODE;                   // 現在の動作モード

    /**
     * Touch points are truncated to whole pixels. bottomOffset holds the maximum scroll offset of
     * whichever axis was last measured, rewritten by every isNear*, getBottom* and isAtEndX call.
     */
    private float startX, startY, lastY, lastX, bottomOffset;   // 対応する座標
    private Context context;                        // 生成元コンテキスト
    private ArticleViewCallback callback;           // イベント通知先
    private Boolean verticalDrag, horizontalDrag;
    private GestureDetector gestureDetector;
    private Boolean vertical;

    // フリック時の通知値
    static final private int FLICKUP = 0;

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        verticalDrag = horizontalDrag = false;
        vertical = true;
        this.context = context;
        initGestures();
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        verticalDrag = horizontalDrag = false;
        vertical = true;
        this.context = context;
        initGestures();
    }

    /**
     * Sets the fling distance onFling needs: 84 px when true, 280 px otherwise.
     */
    boolean largeScreen;

    // 上端判定(ある程度の余白つき)
    private boolean isAtTopY() {
        final int topPadding = 170;
        return getScrollY() < topPadding;
    }

    // 横スクロール幅が余白未満かの判定
    private boolean isAtEndX() {
        final int endPadding = 170;
        // True within 170 px of the right end, as isAtTopY is within 170 px of the top.
        return getScrollX() > (bottomOffset = computeHorizontalScrollRange() - getWidth()) - endPadding;
    }

    // スワイプ状態管理
    private void dispatchSwipe(boolean allowToNext) {
        if (vertical)
            handleVerticalDrag(allowToNext);
        else
            handleHorizontalDrag(allowToNext);
    }

    /**
     * Measures the pull from the touch-down point toward the edge chosen on ACTION_DOWN, capped at
     * 110: leftward from the right end (2), rightward from the left start (1). Example: startX 500
     * at the end with lastX 430 gives 70 and BACKMODE; lastX 380 gives 110 and SWIPEMODE.
     */
    private void handleHorizontalDrag(boolean allowToNext) {
        //*** 横スワイプ時の動作 ***
        int delta;
        switch (direction) {
            case 2:
                delta = Math.round(Math.min(startX - lastX, 110));
                break;
            case 1:
                delta = Math.round(Math.min(lastX - startX, 110));
                break;
            default:
                delta = 0;
        }
        if (delta != 0) {
            if (!isLocked()) {
                delta = Math.abs(delta);
                // A leftward step at the right end reports onDragForward, a rightward step at the
                // left start onDragBack; anything else, such as the page no longer being at the
                // edge, reports onIdle and locks.
                if (isNearEndX(0) && allowToNext) {
                    callback.onDragForward(delta);
                } else if (isNearStartX(0) && !allowToNext) {
                    callback.onDragBack(delta);
                } else {
                    callback.onIdle();
                    // Locked until the finger is lifted.
                    state = LOCKMODE;
                    return;
                }

                // スワイプ可能ゾーン開始
                if (state != SWIPEMODE && delta >= 110) {
                    state = SWIPEMODE;
                }

                // スワイプ予約状態移行
                if (state != BACKMODE && delta < 110) {
                    state = BACKMODE;
                }
            }
        }
    }

    /**
     * Same scheme with a cap of 150, but the top edge (1, finger pulled down) reports
     * onDragForward and the bottom (2, finger pushed up) onDragBack. Example: at the top, startY
     * 400 and lastY 480 give 80; lastY 560 gives 150 and SWIPEMODE.
     */
    private void handleVerticalDrag(boolean allowToNext) {
        //*** 縦スワイプ時の動作 ***
        int delta;
        switch (direction) {
            case 2:
                delta = Math.round(Math.min(startY - lastY, 150));
                break;
            case 1:
                delta = Math.round(Math.min(lastY - startY, 150));
                break;
            default:
                delta = 0;
        }

        if (delta != 0) {
            if (!isLocked()) {
                delta = Math.abs(delta);
                if (isNearStartY(0) && !allowToNext) {
                    callback.onDragForward(delta);
                } else if (isNearEndY(0) && allowToNext) {
                    callback.onDragBack(delta);
                } else {
                    callback.onIdle();
                    // Locked until the finger is lifted.
                    state = LOCKMODE;
                    return;
                }

                // スワイプ可能ゾーン開始
                if (state != SWIPEMODE && delta >= 150) {
                    state = SWIPEMODE;
                }

                // スワイプ予約状態移行
                if (state != BACKMODE && delta < 150) {
                    state = BACKMODE;
                }
            }
        }
    }

    private void initGestures() {
        largeScreen = Util.isLargeScreen(context);

        gestureDetector =
                new GestureDetector(
                        context,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent evt) {
                                if (callback != null)
                                    callback.onTap();
                                return false;
                            }

                            // Reacts only to flings across the active axis in one direction.
                            // Vertical mode needs rightward travel over 84 or 280 px and
                            // horizontal speed over 220 px/s; horizontal mode needs the same
                            // downward on Y. Both send FLICKUP, and the other direction sends
                            // nothing.
                            @Override
                            public boolean onFling(
                                    MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
                                if (vertical) {
                                    if (!((largeScreen) ? (to.getX() - from.getX() > 84) : (to.getX() - from.getX() > 280)))
                                        return false;

                                    if (Math.abs(velocityX) > 220)
                                        callback.onFling(FLICKUP);
                                } else {
                                    if (!((largeScreen) ? (to.getY() - from.getY() > 84) : (to.getY() - from.getY() > 280)))
                                        return false;

                                    if (Math.abs(velocityY) > 220)
                                        callback.onFling(FLICKUP);
                                }
                                return false;
                            }
                        });
    }

    /**
     * way is negated here but not in animateScrollY, so way 1 with dist 300 moves X by −300 and Y
     * by +300. onScrolling fires once, as the animation starts.
     */
    public void animateScrollX(int way, int dist, int dur) {
        int origX = getScrollX();
        ObjectAnimator.ofInt(this,"scrollX", origX, origX + dist * way * -1)
                .setDuration(dur)
                .start();
        callback.onScrolling();
    }

    public void animateScrollY(int way, int dist, int dur) {
        int origY = getScrollY();
        ObjectAnimator.ofInt(this,"scrollY", origY, origY + dist * way)
                .setDuration(dur)
                .start();
        callback.onScrolling();
    }

    public float getBottomX() {
        return bottomOffset = computeHorizontalScrollRange() - getWidth();
    }

    public float getBottomY() {
        return bottomOffset = computeVerticalScrollRange() - getHeight();
    }

    /**
     * A page no taller than the view counts as being both at the end and at the start.
     */
    public boolean isNearEndY(int padding) {
        return getScrollY() >= (bottomOffset = computeVerticalScrollRange() - getHeight()) - padding;
    }

    public boolean isNearStartX(int padding) {
        float scroll = getScrollX();
        bottomOffset = computeHorizontalScrollRange() - getWidth();
        return scroll <= padding;
    }

    public boolean isNearEndX(int padding) {
        return getScrollX() >= (bottomOffset = computeHorizontalScrollRange() - getWidth()) - padding;
    }

    public boolean isNearStartY(int padding) {
        float scroll = getScrollY();
        bottomOffset = computeVerticalScrollRange() - getHeight();
        return scroll <= padding;
    }

    public final boolean isLocked() {
        return state == LOCKMODE;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (callback == null) return;

        if (vertical) {
            // Changes whose previous offset is 0 or 1 report nothing; the horizontal branch does
            // the same on X.
            if (oldy < 2) return;

            // Bottom is checked first, so a page at both ends reports onReachBottom. Because
            // isAtTopY covers 0–169 px, it is tested after isNearStartY(10).
            if (isNearEndY(10))
                callback.onReachBottom();
            else if (isNearStartY(10))
                callback.onApproachTop();
            else if (isAtTopY())
                callback.onReachTop();
            else
                callback.onScrolling();
        } else {
            if (oldx < 2) return;

            // The horizontal mapping is mirrored: the left start reports onReachBottom, within 10
            // px of the right end onApproachTop, and within 170 px of it onReachTop.
            if (isNearStartX(10))
                callback.onReachBottom();
            else if (isNearEndX(10))
                callback.onApproachTop();
            else if (isAtEndX())
                callback.onReachTop();
            else
                callback.onScrolling();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        // Every event, multi-touch included, feeds the detector; its result is ignored.
        gestureDetector.onTouchEvent(evt);
        // マルチタッチ中は処理しない
        if (evt.getPointerCount() > 1) {
            // Consumed without calling super, so WebView's own handling sees no event while two or
            // more pointers are down.
            return true;
        }
        boolean result = false;
        float dY;
        float dX;

        // 画面上のジェスチャー操作を監視(スワイプ動作用)
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(evt);
                tracking = true;
                startY = (int) evt.getY();
                startX = (int) evt.getX();
                lastX = startX;
                lastY = startY;
                // Uses a 2 px tolerance; when both ends hold, vertical takes the top (1) and
                // horizontal the right end (2).
                if (vertical) {
                    if (isNearStartY(2)) {
                        direction = 1;
                    } else if (isNearEndY(2)) {
                        direction = 2;
                    } else {
                        direction = 0;
                    }
                } else {
                    if (isNearEndX(2)) {
                        direction = 2;
                    } else if (isNearStartX(2)) {
                        direction = 1;
                    } else {
                        direction = 0;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                result = super.onTouchEvent(evt);

                if (tracking) {
                    tracking = false;
                    // スワイプ確定なら完了を通知してロック
                    if (state == SWIPEMODE) {
                        // The lock outlasts this lift: the drag handlers ignore the next touch,
                        // and only that touch's lift, finding LOCKMODE, returns to WAITMODE.
                        // Completion needs the page still at the starting edge; after a reversal
                        // (direction 0) neither callback fires.
                        state = LOCKMODE;
                        lastX = startY = startX = lastY = 0;
                        if (vertical) {
                            if (direction == 1 && isNearStartY(0)) {
                                callback.onSwipeCompleted();
                            } else if (direction == 2 && isNearEndY(0)) {
                                callback.onSnapBack();
                            }
                        } else {
                            if (direction == 2 && isNearEndX(0)) {
                                callback.onSwipeCompleted();
                            } else if (direction == 1 && isNearStartX(0)) {
                                callback.onSnapBack();
                            }
                        }
                        return true;
                    } else {
                        state = WAITMODE;
                        callback.onIdle();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                result = super.onTouchEvent(evt);
                // Measured from the previous point before it is updated; positive dY means the
                // finger moved up, positive dX that it moved left.
                dX = lastX - (int) evt.getX();
                dY = lastY - (int) evt.getY();

                //*** スワイプ動作に関する動作 ***
                if (tracking) {
                    // 逆方向へのスワイプ変化
                    boolean reversed;
                    // Only a pull from the far edge (2) is cancelled when the finger turns back,
                    // leaving delta 0 for the rest of the touch.
                    if (vertical)
                        reversed = direction == 2 && lastY < evt.getY();
                    else
                        reversed = direction == 2 && lastX < evt.getX();

                    if (reversed) {
                        direction = 0;
                    }
                    lastY = (int) evt.getY();
                    lastX = (int) evt.getX();
                }

                if (vertical) {
                    double gradationY = 0.68; // 斜め移動時のスクロール無視基準(小さいほど敏感)

                    // Example: dX 10, dY 8 gives 6.8 < 8, a vertical drag; dX 20, dY 10 gives 13.6
                    // > 10, not one.
                    verticalDrag = Math.abs(dX) * gradationY < Math.abs(dY);
                    if (verticalDrag)
                        dispatchSwipe(dY > 0);
                    if (callback == null) {
                        break;
                    }
                    // Signs swap between modes. Vertically, a step up over 5 px is onDragMove and
                    // a step down over 20 px is onSwipeStart. Horizontally, a step left over 20 px
                    // is onSwipeStart and a step right over 5 px is onDragMove.
                    if (dY > 5 && verticalDrag) {
                        callback.onDragMove();
                    } else if (dY < -20 && verticalDrag) {
                        callback.onSwipeStart();
                    }
                } else {
                    // 斜め移動時のスクロール無視基準(小さいほど敏感)
                    double gradationX = 0.68;
                    horizontalDrag = Math.abs(dY) * gradationX < Math.abs(dX);

                    if (horizontalDrag)
                        dispatchSwipe(dX > 0);

                    if (callback == null) {
                        break;
                    }
                    if (dX > 20 && horizontalDrag) {
                        callback.onSwipeStart();
                    } else if (dX < -5 && horizontalDrag) {
                        callback.onDragMove();
                    }
                }
                break;
        }
        return result;
    }

    @Override
    //  スワイプ中は交差方向のスクロールを抑止
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // Reads the flag from the latest ACTION_MOVE; lifting does not clear it, so suppression
        // lasts until the next move.
        if (vertical) {
            // 斜めのスワイプ動作を無視
            if (verticalDrag)
                deltaX = 0;
        } else {
            if (horizontalDrag)
                deltaY = 0;
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Scales the full range, not range minus width; multiplying first keeps integers, so range
     * 2999 at 33% gives 989. Y is reset to 0.
     */
    public void scrollToPercentX(int percent) {
        scrollTo(computeHorizontalScrollRange() * percent / 100, 0);
    }

    // ページ読込後のスクロール位置復元
    public void restoreScrollY(int percent) {
        // Runs 500 ms after the call and hides the view during the jump. Unlike scrollToPercentY,
        // it scales range less height, as getBottomY does. Example: range 3000, height 1000, 50%
        // gives 1000.
        final double ratio = percent / 100.0;
        postDelayed(
                new Runnable() {
                    public void run() {
                        setVisibility(INVISIBLE);
                        setScrollY((int) ((computeVerticalScrollRange() - getHeight()) * ratio));
                        setVisibility(VISIBLE);
                    }
                },
                500);
    }

    public void scrollToPercentY(int percent) {
        scrollTo(0, computeVerticalScrollRange() * percent / 100);
    }

    /**
     * Needed before touches and animateScroll calls: the drag handlers, onFling and the animate
     * methods call it without a null check, unlike onScrollChanged and onSingleTapUp.
     */
    public void setCallback(final ArticleViewCallback target) {
        callback = target;
    }

    /**
     * Takes effect on the next event; a touch already underway keeps the direction found for the
     * old axis.
     */
    public void setVertical(Boolean vertical) {
        this.vertical = vertical;
    }
}
