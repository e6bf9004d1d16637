/*
 * Builds and runs the settings screen. It inflates the preference tree from an XML resource,
 * restyles titles and summaries with size and color spans, and connects click listeners for
 * backup, restore, cache, mail, link and filter entries. It attaches only to a Picker host and
 * keeps that host's MainActivity, which every listener uses for snackbars, URLs and other screens.
 * While the screen is resumed, a shared-preference listener refreshes summaries after edits and
 * records theme changes. On pause the host reloads its settings and recreates itself if the theme
 * changed, while version 3 imports run on an IO thread through one held RxJava subscription.
 */
package net.r401.makimaru3.fragment.config;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import net.r401.android.UserAgent.worker.Cache;
import net.r401.android.common.Logger;
import net.r401.android.common.UserSupportMail;
import net.r401.android.common.Util;
import net.r401.makimaru3.MainActivity;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.fragment.Picker;
import net.r401.makimaru3.mark.BackupV2;
import net.r401.makimaru3.mark.BackupV3;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConfigFragment extends PreferenceFragmentCompat {
  public static final String TAG = "ConfigFragment";

  /**
   * Holds the running version 3 import, at most one at a time; importBackupInBackground replaces
   * it and onDestroy clears it.
   */
  private Subscription subscription;
  /**
   * Set by the preference listener when the theme key changes and reset in onAttach; onPause reads
   * it to decide whether the host activity is recreated.
   */
  private boolean themeChanged = false;
  /**
   * The MainActivity reached through the Picker in onAttach; it is null after onDestroy, so every
   * listener and styling helper that reads it assumes the fragment is still attached.
   */
  protected MainActivity activity;

  /**
   * Attaches an empty argument bundle; nothing in this class reads the arguments.
   */
  public static ConfigFragment newInstance() {
    ConfigFragment fragment = new ConfigFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Only a Picker host is accepted, and any other activity makes onAttach throw
   * IllegalArgumentException. The Picker's host is then cast to MainActivity, so a host of another
   * type fails with ClassCastException.
   */
  private void bindActivity(Activity activity) {
    if (activity instanceof Picker) activity = ((Picker) activity).getHostActivity();
    else throw new IllegalArgumentException();
    this.activity = (MainActivity) activity;
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    Logger.log(TAG, "onCreatePrefernce");
    setupPreferences();
  }

  /**
   * The title is a string resource looked up by the parameter's name and shrunk to 80 percent; a
   * key absent from the XML is skipped without error.
   */
  private void applyCheckBoxTitle(UserConfigParam param) {
    RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.8f);
    CheckBoxPreference pref = findPreference(param.name);
    if (pref != null) {
      pref.setIconSpaceReserved(false);
      SpannableString fixed = new SpannableString(Util.getStringByName(param.name, this.activity));
      fixed.setSpan(smallSizeSpan, 0, fixed.length(), 0);
      pref.setTitle(fixed);
    }
  }

  /**
   * The title resource name is the parameter name plus "_title", so a parameter named x reads
   * resource x_title; the summary echoes the stored text and keeps its XML value when no text is
   * stored.
   */
  private void applyEditTextTitle(UserConfigParam param) {
    RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.8f);
    EditTextPreference pref = findPreference(param.name);
    if (pref != null) {
      pref.setIconSpaceReserved(false);
      SpannableString fixed =
          new SpannableString(Util.getStringByName(param.name + "_title", this.activity));
      fixed.setSpan(smallSizeSpan, 0, fixed.length(), 0);
      pref.setTitle(fixed);

      // getText is null when nothing is stored yet, and wrapping it in a SpannableString would
      // fail, so the summary is left alone in that case.
      if (pref.getText() != null) {
        SpannableString fixed2 = new SpannableString(pref.getText());
        fixed2.setSpan(smallSizeSpan, 0, fixed2.length(), 0);
        pref.setSummary(fixed2);
      }
    }
  }

  /**
   * Styling applies only when the list has a selected entry; getEntry is null when the stored
   * value matches none of the entry values, and then title and summary keep their XML text. The
   * title is drawn at 90 percent and the summary at 80 percent, both in textColor.
   */
  private void applyListPreferenceStyle(UserConfigParam param) {
    RelativeSizeSpan bigSizeSpan = new RelativeSizeSpan(0.9f);
    RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.8f);
    int textColor = ContextCompat.getColor(requireContext(), R.color.textColor);

    ListPreference pref = findPreference(param.name);
    if (pref != null && pref.getEntry() != null) {
      pref.setIconSpaceReserved(false);
      SpannableString fixed =
          new SpannableString(Util.getStringByName(param.name, this.activity));
      fixed.setSpan(bigSizeSpan, 0, fixed.length(), 0);
      fixed.setSpan(new ForegroundColorSpan(textColor), 0, fixed.length(), 0);
      pref.setTitle(fixed);

      SpannableString fixed2 = new SpannableString(pref.getEntry());
      fixed2.setSpan(smallSizeSpan, 0, fixed2.length(), 0);
      fixed2.setSpan(new ForegroundColorSpan(textColor), 0, fixed2.length(), 0);
      pref.setSummary(fixed2);
    }
  }

  /**
   * Unlike the other helpers, this keeps the title text from the XML and only shrinks it, and it
   * leaves the reserved icon space unchanged.
   */
  private void applySmallTitle(String key) {
    RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.8f);

    Preference pref = findPreference(key);
    if (pref != null) {
      SpannableString fixed = new SpannableString(pref.getTitle());
      fixed.setSpan(smallSizeSpan, 0, fixed.length(), 0);
      pref.setTitle(fixed);
    }
  }

  private void setupPreferences() {
    // This must run before any lookup, because findPreference returns null for keys not yet in the
    // tree, and each helper would then silently skip its styling.
    addPreferencesFromResource(R.xml.config);

    applyEditTextTitle(UserConfigParam.SP_MARK1_NAME);
    applyCheckBoxTitle(UserConfigParam.SP_MARK2_SHOW);
    applyEditTextTitle(UserConfigParam.SP_MARK2_NAME);
    applyCheckBoxTitle(UserConfigParam.SP_MARK3_SHOW);
    applyEditTextTitle(UserConfigParam.SP_MARK3_NAME);
    applyCheckBoxTitle(UserConfigParam.SP_MARK4_SHOW);
    applyEditTextTitle(UserConfigParam.SP_MARK4_NAME);
    applyCheckBoxTitle(UserConfigParam.SP_MARK5_SHOW);
    applyEditTextTitle(UserConfigParam.SP_MARK5_NAME);
    applyCheckBoxTitle(UserConfigParam.SP_MARK6_SHOW);
    applyEditTextTitle(UserConfigParam.SP_MARK6_NAME);

    applyListPreferenceStyle(UserConfigParam.SP_INDEX_START_BASE);
    applyListPreferenceStyle(UserConfigParam.SP_INDEX_FONT_SIZE);
    applyListPreferenceStyle(UserConfigParam.SP_INDEX_ITEM_HEIGHT);
    applyListPreferenceStyle(UserConfigParam.SP_USE_VOLUME_BUTTON);
    applyListPreferenceStyle(UserConfigParam.SP_VOLUME_BUTTON_SCROLL_LEVEL);
    applyListPreferenceStyle(UserConfigParam.SP_SWIPE_BACK);
    applyListPreferenceStyle(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT);
    applyListPreferenceStyle(UserConfigParam.SP_DELETE_HISTORY);
    applyListPreferenceStyle(UserConfigParam.SP_DELETE_CACHE);
    applyListPreferenceStyle(UserConfigParam.SP_ROTATE_DISPLAY);
    applyListPreferenceStyle(UserConfigParam.SP_THEME_INDEX);
    applyListPreferenceStyle(UserConfigParam.SP_DEBUG_OUTPUT);

    // Each button key is looked up, its title shrunk, and a listener attached only when the key
    // exists, so an entry removed from the XML loses its action without error.
    final Preference authorFilter = findPreference("author_filter_button");
    applySmallTitle("author_filter_button");
    if (authorFilter != null) authorFilter.setOnPreferenceClickListener(new AuthorFilterButtonListener());
    final Preference supportMail = findPreference("support_mail_button");
    applySmallTitle("support_mail_button");
    if (supportMail != null) supportMail.setOnPreferenceClickListener(new BugReportMailListener());
    final Preference gotoSite = findPreference("goto_site_button");
    applySmallTitle("goto_site_button");
    if (gotoSite != null) gotoSite.setOnPreferenceClickListener(new GotoSiteListener());
    final Preference deleteCache = findPreference("delete_cache_button");
    applySmallTitle("delete_cache_button");
    if (deleteCache != null) deleteCache.setOnPreferenceClickListener(new DeleteCacheListener());
    final Preference exportMark3 = findPreference("mark_export_button");
    applySmallTitle("mark_export_button");
    if (exportMark3 != null) exportMark3.setOnPreferenceClickListener(new ExportMark3Listener());
    final Preference historyExportMark3 = findPreference("mark_history_export_button");
    applySmallTitle("mark_history_export_button");
    if (historyExportMark3 != null)
      historyExportMark3.setOnPreferenceClickListener(new ExportMarkHistory3Listener());
    final Preference importMark3 = findPreference("mark_import_button_v3");
    applySmallTitle("mark_import_button_v3");
    if (importMark3 != null) importMark3.setOnPreferenceClickListener(new ImportMark3Listener());
    final Preference importMark2 = findPreference("mark_import_button_v2");
    applySmallTitle("mark_import_button_v2");
    if (importMark2 != null) importMark2.setOnPreferenceClickListener(new ImportMark2Listener());
    final Preference gotoPro = findPreference("goto_pro_button");
    applySmallTitle("goto_pro_button");
    if (gotoPro != null) gotoPro.setOnPreferenceClickListener(new GotoProListener());

    // アプリバージョン書き込み
    final PreferenceCategory aboutApp = findPreference("about_app");
    // The category title becomes the app name followed by " v" and the version name reported by
    // Util.
    if (aboutApp != null)
      aboutApp.setTitle(getString(R.string.app_name) + " v" + Util.getVersionName(activity));
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // themeChanged is reset here so that a flag left from an earlier attachment does not recreate
    // the activity on the next pause.
    this.bindActivity((Activity) context);
    themeChanged = false;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The list view built by the superclass gets the primary background color; a null view is
    // returned unchanged.
    View v = super.onCreateView(inflater, container, savedInstanceState);
    if (v != null) {
      v.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundPrimary));
    }
    return v;
  }

  /**
   * Progress is shown as the preference with key "progress"; if that key is missing, the call does
   * nothing.
   */
  private void setProgressVisible(boolean progressVisible) {
    final Preference progress = findPreference("progress");
    if (progress != null) progress.setVisible(progressVisible);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The listener is registered only between onResume and onPause, so edits made while the screen
    // is not resumed do not refresh summaries or set themeChanged. The progress entry is hidden
    // each time the screen resumes.
    getPreferenceScreen().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(this.preferenceListener);
    setProgressVisible(false);
  }

  @Override
  public void onPause() {
    // The host rebuilds its toolbar spinner and reloads settings from the stored values before the
    // listener is removed. Recreation comes last so the rebuilt activity starts with the new theme
    // and settings.
    this.activity.initToolbarSpinner();
    this.activity.reloadSettings();
    getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
    if (themeChanged) activity.recreate();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    setProgressVisible(false);
    // A running import is unsubscribed, so its result no longer reaches this fragment, and the
    // references are dropped so the destroyed fragment does not keep the activity alive.
    if (subscription != null) subscription.unsubscribe();
    subscription = null;
    activity = null;
    super.onDestroy();
  }

  /**
   * The key is matched by substring: keys containing "mark_name" take the edit-text path and keys
   * containing "mark_show" need nothing. Every other key changed while resumed must belong to a
   * ListPreference or be absent from the tree, because findPreference is cast to ListPreference
   * there.
   */
  private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
      new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
          if (key.contains("mark_name")) { // Edittext like
            RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.8f);
            EditTextPreference pref = findPreference(key);
            if (pref.getText() != null) {
              SpannableString summary = new SpannableString(pref.getText());
              summary.setSpan(smallSizeSpan, 0, summary.length(), 0);
              pref.setSummary(summary);
            }
          } else if (key.contains("mark_show")) { // checkbox. no need to change
          } else { // List like
            RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.8f);
            ListPreference listPref = findPreference(key);
            if (listPref != null) {
              SpannableString summary = new SpannableString(listPref.getEntry());
              summary.setSpan(smallSizeSpan, 0, summary.length(), 0);
              listPref.setSummary(summary);
            }
          }

          // This check sits outside the styling branches, so the flag is set whichever branch ran;
          // the recreation itself waits until onPause.
          if (UserConfigParam.SP_THEME_INDEX.name.equals(key)) {
            themeChanged = true;
          }
        }
      };

  /**
   * Version 2 selects the backup_file2 name and any other value selects backup_file3. For example,
   * getBackupPath(3) gives the public Downloads directory path, then "/", then the backup_file3
   * string.
   */
  private String getBackupPath(int version) {
    String downloadPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    String fileName =
        getString(version == 2 ? R.string.backup_file2 : R.string.backup_file3);
    return downloadPath + "/" + fileName;
  }

  // Import後の復元
  private void importBackupInBackground() {
    // The progress preference stays visible until onCompleted() or onError of the subscriber below hides it
    // again.
    setProgressVisible(true);
    // call runs on an IO thread because of subscribeOn below; BackupV3.importBackup reads the
    // version 3 backup path.
    Observable.OnSubscribe<String> action = new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        boolean imported = new BackupV3(activity, getBackupPath(3)).importBackup();
        Logger.log(TAG, "QQA: " + imported);
        // Once the screen is gone the import ends here, before getString needs the fragment.
        if (subscriber.isUnsubscribed()) return;
        // Exactly one message is passed to onNext(), followed by onCompleted(), so the snackbar shows the success
        // or failure text.
        subscriber.onNext(getString(imported ? R.string.import_succeed : R.string.import_failed));
        subscriber.onCompleted();
      }
    };
    // Only one import subscription is held. An earlier one gets unsubscribe() called before the field is
    // replaced.
    if (subscription != null) subscription.unsubscribe();
    // observeOn sends onNext, onCompleted and onError to the main thread, where they touch the
    // activity and preferences; subscribeOn moves the call of action onto the IO scheduler.
    subscription = Observable.create(action).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
          // This starts empty, so if onCompleted() arrives without a preceding onNext(), the snackbar shows an
          // empty string.
          String result = "";

          @Override
          public void onCompleted() {
            // The stored result is shown and progress hidden, and then the subscription held in
            // the field is released.
            activity.showSnackbar(result);
            setProgressVisible(false);
            subscription.unsubscribe();
          }

          @Override
          public void onNext(String s) {
            result = s;
            Logger.log(TAG, "onNext " + s);
          }

          @Override
          public void onError(Throwable e) {
            // An exception thrown inside call, for example from BackupV3, arrives here on the main
            // thread and shows the fixed failure text in place of any earlier onNext value.
            activity.showSnackbar(getString(R.string.import_failed));
            setProgressVisible(false);
            subscription.unsubscribe();
          }
        });
  }

  //// Listeners
  // Pro版ページ
  private class GotoProListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(Preference preference) {
      // Returning true marks the click as handled, as every listener below does.
      activity.openUrl("https://app-site.example/android/pro.html");

      return true;
    }
  }

  // お気に入り復元
  private class ImportMark2Listener implements Preference.OnPreferenceClickListener {
    private void restoreBackupV2(DialogInterface dialog, int which) {
      // The restore runs on the main thread when the positive button is pressed, unlike the
      // version 3 import, and the dialog and which arguments are not used.
      boolean restored = new BackupV2(activity, getBackupPath(2)).restore();
      String message = restored ? "お気に入りを復元しました。" : "復元に失敗しました。";
      activity.showSnackbar(message);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
      // The permission request is asynchronous, and the dialog below is built right away without
      // waiting for the user's answer; request code 0 is used.
      if (ContextCompat.checkSelfPermission(activity,
          android.Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity,
            new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
      }

      // The dialog shows the same path that restoreBackupV2 reads, so the user sees where the file
      // must be.
      String path2 = getBackupPath(2);

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("お気に入りの復元(旧バージョン用)");
      builder.setMessage("バックアップファイルの場所\n\n" + path2
          + "\n\n復元する場合、いまあるお気に入りに追加されます。\n\n[重要]\n"
          + "* 検索、連載と各話、短編のみ対応しています。\n"
          + "* 未対応サイト: 暁 Arcadia Tinami novelist.jp。\n"
          + "* フィルターの有無や各お気に入りの使用設定は手動で変更してください。\n"
          + "* R-18系なろう作品はムーンライトノベルズのものとして復元されます"
          + "(サイトURLが同一のため)。");
      builder.setNegativeButton("キャンセル", null);
      // The restore runs only on the positive button; the negative button has a null listener and
      // just dismisses the dialog.
      builder.setPositiveButton("実行", (dialog, which) -> restoreBackupV2(dialog, which));
      builder.create().show();
      return true;
    }
  }

  // お気に入り/閲覧履歴復元
  private class ImportMark3Listener implements Preference.OnPreferenceClickListener {
    private void importBackupV3(DialogInterface dialog, int which) {
      // The work is handed to importBackupInBackground, which shows progress and reports through a
      // snackbar when the IO thread finishes.
      importBackupInBackground();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
      if (ContextCompat.checkSelfPermission(activity,
          android.Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity,
            new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
      }
      String path3 = getBackupPath(3);

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("お気に入り/履歴の復元");
      builder.setMessage("バックアップファイルの場所\n\n" + path3
          + "\n\n復元する場合、いまあるお気に入り/履歴に追加されます。\n\n"
          + "[重要]フィルターの有無や各お気に入りの使用設定は手動で変更してください。");
      builder.setNegativeButton("キャンセル", null);
      builder.setPositiveButton("実行", (dialog, which) -> importBackupV3(dialog, which));
      builder.create().show();
      return true;
    }
  }

  // 履歴バックアップ
  private class ExportMarkHistory3Listener implements Preference.OnPreferenceClickListener {
    private void exportHistoryBackup(DialogInterface dialog, int which) {
      // Passing true is the only difference in the call from ExportMark3Listener, which passes
      // false. Both write the same version 3 path, so each export overwrites the file left by the
      // other.
      boolean exported = new BackupV3(activity, getBackupPath(3)).exportBackup(true);
      String message = exported ? "バックアップを作成しました。"
          : "バックアップの作成に失敗しました。ファイルを作成できませんでした。";
      activity.showSnackbar(message);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
      if (ContextCompat.checkSelfPermission(activity,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity,
            new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
      }
      String path3 = getBackupPath(3);

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("お気に入り+履歴のバックアップ");
      // The dialog warns that the file is overwritten and that this export needs a lot of memory.
      builder.setMessage("バックアップファイルの場所\n\n" + path3 + "\n\nファイルは上書きされます。\n[注意]メモリを大量に使用します。");
      builder.setNegativeButton("キャンセル", null);
      builder.setPositiveButton("作成", (dialog, which) -> exportHistoryBackup(dialog, which));
      builder.create().show();
      return true;
    }
  }

  // お気に入りバックアップ
  private class ExportMark3Listener implements Preference.OnPreferenceClickListener {
    private void exportBackup(DialogInterface dialog, int which) {
      // Passing false, unlike the history export, which passes true, to the same version 3 path.
      boolean exported = new BackupV3(activity, getBackupPath(3)).exportBackup(false);
      String message = exported ? "バックアップを作成しました。"
          : "バックアップの作成に失敗しました。ファイルを作成できませんでした。";
      activity.showSnackbar(message);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
      if (ContextCompat.checkSelfPermission(activity,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity,
            new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
      }
      String path3 = getBackupPath(3);

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("お気に入りのバックアップ");
      builder.setMessage("バックアップファイルの場所\n\n" + path3 + "\n\nファイルは上書きされます。");
      builder.setNegativeButton("キャンセル", null);
      builder.setPositiveButton("作成", (dialog, which) -> exportBackup(dialog, which));
      builder.create().show();
      return true;
    }
  }

  // キャッシュ削除
  private class DeleteCacheListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(Preference preference) {
      Cache cache = new Cache(activity, "");
      // The confirmation snackbar is shown right after clearOlderThan(0) returns, without checking
      // any result.
      cache.clearOlderThan(0);
      activity.showSnackbar(getString(R.string.mess_delete_cache));

      return true;
    }
  }

  // サイト
  private class GotoSiteListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(Preference preference) {
      // The link is opened through the host activity's openUrl.
      activity.openUrl("https://app-site.example/android/usage_v3/");

      return true;
    }
  }

  // Mail
  private class BugReportMailListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(Preference preference) {
      Intent intent;

      // The mail intent is built from the application context with a fixed recipient and subject.
      // startActivity throws ActivityNotFoundException if no installed app can handle the intent.
      intent = new UserSupportMail(activity.getApplicationContext()).setRecipient(
          "support@app-site.example").setSubject("巻丸3: 要望/不具合").createIntent();

      startActivity(intent);

      return true;
    }
  }

  // フィルター
  private class AuthorFilterButtonListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(Preference preference) {
      // The filter screen is opened by the host activity; this fragment keeps no state for it.
      activity.showAuthorFilter();
      return true;
    }
  }
}
