/*
 * Lists categories in a RecyclerView and lets the user switch each one on or off by tapping its
 * row. Each row shows an icon looked up by name among the app's drawables, a description and a
 * switch. A category counts as active when its id is stored in the preferences opened under
 * SHARED_PREFS_CATEGORIES. onBindViewHolder reads that store to set each switch, and the row click
 * listener writes to it, so the switch on screen and the stored set stay in step.
 */
package com.android.sportflare.adapter;

import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_CATEGORIES;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sportflare.R;
import com.android.sportflare.model.Category;
import com.android.sportflare.util.SharedPrefsUtil;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private final Context context;
    private final List<Category> categories;
    private final LayoutInflater inflater;
    /**
     * Holds the ids of active categories. It is opened once per adapter and used by both binding
     * and click handling.
     */
    private final SharedPrefsUtil shPrefs;

    /**
     * View holder for the category row
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView description;
        SwitchCompat active;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_category);
            description = itemView.findViewById(R.id.description_category);
            active = itemView.findViewById(R.id.switch_category);
            // The switch's activated flag, not its checked flag, decides which way the toggle
            // goes. Both flags are set together here and in onBindViewHolder, so they stay equal.
            itemView.setOnClickListener(view -> {
                // Holders are recycled across rows, so getLayoutPosition maps this holder back to
                // the list index it is currently bound to.
                int position = getLayoutPosition();
                Category category = categories.get(position);
                if(active.isActivated()) {
                    active.setActivated(false);
                    active.setChecked(false);
                    // Removing the id from preferences marks the category inactive. Saving it in
                    // the other branch marks it active.
                    shPrefs.remove(category.getId());
                } else {
                    active.setActivated(true);
                    active.setChecked(true);
                    shPrefs.save(category.getId());
                }
            });
        }
    }

    /**
     * Constructor
     * @param context context of activity
     * @param categories categories array
     */
    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(context);
        shPrefs = new SharedPrefsUtil(context, SHARED_PREFS_CATEGORIES);
    }

    /**
     * Get total items count
     * @return total items count
     */
    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Get item position
     * @param position item position
     * @return position
     */
    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids follow positions rather than the categories themselves.
        return position;
    }

    /**
     * Create view holder for a row
     * @param parent parent viewgroup
     * @param viewType viewtype
     * @return viewholder
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_category, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Set children component values
     * @param holder viewholder
     * @param position item position
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categories.get(position);
        // getIdentifier resolves the category's icon name to a drawable id in this app's package.
        // It returns 0 when no drawable has that name.
        int iconResource = context.getResources()
                .getIdentifier(category.getIcon(),
                                    "drawable",
                                context.getPackageName());
        holder.icon.setImageResource(iconResource);
        // The icon and description are made non-clickable so that taps on them reach the row's
        // click listener.
        holder.icon.setClickable(false);

        holder.description.setText(category.getDescription());
        holder.description.setClickable(false);

        // Every bind sets both flags from the stored state, so a recycled holder never keeps the
        // switch state of its previous category.
        if(shPrefs.exists(category.getId())) {
            holder.active.setActivated(true);
            holder.active.setChecked(true);
        } else {
            holder.active.setActivated(false);
            holder.active.setChecked(false);
        }
    }
}
