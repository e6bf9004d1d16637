/*
 * Shows the site settings from R.xml.sites as a preference screen with a pixiv login entry. While
 * resumed, a shared-preferences listener rebuilds the activity's toolbar spinner on every change
 * and refreshes the login title when "sp_site_20" changes; onPause does a final spinner rebuild
 * and settings reload, then unregisters it. The login entry opens LoginPixivActivity, and any
 * result returning to this fragment refreshes the title from the stored session value.
 */
package net.r401.makimaru3.fragment.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import net.r401.android.UserAgent.worker.Cache;
import net.r401.android.common.Logger;
import net.r401.makimaru3.MainActivity;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.fragment.Picker;
import net.r401.makimaru3.login.LoginPixivActivity;

public class SitesFragment extends PreferenceFragmentCompat {

	public static final String TAG = SitesFragment.class.getSimpleName();
	protected MainActivity mainActivity;

	/**
	 * Registered in onResume and unregistered in onPause, so it fires only while the screen is in
	 * front.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					mainActivity.initToolbarSpinner();

					if(key.equals("sp_site_20")) updatePixivLoginTitle();
				}
			};

	public SitesFragment() {
		// Required empty public constructor
	}

	public static SitesFragment newInstance() {
		SitesFragment fragment = new SitesFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A non-Picker host throws IllegalArgumentException, so the fragment cannot attach to it.
	 */
	private void attachPicker(Activity activity) {
		if (activity instanceof Picker) {
			mainActivity = (MainActivity)((Picker) activity).getHostActivity();
		} else throw new IllegalArgumentException();
	}

	private void findCheckBoxPreference(String pref) {
		CheckBoxPreference checkBoxPref = findPreference(pref);
	}

	/**
	 * Missing keys are ignored; found ones lose the space kept for an icon.
	 */
	private void hideIconSpace(String prefName) {
		CheckBoxPreference checkBoxPreference = findPreference(prefName);
		if(checkBoxPreference != null)
			checkBoxPreference.setIconSpaceReserved(false);
	}

	private void initPreferences() {
		// Must run first, since every findPreference below looks in the screen it builds.
		addPreferencesFromResource(R.xml.sites);

		Preference pixivLogin = findPreference("login_pixiv");
		if(pixivLogin != null) {
			pixivLogin.setOnPreferenceClickListener(new PrefClickListenerPixiv());
			updatePixivLoginTitle();
		}

		hideIconSpace("sp_site_1");
		hideIconSpace("sp_site_2");
		hideIconSpace("sp_site_3");
		hideIconSpace("sp_site_4");
		hideIconSpace("sp_site_5");
		hideIconSpace("sp_site_40");

		findCheckBoxPreference("sp_p_whitecube");

		hideIconSpace("sp_site_20");
		hideIconSpace("sp_site_50");
		hideIconSpace("sp_site_30");
		hideIconSpace("sp_site_60");
		hideIconSpace("sp_site_70");
	}

	@Override
	public void onCreatePreferences( Bundle savedInstanceState, String rootKey ) {
		Logger.log(TAG, "onCreatePrefernce");
		initPreferences();
	}

	private class PrefClickListenerPixiv implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Both branches return false; only a click on "login_pixiv" starts the login activity.
			if(preference.getKey().equals("login_pixiv")) {
				Intent intent = new Intent(getContext(), LoginPixivActivity.class);
				// The cookie name PHPSESSID goes to the login activity under the extra "COOKIE".
				intent.putExtra("COOKIE", "PHPSESSID");
				startActivityForResult(intent, 9);
				return false;
			}
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither requestCode nor resultCode is checked, so any returning result refreshes the
		// title.
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log(TAG, "onActivityResult " + requestCode + " " + resultCode);

		Preference pixivLogin = findPreference("login_pixiv");
		if(pixivLogin != null) {
			updatePixivLoginTitle();
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		if(view != null) {
			Context context = requireContext();
			view.setBackgroundColor(
					ContextCompat.getColor(context, R.color.backgroundPrimary));
		}

		return view;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Binds mainActivity before onCreatePreferences, whose title update already uses it.
		attachPicker((Activity) context);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceScreen screen = getPreferenceScreen();
		// The screen's SharedPreferences, the same object onPause unregisters from.
		SharedPreferences sharedPreferences = screen.getSharedPreferences();
		sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
	}

	@Override
	public void onPause() {
		// Runs on every pause so the activity picks up the changes made on this screen.
		mainActivity.initToolbarSpinner();
		mainActivity.reloadSettings();

		PreferenceScreen screen = getPreferenceScreen();
		SharedPreferences sharedPreferences = screen.getSharedPreferences();
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

		super.onPause();
	}

	private void updatePixivLoginTitle() {
		// The stored session value, or "0" as the default; "0" counts as not logged in and any
		// other value as logged in.
		String sessionP = new UserConfig(mainActivity).getStringParam(UserConfigParam.SP_SESSION_P, "0");

		Preference pixivLogin = findPreference("login_pixiv");

		if(sessionP.equals("0")) {
			// Title reads not logged in; the null checks skip the title when the entry is absent.
			if(pixivLogin != null) pixivLogin.setTitle("pixiv " + "未ログイン");
		} else {
			if(pixivLogin != null) pixivLogin.setTitle("pixiv " + "ログイン済み");
			// Each logged-in refresh, whether from initPreferences, the listener or
			// onActivityResult, also runs clearOlderThan(0) on a Cache built on mainActivity.
			Cache cache = new Cache(mainActivity, "");
			cache.clearOlderThan(0);
		}
	}
}
