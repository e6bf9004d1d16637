/*
 * Shows a fullscreen message whose ok view removes the fragment through its parent fragment
 * manager. On attach the host activity must implement Picker, and its getHostActivity result is
 * kept as a MainActivity. Each time the fragment stops, that activity's migrateSiteVersion runs,
 * whether the stop came from ok or from elsewhere.
 */
package net.r401.makimaru3.fragment.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import net.r401.android.common.Logger;
import net.r401.makimaru3.MainActivity;
import net.r401.makimaru3.R;
import net.r401.makimaru3.fragment.BaseFragment;
import net.r401.makimaru3.fragment.Picker;

/**
 * A simple fullscreen message.
 * Activities that contain this fragment must implement the
 * {@link Picker} interface.
 */
public class MessageFragment extends BaseFragment {
    public static final String TAG = MessageFragment.class.getSimpleName();

    /**
     * Set in onAttach, so it is ready from onCreateView on and in onStop.
     */
    protected MainActivity mainActivity;
    /**
     * Protected so a subclass can supply another layout; that layout must contain a view with id
     * ok.
     */
    protected int layoutId = R.layout.fragment_message;

    // Factories
    public static MessageFragment newInstance(){
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    // Bind Activity

    /**
     * cast activity
     */
    private void bindActivity(Activity activity) {
        // A host that is not a Picker gets IllegalArgumentException; a getHostActivity result that
        // is not a MainActivity fails the cast with ClassCastException.
        if (activity instanceof Picker) {
            mainActivity = (MainActivity) ((Picker) activity).getHostActivity();
        } else throw new IllegalArgumentException();
    }

    /**
     * close message fragment
     */
    public void closeFragment() {
        // commit schedules the removal rather than running it at once.
        getParentFragmentManager().beginTransaction().remove(MessageFragment.this).commit();
    }

    // Lifecycle events
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        bindActivity((Activity) context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View view = inflater.inflate(layoutId, container, false);

        LinearLayout ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "close fragment");
                closeFragment();
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        mainActivity.migrateSiteVersion();
        super.onStop();
    }
}
