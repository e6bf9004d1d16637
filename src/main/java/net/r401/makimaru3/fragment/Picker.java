/*
 * Gives fragments the activity their host exposes; BaseFragment casts it to MainActivity.
 */
package net.r401.makimaru3.fragment;

import android.app.Activity;

/**
 * 使いたい処理だけの抜粋インターフェース
 */

public interface Picker {
    Activity getHostActivity();
}
