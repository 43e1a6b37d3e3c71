/*
 * A DialogFragment that shows an icon, a title and a description, plus buttons added in order
 * through addButton before it is shown. onCreateView fills the layout's button slots from two
 * parallel lists and makes each filled slot visible. A click calls the button's listener with the
 * button's index as which, then dismisses. The no-argument constructor leaves both lists empty,
 * and onCreate dismisses any fragment that has no buttons.
 */
package com.android.sportflare.tv;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.sportflare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * TV dialog with an icon, a title, a description and up to three buttons. A button's click calls
 * its listener, when it has one, then closes the dialog.
 */
public class LeanbackDialogFragment extends DialogFragment {
    /**
     * Slot ids in button order: the i-th addButton call fills BUTTON_IDS[i], so at most three
     * buttons fit.
     */
    private static final int[] BUTTON_IDS = {R.id.dialog_button_first, R.id.dialog_button_second, R.id.dialog_button_third};

    private final String title;
    private final String description;
    private final Drawable icon;
    /**
     * Parallel lists: index i in each belongs to the same button, and a null listener gives a
     * button that only dismisses.
     */
    private final List<String> buttonTexts = new ArrayList<>();
    private final List<DialogInterface.OnClickListener> buttonListeners = new ArrayList<>();

    /**
     * The system rebuilds a shown dialog with this constructor when its activity is recreated. The
     * buttons' listeners can't come back, so onCreate closes it.
     */
    public LeanbackDialogFragment() {
        this(null, null, null);
    }

    public LeanbackDialogFragment(String title, String description, Drawable icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No buttons means nothing to answer, as after a rebuild by the system.
        if (buttonTexts.isEmpty()) {
            dismiss();
        }
    }

    /**
     * Fills the next button
     */
    public void addButton(String text, DialogInterface.OnClickListener listener) {
        buttonTexts.add(text);
        buttonListeners.add(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leanback_dialog, container, false);

        ImageView iconView = view.findViewById(R.id.dialog_icon);
        iconView.setImageDrawable(icon);
        TextView titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);
        TextView descriptionView = view.findViewById(R.id.dialog_description);
        descriptionView.setText(description);

        for (int i = 0; i < buttonTexts.size(); i++) {
            Button button = view.findViewById(BUTTON_IDS[i]);
            button.setText(buttonTexts.get(i));
            button.setVisibility(View.VISIBLE);
            DialogInterface.OnClickListener listener = buttonListeners.get(i);
            // Copied into an effectively final local so the lambda captures this button's own
            // index: 0 for the first added, 1 for the second.
            int which = i;
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(getDialog(), which);
                }
                // Runs after the listener, so getDialog() still returns the open dialog when the
                // listener gets it.
                dismiss();
            });
        }

        return view;
    }

    public void show(FragmentManager fragmentManager) {
        // Fixed tag, which TvTest uses to look up the open dialog.
        super.show(fragmentManager, "LEANBACK_DIALOG_FRAGMENT");
    }
}
