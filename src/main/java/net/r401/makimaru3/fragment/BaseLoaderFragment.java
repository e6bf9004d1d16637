/*
 * Base fragment that shows load progress and error messages, driven by LB_STATUS local broadcasts.
 * startLoading resets the view and registers the receiver; onStop unregisters it. The receiver
 * sends 1001 to onLoadComplete, codes above 105 to showError, and the rest to handleLoadStatus as
 * progress steps. Errors fill a title and an HTML description whose img names resolve to
 * drawables, and a tap on the description can toggle an extra explanation when the last error
 * allows it. Subclasses may replace layoutRes, set default messages, and show reload or browser
 * buttons that call back into MainActivity.
 */
package net.r401.makimaru3.fragment;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import net.r401.android.common.LocalBroadCast;
import net.r401.android.common.Logger;
import net.r401.android.common.Util;
import net.r401.android.view.TextButton;
import net.r401.makimaru3.R;

/**
 * FragmentにLoadStatusブロードキャストメッセージ受信/表示処理を追加した基本クラス
 */
public class BaseLoaderFragment extends BaseFragment {
    protected static final String TAG = BaseLoaderFragment.class.getSimpleName();

    /**
     * Read in onCreateView, so a subclass must change it before the view is inflated, for example
     * in its constructor.
     */
    protected int layoutRes = R.layout.fragment_index; // テンプレートを上書き可能

    // ----------------------------
    // エラーメッセージ表示関係
    // ----------------------------
    protected LinearLayout messageView;
    protected TextView messageTitle;
    protected TextView messageDescription;
    protected TextButton browserButton;
    protected TextButton reloadButton;
    /**
     * Tracks which of the two mark explanations the description holds; it is reset to false for
     * each new view.
     */
    private boolean moreDescShown;
    protected String defaultTitle = "";
    protected String defaultMessage = "";
    /**
     * Set by showError, and true only after the -100 default-message case; markClickListener does
     * nothing while it is false.
     */
    protected boolean canMark = false;

    // ----------------------------
    // 読み込み進捗表示関係
    // ----------------------------
    protected ProgressBar progressBar;

    // ----------------------------
    // 読み込みステータスBCreceiver
    // ----------------------------
    protected LocalBroadCast localBroadcast;

    /**
     * 読み込みステータスBroadcastメッセージハンドラ
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0. Example: 1001 completes the load, 404 or 1000 goes to
            // showError, and 0, 100, 101, 105 or any other value up to 105 goes to
            // handleLoadStatus.
            int status = intent.getIntExtra("LB_STATUS", 0);
            Logger.log(TAG, "ReceiveMessage: " +status);
            if (status == 1001) {
                onLoadComplete();
            } else {
                if (status > 105) {
                    showError(status);
                    return;
                }

                handleLoadStatus(status);
            }
        }
    };

    /**
     * Html.fromHtml用イメージ変換
     */
    private final Html.ImageGetter imageGetter = s -> {
        // Looks up the img src as a drawable name in this package, using the context stored in
        // onAttach. An unknown name gives id 0 and a transparent placeholder, so the HTML still
        // renders.
        int id = this.getResources().getIdentifier(s, "drawable", context.getPackageName());
        if (id == 0) return new ColorDrawable(Color.TRANSPARENT);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), id, null);
        if (drawable != null) {
            // A drawable starts with empty bounds, so without this the image would take no space;
            // the intrinsic size keeps the asset's own dimensions.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
        return new ColorDrawable(Color.TRANSPARENT);
    };

    /**
     * ライフサイクル
     * @param savedInstanceState bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.log(TAG, "onActivityCreated");

        // Created here, after onCreateView, so onStop and the status 0 branch of handleLoadStatus
        // depend on this having run first.
        localBroadcast = new LocalBroadCast(getActivity());

        // The default description stays empty unless a subclass calls setDefaultMessages again.
        setDefaultMessages(getString(R.string.mess_title_no_item_http), "");
    }

    /**
     * ライフサイクル
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        progressBar = view.findViewById(R.id.progress);
        messageView = view.findViewById(R.id.message_view);
        messageTitle = view.findViewById(R.id.message_title);
        messageDescription = view.findViewById(R.id.message_description);
        browserButton = view.findViewById(R.id.browser_button);
        reloadButton = view.findViewById(R.id.reload_button);
        // A tap changes nothing until showError(-100) has set canMark.
        messageDescription.setOnClickListener(markClickListener);
        moreDescShown = false;

        return view;
    }

    @Override
    public void onStop() {
        // Registration happens only through handleLoadStatus(0), so the receiver listens from
        // startLoading until the fragment stops.
        localBroadcast.unregisterReceiver(statusReceiver); // unregister受信停止
        super.onStop();
    }

    /**
     * メッセージクリックで説明追加
     */
    private final View.OnClickListener markClickListener = v -> {
        if (!canMark) return;
        // With moreDescShown false, the first tap shows mark_desc_more. The flag then flips, so
        // the next tap shows mark_desc, and the two alternate from there.
        String title = moreDescShown ? getString(R.string.mess_title_no_item_mark_desc)
                : getString(R.string.mess_title_no_item_mark_desc_more);
        setDescriptionHtml(title);
        moreDescShown = !moreDescShown;
    };

    /**
     * Handle BroadcastMessage LB_STATUS
     * @param status
     */
    protected void handleLoadStatus(int status) {
        // If onCreateView has not run yet, every status is ignored.
        if (messageView == null || progressBar == null) return; // ViewがNULLの時は何もしない

        // Status 0 starts a load. It hides any old message, shows the bar at 5 and starts
        // listening, so later statuses reach this method.
        if (status == 0) {
            messageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(5);
            localBroadcast.registerReceiver(statusReceiver); // 受信待ち受け開始
            return;
        }

        // 1000 and 100 both end the bar here. Through the receiver, 1000 reaches showError
        // instead, since it exceeds 105.
        if (status == 1000 || status == 100) {
            finishProgress();
            return;
        }

        if (status == 101) {
            int p = progressBar.getProgress();
            // 101 and 105 move the bar up by 1 and 2 until it reaches 85, so repeated ticks never
            // complete it. For example, at 84 a 105 gives 86, after which both stop.
            if (p >= 85) return; // 1%ずつ
            progressBar.setProgress(progressBar.getProgress() + 1);
            return;
        }

        if (status == 105) {
            int p = progressBar.getProgress();
            if (p >= 85) return; // 2%ずつ
            progressBar.setProgress(progressBar.getProgress() + 2);
            return;
        }


        // Any other code is read as a percentage and only moves forward. At 40, status 30 is
        // ignored and status 60 animates the bar from 40 to 60.
        if (progressBar.getProgress() < status) {
            updateProgress(status);
        };
    }

    /**
     * ***** Override
     * 読み込み完了時処理
     * onReceiveから呼び出される(UI)
     */
    protected void onLoadComplete() {
    }

    /**
     * UIの初期メッセージ / エラーメッセージに使用
     * @param status StatusCode
     */
    protected void showError(int status) {
        // Hides the bar first, so an error message is never shown next to a running progress bar.
        finishProgress(); // エラーが発生したら読み込み中断

        String title, message;
        boolean http_err = false;

        // Example: 503 shows the error title with the 500 text plus " STATUS CODE: 503". Codes
        // with no case get a fixed generic title and message that includes the code.
        switch (status) {
        case 404: // Not Found (Page)
            title = getString(R.string.mess_title_error);
            message = getString(R.string.mess_http_404) +" STATUS CODE: "+ status;
            break;
        case 500: // Internal Server Error
            title = getString(R.string.mess_title_error);
            message =  getString(R.string.mess_http_500)+" STATUS CODE: "+ status;
            break;
        case 503: // Service Unavailable
            title = getString(R.string.mess_title_error);
            message = getString(R.string.mess_http_500)+" STATUS CODE: "+ status;
            break;
        case 0:
            title = getString(R.string.mess_title_no_item_http);
            message = defaultMessage;
            break;
        // -100 shows the texts from setDefaultMessages and is the only case that turns on canMark.
        case -100: // Default Message
            title = defaultTitle;
            message = defaultMessage;
            http_err = true;
            break;
        case 999: // DATA_ZERO
            title = getString(R.string.mess_title_error);
            message = getString(R.string.mess_data_zero);
            http_err = false;
            break;
        case 504:
            title = getString(R.string.mess_title_error);
            message = getString(R.string.mess_net_error);
            break;

        case 1000: // TIMEOUT
            title = getString(R.string.mess_title_error);
            message = getString(R.string.mess_timeout);
            http_err = false;
            break;
        default:
            title = "Error"; // NO LOCALE
            message = "予期しないエラーが起きました。" +" STATUS CODE: "+ status;
            http_err = false;
            break;
        }

        // update screen
        messageTitle.setText(title);
        // The message is parsed as HTML, so status texts may carry markup and img tags that name
        // drawables.
        setDescriptionHtml(message);
        messageView.setVisibility(View.VISIBLE);
        // Both buttons are hidden on every error; callers can show them again afterwards with
        // setReloadButton or setBrowserButton.
        if (browserButton != null) browserButton.setVisibility(View.GONE);
        if (reloadButton != null) reloadButton.setVisibility(View.GONE);
        canMark = http_err;
    }

    // go
    public void startLoading() {
        // Public entry point for a load. It does nothing before the view exists; after that,
        // localBroadcast from onActivityCreated must be set, because status 0 registers the
        // receiver.
        handleLoadStatus(0);
    }

    // 終了
    protected void finishProgress() {
        // The bar is set to 100 before it is hidden; the next startLoading sets it back to 5.
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * ProgressBarをアニメーションさせる
     * @param progress
     */
    private void updateProgress(int progress) {
        // The animation is posted to the UI thread while an activity is attached. Otherwise the
        // value is set directly, without animation.
        if (getActivity() != null) getActivity().runOnUiThread(() -> animateProgress(progress));
        else progressBar.setProgress(progress);
    }
    private void animateProgress(int progress) {
        // Animates the ProgressBar progress property from its current value to the target over 500
        // ms, slowing toward the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(500); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    // 初期メッセージ設定
    protected void setDefaultMessages(final String title, final String desc) {
        defaultTitle = title;
        defaultMessage = desc;
    }

    private void setDescriptionHtml(final String html) {
        // On Nougat and later the overload with flags is used; older releases use the
        // three-argument form. Both use the same image getter.
        if (Util.isAndroidNougatOrLater()) {
            messageDescription.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        } else {
            messageDescription.setText(Html.fromHtml(html, imageGetter, null));
        }
    }

    /**
     * リロードボタン表示
     */
    public void setReloadButton(String def_url) {
        // A null URL still shows the button; only a non-null string without "http" is skipped.
        // setBrowserButton applies the same rule.
        if (def_url !=null && !def_url.contains("http")) return;

        reloadButton.setOnClickListener( v -> reloadFromActivity(v) );
        reloadButton.setVisibility(View.VISIBLE);
    }

    public void setBrowserButton(String def_url) {
        if (def_url !=null && !def_url.contains("http")) return;

        // The URL is captured when the button is set, so a tap opens the value given here, which
        // may be null.
        browserButton.setOnClickListener( v -> openBrowser(def_url, v) );
        browserButton.setVisibility(View.VISIBLE);
    }

    private void openBrowser(String url, View v) {
        mainActivity.openUrl(url);
    }

    private void reloadFromActivity(View v) {
        mainActivity.reloadIndex();
    }

}
