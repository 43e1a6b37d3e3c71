/*
 * Shows a fixed placeholder layout for an empty favorites view. The layout is inflated unattached,
 * because the fragment manager adds it to the container.
 */
package com.android.sportflare.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.sportflare.R;

public class NoFavoritesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_favorites, container, false);
    }
}
