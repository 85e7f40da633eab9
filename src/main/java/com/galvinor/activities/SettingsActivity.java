package com.galvinor.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galvinor.youlike.R;

/**
 * Sets PlayInHD, AutoFitScreen and HDThumbnails in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
