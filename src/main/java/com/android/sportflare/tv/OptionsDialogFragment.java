/*
 * Long-press dialog for one channel: it toggles the channel's favorite status in the favorites
 * preferences or copies its code to the clipboard, then closes. The channel travels as a
 * Serializable argument and is read back in onAttach, together with the TvFragment and both
 * preference stores. onCreateDialog relies on these, which holds because onAttach runs before the
 * dialog is created. After a toggle the dialog refreshes the TvFragment, using the saved
 * VIEW_FAVORITES flag to choose between reloading the rows and updating them.
 */
package com.android.sportflare.tv;

import static com.android.sportflare.constants.SFConstants.CATEGORY_FAVORITES;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_FAVORITES;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_SETTINGS;
import static com.android.sportflare.constants.SFConstants.VIEW_FAVORITES;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.sportflare.R;
import com.android.sportflare.TvActivity;
import com.android.sportflare.model.Channel;
import com.android.sportflare.util.SharedPrefsUtil;

import java.util.List;

public class OptionsDialogFragment extends DialogFragment {
    private SharedPrefsUtil shPrefsFavorites;
    private SharedPrefsUtil shPrefsSettings;
    private Channel channel;
    private TvFragment tvFragment;

    /**
     * The system rebuilds a shown dialog with this constructor when its activity is recreated: the
     * channel comes back from the arguments.
     */
    public OptionsDialogFragment() {
    }

    /**
     * Keeps the channel only in the arguments bundle, so it survives the dialog being rebuilt; the
     * Channel passed in must be Serializable.
     */
    public OptionsDialogFragment(Context context, Channel channel) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("channel", channel);
        setArguments(arguments);
    }

    /**
     * The suppression covers the single-argument Bundle.getSerializable, which is deprecated on
     * newer platform versions.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        TvActivity activity = (TvActivity) context;
        this.tvFragment = (TvFragment) activity.getSupportFragmentManager().findFragmentByTag("TV_FRAGMENT");
        this.channel = (Channel) requireArguments().getSerializable("channel");
        this.shPrefsFavorites = new SharedPrefsUtil(activity, SHARED_PREFS_FAVORITES);
        this.shPrefsSettings = new SharedPrefsUtil(activity, SHARED_PREFS_SETTINGS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),
                R.style.TransparentOptionsDialogAnim);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_options, null);

        TextView title = view.findViewById(R.id.title_options);
        title.setText(channel.getDescription());

        // Read once, when the dialog is built, and the click handler toggles against this value.
        // Because each click dismisses the dialog, one dialog toggles at most once.
        boolean isFavorite = shPrefsFavorites.exists(channel.getId());
        Button favorite = view.findViewById(R.id.favorite_action);
        favorite.requestFocus();
        if(isFavorite) {
            favorite.setText(requireActivity().getResources().getString(R.string.remove_favorite));
        }
        favorite.setOnClickListener(v -> {
            if(isFavorite) {
                shPrefsFavorites.remove(channel.getId());
                favorite.setText(requireActivity().getResources().getString(R.string.add_favorite));
            } else {
                shPrefsFavorites.save(channel.getId());
                favorite.setText(requireActivity().getResources().getString(R.string.remove_favorite));
            }

            // In the favorites view, a removal that leaves no favorites shows the no-favorites
            // overlay and moves focus to the Favorites tab before the rows reload. In the other
            // views, updateRows refreshes the existing rows instead.
            if (shPrefsSettings.exists(VIEW_FAVORITES)) {
                if (isEmptyFavorites()) {
                    tvFragment.showFragment("NO_FAVORITES_FRAGMENT", new NoFavoritesFragment());
                    updateButtonSelected();
                }
                tvFragment.loadRows(shPrefsSettings.exists(VIEW_FAVORITES));
            } else {
                tvFragment.updateRows();
            }

            dismiss();
        });
        favorite.requestFocus();

        Button copyCode = view.findViewById(R.id.copy_code_action);
        copyCode.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager)
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE);

            // Copies the code as plain text to the system clipboard and confirms with a short
            // toast.
            ClipData clip = ClipData.newPlainText("Ace Stream code", channel.getCode());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), "Channel code for Ace Stream copied!", Toast.LENGTH_SHORT).show();

            dismiss();
        });

        builder.setView(view);

        return builder.create();
    }

    /**
     * Shows the dialog under the fixed OPTIONS_FRAGMENT tag, so the fragment manager can find it
     * by that name.
     */
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, "OPTIONS_FRAGMENT");
    }

    private boolean isEmptyFavorites() {
        List<Channel> channelsFavorites = tvFragment.getChannelsByCategory(null,
                CATEGORY_FAVORITES);
        return channelsFavorites.isEmpty();
    }

    private void updateButtonSelected() {
        // The cast needs the TvFragment's title view to be a CustomTitleView. Focusing the
        // Favorites tab moves focus off the rows, which are now empty.
        CustomTitleView titleView = (CustomTitleView) tvFragment.getTitleView();
        titleView.getButtonFav().requestFocus();
    }
}
