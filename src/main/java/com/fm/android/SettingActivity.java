/*
 * Settings screen that records its screen view, then builds its preference list from an XML
 * resource.
 */
package com.fm.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalState)getApplication()).trackScreen("/" + SettingActivity.class.getSimpleName());
        // Load the general preferences from an XML resource
        addPreferencesFromResource(R.xml.preference);
    }
}
