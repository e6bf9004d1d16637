/*
 * Base fragment that, on attach, takes its MainActivity from a host implementing Picker and keeps
 * the context. closeFragment removes the fragment at once and then asks that activity to close its
 * overlay.
 */
package net.r401.makimaru3.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.r401.makimaru3.MainActivity;

/**
 * Fragment基本クラス
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected MainActivity mainActivity;


    // ----------------------------------------------------
    /**
     * Set Activity
     */
    private void bindActivity(Activity activity) {
        // The host must implement Picker, or attaching throws. The cast assumes getHostActivity
        // returns a MainActivity.
        if (activity instanceof Picker) {
            mainActivity = (MainActivity) ((Picker) activity).getHostActivity();
        } else {
            throw new IllegalArgumentException();
        }
    }

    // ----------------------------------------------------
    /**
     *  ライフサイクル
     */

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity first, so a non-Activity context throws
        // ClassCastException before the Picker check.
        bindActivity((Activity) context);
        this.context = context;
    }

    // ----------------------------------------------------

    /**
     * FragmentのView Close
     */
    public void closeFragment() {
        FragmentManager fm = getParentFragmentManager();
        // The removal runs synchronously, even after state is saved, so the fragment is gone
        // before the overlay closes.
        fm.beginTransaction()
          .remove(this)
          .commitNowAllowingStateLoss();
        // 閉じる
        mainActivity.closeOverlay();
    }
}
