/*
 * Receives ArticleView's edge, drag, swipe, fling and tap events; onPageReady comes from
 * ArticleViewClient, and onDragForward and onDragBack carry the pull distance in pixels.
 */
package net.r401.android.view;

public interface ArticleViewCallback {
    void onDragMove();
    void onDragForward(int dist);
    void onDragBack(int dist);
    void onSwipeStart();            // スワイプ開始
    void onSwipeCompleted();        // スワイプ完了
    void onSnapBack();
    void onScrolling();             // ノーマルスクロール
    void onApproachTop();           // 上端付近
    void onReachBottom();           // 下端到達
    void onReachTop();              // 上端到達
    void onIdle();                  // 通常モード
    void onPageReady();
    void onFling(int dir);
    void onTap();
}
