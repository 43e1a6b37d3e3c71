/*
 * Inflates the settings layout and fills two text views. The app version comes from the
 * APP_VERSION constant, and the channels version is read from the settings shared preferences
 * under CHANNELS_VERSION_KEY.
 */
package com.android.sportflare.tv;

import static com.android.sportflare.constants.SFConstants.APP_VERSION;
import static com.android.sportflare.constants.SFConstants.CHANNELS_VERSION_KEY;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_SETTINGS;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.sportflare.R;
import com.android.sportflare.util.SharedPrefsUtil;

/**
 * Settings view shown in place of the rows: the app version and the stored channels version.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        TextView version = view.findViewById(R.id.version);
        version.setText(String.valueOf(APP_VERSION));

        // Read each time the view is created, so a channels version saved since then shows the
        // next time the view is built; TvTest seeds "3" and reads "3".
        SharedPrefsUtil shPrefsSettings = new SharedPrefsUtil(requireContext(), SHARED_PREFS_SETTINGS);
        TextView versionChannels = view.findViewById(R.id.version_channels);
        versionChannels.setText(shPrefsSettings.get(CHANNELS_VERSION_KEY));

        return view;
    }
}
