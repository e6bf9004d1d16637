/*
 * Receives ScrollListView's position reports and drag direction during touches.
 */
package net.r401.android.view;

public interface ScrollListViewCallback {
    void onDragDown();

    void onReachBottom();           // 下端到達

    void onReachTop();              // 上端到達

    void onDragUp();                // 上スワイプ

    void onScrolling();             // ノーマルスクロール
}
