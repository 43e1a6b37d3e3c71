package com.android.sportflare.adapter;

import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_FAVORITES;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_SETTINGS;
import static com.android.sportflare.constants.SFConstants.VIEW_FAVORITES;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sportflare.MainActivity;
import com.android.sportflare.R;
import com.android.sportflare.model.Channel;
import com.android.sportflare.util.SharedPrefsUtil;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    private final Context context;
    private final List<Channel> channels;
    private final LayoutInflater inflater;
    /**
     * Holds starred channel ids. A channel is a favorite when its id exists here.
     */
    private final SharedPrefsUtil shPrefsFavorites;
    /**
     * Read only for the VIEW_FAVORITES key, which switches the list into favorites view.
     */
    private final SharedPrefsUtil shPrefsSettings;

    /**
     * View holder for the channel row
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView categoryTitle;
        ImageView icon;
        TextView description;
        TextView code;
        ImageView star;

        ViewHolder(View itemView) {
            super(itemView);
            categoryTitle = itemView.findViewById(R.id.category_title);
            icon = itemView.findViewById(R.id.icon);
            description = itemView.findViewById(R.id.description);
            code = itemView.findViewById(R.id.code);
            star = itemView.findViewById(R.id.star);
            itemView.setOnClickListener(view -> {
                // The URI is built from the text of the row's code view, not from the Channel
                // object. FLAG_ACTIVITY_NEW_TASK lets the activity start from any kind of context.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("acestream://" + code.getText())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    alertDialogAcestreamNotInstalled();
                }
            });
            itemView.setOnLongClickListener(view -> {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Ace Stream code", code.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Channel code for Ace Stream copied!", Toast.LENGTH_SHORT).show();
                return true;
            });
        }

        /**
         * Show alert dialog if ace stream app is not installed
         */
        private void alertDialogAcestreamNotInstalled() {
            // The root is null because the dialog, not a parent view, hosts this layout.
            View alertLayout = LayoutInflater.from(context).inflate(R.layout.alertdialog_acestream_not_installed, null);
            Uri uri = Uri.parse(context.getResources().getString(R.string.acestream_link));
            AlertDialog dialog = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(context.getResources().getString(R.string.alert_acestream_not_installed_title))
                .setView(alertLayout)
                .setPositiveButton(context.getResources().getString(R.string.download), (dialogInterface, which) -> {
                    // The address comes from R.string.acestream_link. The file is saved in the
                    // public Downloads folder under R.string.acestream_filename, and its
                    // notification stays after completion. enqueue returns at once while the
                    // system service performs the download.
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, context.getResources().getString(R.string.acestream_filename));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
            dialog.show();
        }
    }

    /**
     * Constructor
     * @param context context of activity
     * @param channels channels array
     */
    public ChannelAdapter(Context context, List<Channel> channels) {
        this.context = context;
        this.channels = channels;
        inflater = LayoutInflater.from(context);
        shPrefsFavorites = new SharedPrefsUtil(context, SHARED_PREFS_FAVORITES);
        shPrefsSettings = new SharedPrefsUtil(context, SHARED_PREFS_SETTINGS);
    }

    /**
     * Get total items count
     * @return total items count
     */
    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Get item position
     * @param position item position
     * @return position
     */
    @Override
    public long getItemId(int position) {
        // The index serves as the id, so ids follow positions, not channels.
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
        View view = inflater.inflate(R.layout.row_channel, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Set children component values
     * @param holder viewholder
     * @param position item position
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        int iconResource = context.getResources()
                .getIdentifier(channel.getIcon(),
                                "drawable",
                                context.getPackageName());
        // getIdentifier returns 0 when no drawable has the channel's icon name, so default_channel
        // is shown instead.
        if(iconResource == 0) {
            iconResource = R.drawable.default_channel;
        }
        holder.icon.setImageResource(iconResource);
        holder.icon.setClickable(false);

        holder.description.setText(channel.getDescription());
        holder.description.setClickable(false);

        holder.code.setText(channel.getCode());
        holder.code.setClickable(false);

        holder.categoryTitle.setText(channel.getCategory().getDescription());
        // The header is part of every channel row. It gets one line height plus 10 pixels only for
        // the first channel of a category outside favorites view, and zero height otherwise, which
        // hides it. For example, a line height of 40 gives a 50-pixel header.
        if(channel.isFirstElementInCategory() && !shPrefsSettings.exists(VIEW_FAVORITES)) {
            holder.categoryTitle.setHeight(holder.categoryTitle.getLineHeight() + 10);
        } else {
            holder.categoryTitle.setHeight(0);
        }

        // The star is reset on every bind so a recycled holder shows the current channel's state.
        if(shPrefsFavorites.exists(channel.getId())) {
            holder.star.setImageResource(R.drawable.baseline_star_yellow_24);
        } else {
            holder.star.setImageResource(R.drawable.baseline_star_off_24);
        }

        // The listener is replaced on every bind and captures this bind's channel. It checks
        // preferences at tap time instead of trusting the icon shown.
        holder.star.setOnClickListener(v -> {
            if(!shPrefsFavorites.exists(channel.getId())) {
                holder.star.setImageResource(R.drawable.baseline_star_yellow_24);
                shPrefsFavorites.save(channel.getId());
            } else {
                holder.star.setImageResource(R.drawable.baseline_star_off_24);
                shPrefsFavorites.remove(channel.getId());
                if(shPrefsSettings.exists(VIEW_FAVORITES)) {
                    // In favorites view, the unstarred channel is removed from the shared list by
                    // id. The list is changed in place and then handed to MainActivity, which
                    // requires the context to be a MainActivity.
                    channels.removeIf(c -> channel.getId().equals(c.getId()) );
                    ((MainActivity) context).updateChannelListView(channels);
                }
            }
        });
    }
}
