/*
 * Base activity that shares theme, preference, volume-key, permission, exit and analytics handling
 * with the app's screens. onCreate builds the UserConfig, applies the theme before inflating the
 * layout, sets up the toolbar and analytics, and shows any stored error trace. Each onResume
 * reloads the volume-key and rotation settings, runs the install/upgrade check and then re-applies
 * the theme; that order matters because applyTheme does nothing until the stored init version
 * equals the current version code. Subclasses customise behaviour through the empty hooks
 * scrollUp, scrollDown, onExit, onPreferencesInit and onVersionUpdated.
 */
package net.r401.makimaru3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.r401.android.activity.ExceptionErrorDialogFragment;
import net.r401.android.common.Util;

@SuppressLint("Registered")
public class MainBaseActivity extends AppCompatActivity {

    /**
     * True when the applied theme is dark: set directly from a fixed theme choice, or from the
     * system night bits when the theme follows the system.
     */
    public boolean nightMode = false;
    /**
     * Result of the last version check: 0 when the version was unchanged, 1 after an upgrade, 2
     * after a first install.
     */
    public int initState = 0;
    // ----- UserConfig -----
    protected Toolbar toolbar;
    protected UserConfig config;
    /**
     * Volume-key mode parsed from preferences: 0 leaves the keys alone, 1 maps up/down to
     * scrollUp/scrollDown, and any other value swaps them.
     */
    protected int volumeButtonMode = 0;
    protected int rotateMode = 0;
    protected FirebaseAnalytics analytics;
    /**
     * Set by the first exit request and cleared three seconds later; a second request while it is
     * set finishes the activity.
     */
    private Boolean exitPending = false;
    /**
     * Copy of the configuration taken when the theme was last applied, compared in
     * onConfigurationChanged to detect a system day/night switch.
     */
    private Configuration appliedConfiguration;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onPause() {
        // Unmutes the ring and notification streams that were muted while volume-key scrolling was
        // on, so they are not left muted after the activity leaves the foreground.
        if (volumeButtonMode > 0) {
            setVolumeButtonScroll(false);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: preferences first, then the version check that may store the current
        // version code, then applyTheme, which skips its work until that code is stored.
        loadPreferences();
        checkInitVersion();
        applyTheme();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only theme index "10" is checked here; for it, a change in the night bits since the last
        // applyTheme recreates the activity so the new theme takes effect.
        String nightMode = config.getStringParam(UserConfigParam.SP_THEME_INDEX, "0");
        if (nightMode.equals("10")) {
            if ((appliedConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    != (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                recreate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new UserConfig(this);
        // Called before setContentView so the night mode is set before the layout is inflated; on
        // a first launch it returns early because the version code is not yet stored.
        applyTheme();
        setContentView(R.layout.activity_main);
        setupToolbar();
        initAnalytics();
        showErrorTrace();
    }

    private void showErrorTrace() {
        // A separate preference file "sp_trace" holds an error trace under the same key; it is
        // shown once in a dialog and then removed so it does not appear again on the next start.
        SharedPreferences preference = getApplicationContext().getSharedPreferences("sp_trace", Context.MODE_PRIVATE);
        String trace = preference.getString("sp_trace", null);
        if (!TextUtils.isEmpty(trace)) {
            new ExceptionErrorDialogFragment()
                    .setErrorDetail(trace)
                    .show(getSupportFragmentManager(), "error_dialog");
            preference.edit().remove("sp_trace").apply();
        }
    }

    private void applyTheme(){
        // -1 means no version stored yet; until checkInitVersion stores the current version code,
        // the theme is left as it is.
        int initVersion = config.getIntParam(UserConfigParam.SP1_INIT_VERSION, -1);
        if (initVersion != Util.getVersionCode(this)) {// 初回起動時
            return;
        }

        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        String nightMode = config.getStringParam(UserConfigParam.SP_THEME_INDEX, "0");
        // "0" forces light and "1" forces dark. Any other value, including "10", follows the
        // system and reads the current night bits to set the nightMode flag.
        switch (nightMode) {
            case "0" :
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                this.nightMode = false;
                break;
            case "1":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                this.nightMode = true;
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                this.nightMode = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
                break;
        }
        // Taken as a copy, so it keeps the configuration as it was when the theme was applied.
        appliedConfiguration = new Configuration(getResources().getConfiguration());
        getDelegate().applyDayNight();
    }

    public void showSnackbar(String message) {
        RelativeLayout layout = findViewById(R.id.root_container);
        Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    protected void scrollUp(){}

    protected void scrollDown(){}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Mode 0 passes every key event through unchanged.
        if (volumeButtonMode == 0) {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only ACTION_DOWN is consumed; a key-up of either volume key falls through the
                // following case into the default branch and reaches the superclass.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (volumeButtonMode == 1) {
                        scrollUp();
                    } else {
                        scrollDown();
                    }
                    return true;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (volumeButtonMode == 1) {
                        scrollDown();
                    } else {
                        scrollUp();
                    }
                    return true;
                }
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    public void openUrl(String href){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
            // Uses request code 12; if no activity can handle the URI, the
            // ActivityNotFoundException is turned into a snackbar message.
            startActivityForResult(intent, 12);
        }catch (ActivityNotFoundException ae) {
            showSnackbar("URLを処理できませんでした。");
        }
    }

    /**
     * Returns true after showing an explanation dialog when either storage permission is missing;
     * the dialog's OK button requests both permissions. Returns false, with no dialog, when both
     * are granted.
     */
    public boolean ensureReadWritePermission(){
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){
            // 必要ならパーミッションの説明を表示する
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
            alert.setTitle(getString(R.string.queue_permission_title));
            alert.setMessage(getString(R.string.queue_no_read_permission_description));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestStoragePermissions();
                }
            });
            alert.create().show();
            return true;
        }
        return false;
    }

    /**
     * Same check and request as ensureReadWritePermission; only the dialog message differs.
     */
    public boolean ensureWritePermission(){
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){
            // 必要ならパーミッションの説明を表示する
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
            alert.setTitle(getString(R.string.queue_permission_title));
            alert.setMessage(getString(R.string.queue_no_write_permission_description));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestStoragePermissions();
                }
            });
            alert.create().show();
            return true;
        }
        return false;
    }

    private void requestStoragePermissions(){
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0);
    }

    public void copyToClipboard(String text)
    {
        Context ctx = getApplicationContext();
        android.content.ClipboardManager cm = (android.content.ClipboardManager) ctx.getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("label", text));
        showSnackbar(getString(R.string.clipboard_copied));
    }

    /**
     * Exit confirmation: the first call shows a message and opens a three-second window, and a
     * second call within that window runs onExit and then finishes. Example: calls at 0 s and 2 s
     * exit, while calls at 0 s and 4 s show the message twice.
     */
    protected void confirmExit() {
        if (exitPending) {
            onExit();
            finish();
        }else {
            showSnackbar(getString(R.string.mess_exit));
            exitPending = true;
            // 3000 ms in total with 1000 ms ticks; only onFinish does anything, clearing the
            // pending flag.
            CountDownTimer timer = new CountDownTimer(3000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    exitPending = false;
                }
            };
            timer.start();
        }
    }

    /**
     * finish 直前に呼ばれる
     */
    protected void onExit(){ }

    /**
     * First-install setup: loads the XML defaults with readAgain true, stores 0 as the init
     * version, then calls the subclass hook.
     */
    protected void initDefaultPreferences(){
        PreferenceManager.setDefaultValues(this, R.xml.config, true);
        config.putIntParam(UserConfigParam.SP1_INIT_VERSION, 0);
        onPreferencesInit();
    }

    protected void onPreferencesInit(){
    }

    protected void loadPreferences() {
        if (config == null) {
            config = new UserConfig(this);
        }
        //Volume Button Mode
        volumeButtonMode = Integer.parseInt(config.getStringParam(UserConfigParam.SP_USE_VOLUME_BUTTON, "0"));
        setVolumeButtonScroll(volumeButtonMode > 0);

        //Rotate Display
        rotateMode = Integer.parseInt(config.getStringParam(UserConfigParam.SP_ROTATE_DISPLAY, "0"));
        applyRotation(rotateMode);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void applyRotation(int rotate) {
        switch (rotate) {
            // Mode 0 requests nothing, so an orientation fixed earlier in this activity stays in
            // place; values outside 0 to 3 are ignored as well.
            case 0://システム
                //何もしない
                break;
            case 1://縦固定
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2://横固定
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3://反横(逆ランドスケープ)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    protected void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (toolbar != null && bar != null) {
            bar.setDisplayShowTitleEnabled(false);
        }
    }

    protected void setHomeAsUp(Boolean flg){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(flg);
        }
    }

    /**
     * Called with true from loadPreferences when volume-key mode is on, and with false from
     * onPause.
     */
    public void setVolumeButtonScroll(Boolean flg) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 23, without notification-policy access this returns with the streams left
        // unchanged. As before API 23, the streams are muted when flg is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                return;
            }
            int rate = flg ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
            am.adjustStreamVolume(AudioManager.STREAM_RING, rate, 0);
            am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, rate, 0);
            return;
        }
        am.setStreamMute(AudioManager.STREAM_RING, flg);
        am.setStreamMute(AudioManager.STREAM_NOTIFICATION, flg);
    }

    public void shareText(String type, String text){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivityForResult(intent, 10);
    }

    public void logScreenView(String screen){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        // analytics is set in onCreate by initAnalytics, so this must not be called before
        // onCreate.
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    //-----------------------------------------------------------------------------------//
    //  VersionCheck
    //-----------------------------------------------------------------------------------//
    protected void checkInitVersion() {
        // Cases: -1 (nothing stored) runs the first-install setup, which stores 0, and then
        // onVersionChanged(true); any other stored code that differs from the current one runs
        // onVersionChanged(false); an equal code does nothing. Example: stored 5 with current 6
        // gives initState 1.
        int preVersion = config.getIntParam(UserConfigParam.SP1_INIT_VERSION, -1);
        boolean isInstall = false;
        if (preVersion == -1) {// 初回起動
            isInstall = true;
            initDefaultPreferences();
        }
        // preVersion still holds the value read before initialisation, so a first install also
        // reaches onVersionChanged.
        if(preVersion != Util.getVersionCode(this)) {// 異なる場合
            onVersionChanged(isInstall);
        }
    }

    protected void onVersionChanged(boolean isInstall) {
        // for Override
        config.putIntParam(UserConfigParam.SP1_INIT_VERSION, Util.getVersionCode(this));
        config.applyDefaultPreferences(this);
        onVersionUpdated();
        initState = isInstall ? 2 : 1;
    }

    protected void onVersionUpdated() {
        // for Override
    }

    protected void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
    }

}
