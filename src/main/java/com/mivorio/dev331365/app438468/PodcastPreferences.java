/*
 * Shows the podcast settings screen from an XML resource and keeps each list preference's summary
 * showing its selected label instead of a fixed text. The static getDefaultPlayMode reads the same
 * default shared preferences, so other code can get the chosen PlayerType, falling back to STREAM
 * when nothing is stored. The change listener is registered in onResume and removed in onPause, so
 * summaries follow edits only while the screen is in front. onStart and onStop report the activity
 * to ActivityTracker.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePref;
	
	public static PlayerType getDefaultPlayMode (Context context) {
		PlayerType defaultMode = PlayerType.STREAM;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			// The stored string must be a PlayerType constant name, as the STREAM default is;
			// Enum.valueOf throws IllegalArgumentException for any other text.
			defaultMode = PlayerType.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
		}
		return defaultMode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		// Set up the ActionBar if there is one
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, true, false);
			ActionBarHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			// Make the home icon inactive
			actionBar.setHomeButtonEnabled(false);
		}
		// Same key that getDefaultPlayMode reads, so the values of this list in podcast_prefs need
		// to be PlayerType names.
		playModePref = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set once here because the change listener only fires for later edits; getEntry gives the
		// label of the value stored now.
		playModePref.setSummary(playModePref.getEntry().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		// Unregistered before super.onPause so no summary update runs while paused; onResume
		// registers it again.
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Put the selected entry in the summary instead of just the key.
		Preference pref = findPreference(key);
		// Only list preferences get their summary replaced; other types keep theirs.
		if (pref instanceof ListPreference) {
			pref.setSummary(((ListPreference)pref).getEntry());
		}
	}

}
