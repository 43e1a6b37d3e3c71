package com.android.sportflare;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The TV UI. Its layout holds the TvFragment under the tag "TV_FRAGMENT".
 */
public class TvActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
    }
}
