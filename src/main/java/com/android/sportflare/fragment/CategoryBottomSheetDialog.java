/*
 * Shows the category list in a bottom sheet for switching categories on and off, then asks
 * MainActivity to refilter its channels when the sheet closes. The three-argument constructor
 * supplies the context and both lists. When the system recreates the fragment with the empty
 * constructor, onCreateView takes them from the hosting MainActivity instead. CategoryAdapter
 * writes each toggle straight to preferences, so onDismiss only hands the same channel and
 * category lists to updateChannelListByCategoriesActives.
 */
package com.android.sportflare.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sportflare.MainActivity;
import com.android.sportflare.R;
import com.android.sportflare.adapter.CategoryAdapter;
import com.android.sportflare.model.Category;
import com.android.sportflare.model.Channel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;
import java.util.Objects;

public class CategoryBottomSheetDialog extends BottomSheetDialogFragment {

    private Context context;
    private List<Channel> channels;
    private List<Category> categories;

    /**
     * The system rebuilds a shown sheet with this constructor, after a rotation for instance:
     * onCreateView then takes the lists from its MainActivity.
     */
    public CategoryBottomSheetDialog() {
    }

    /**
     * Stores the lists by reference for onCreateView and onDismiss to use.
     */
    public CategoryBottomSheetDialog(Context context, List<Channel> channels, List<Category> categories) {
        this.context = context;
        this.channels = channels;
        this.categories = categories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null category list means the no-argument constructor built this fragment, so all three
        // fields must be filled from the activity.
        if (categories == null) {
            MainActivity activity = (MainActivity) requireActivity();
            context = activity;
            channels = activity.getChannels();
            categories = activity.getCategories();
        }
        final View bottomSheet = inflater.inflate(R.layout.bottom_sheet_dialog_categories, container, false);
        // Expand the sheet fully once it has been laid out
        bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the sheet is expanded once and not on
                // every later layout pass.
                bottomSheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                // design_bottom_sheet is the Material container inside the dialog. Setting
                // STATE_EXPANDED shows the whole sheet instead of the collapsed peek height.
                final FrameLayout designBottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(designBottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        RecyclerView listView = bottomSheet.findViewById(R.id.category_listView);
        CategoryAdapter categoryAdapter = new CategoryAdapter(getContext(), categories);
        listView.setAdapter(categoryAdapter);

        ImageView close = bottomSheet.findViewById(R.id.icon_close);
        close.setOnClickListener(v -> dismiss());

        // The navigation bar color is set on the dialog's window. requireNonNull throws
        // NullPointerException if the dialog or its window is absent.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setNavigationBarColor(ContextCompat.getColor(context, R.color.shark_50));

        return  bottomSheet;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The cast requires context to be a MainActivity. The lists passed on are the ones the
        // sheet was shown with, and the toggles made in it are already saved.
        super.onDismiss(dialog);
        ((MainActivity) context).updateChannelListByCategoriesActives(channels, categories);
    }
}
