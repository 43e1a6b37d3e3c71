/*
 * Shows channels as a Leanback browse grid of category rows, opens a channel through an external
 * app link, and keeps the channel list and the app itself up to date. onActivityCreated first
 * builds rows from a saved or bundled channel list. It then starts a background check that asks
 * the server for the next channel list version and either returns a newer app version or swaps in
 * the latest channels on the UI thread. When a link cannot be opened, or a newer app version
 * exists, verifyAppDownloaded picks the texts for that app and leads the user through dialogs for
 * permission, download, unknown sources and install. A download is tracked by its DownloadManager
 * id, which a polling executor, a main-thread progress handler and a completion receiver all
 * share.
 */
package com.android.sportflare.tv;

import static com.android.sportflare.constants.SFConstants.APP_VERSION;
import static com.android.sportflare.constants.SFConstants.CATEGORY_FAVORITES;
import static com.android.sportflare.constants.SFConstants.CHANNELS_URL;
import static com.android.sportflare.constants.SFConstants.CHANNELS_URL_PROPERTY;
import static com.android.sportflare.constants.SFConstants.CHANNELS_VERSION_KEY;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_FAVORITES;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_SETTINGS;
import static com.android.sportflare.constants.SFConstants.VIEW_FAVORITES;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.sportflare.R;
import com.android.sportflare.exception.UrlNotFoundException;
import com.android.sportflare.model.Category;
import com.android.sportflare.model.Channel;
import com.android.sportflare.model.ChannelsVersionInfo;
import com.android.sportflare.util.SharedPrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

public class TvFragment extends BrowseSupportFragment {

    /**
     * Requested together only when the download dialog finds read access missing; the result
     * handler downloads if any one of them is granted.
     */
    private final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};

    /**
     * Settings store read for the favorites-view flag and the stored channel list version number.
     */
    private SharedPrefsUtil shPrefsSettings;

    private ProgressBar progressBar;
    /**
     * Overlay built in onViewCreated; its visibility tells the back handler whether a download is
     * on screen.
     */
    private LinearLayout layoutProgressBar;
    private TextView percentage;

    /**
     * Receives the grant map for PERMISSIONS and starts the download or shows a toast.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    /**
     * Returns from the system unknown-sources screen and rechecks the install permission.
     */
    private ActivityResultLauncher<Intent> requestPermissionLauncherUnknownSources;
    /**
     * Returns from the system installer; its callback deletes the installed APK file.
     */
    private ActivityResultLauncher<Intent> requestActivityLauncherInstallPackage;

    /**
     * Registered in onCreate and unregistered in onDetach; it acts only for the download whose id
     * is in downloadId.
     */
    private BroadcastReceiver onDownloadComplete;

    private DownloadManager downloadManager;
    /**
     * Message code the polling task sends to downloadHandler, with the percent in arg1.
     */
    private static final int UPDATE_DOWNLOAD_PROGRESS = 1;
    private Handler downloadHandler;

    /**
     * Null until downloadApp enqueues a request; installApk reads null as meaning the APK was
     * found on disk, not downloaded by this fragment.
     */
    private Long downloadId;

    private ArrayObjectAdapter rowsAdapter;

    /**
     * Loaded lazily by loadRows and replaced by the update task on the UI thread; categories keeps
     * only those used by at least one channel.
     */
    private List<Channel> channels;
    private List<Category> categories;

    /**
     * Single worker that runs the download polling loop; the handler shuts it down at 100 percent
     * and updateProgressDownload makes a new one when needed.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Key selecting which app the download texts refer to; set by verifyAppDownloaded and read by
     * configAppDownloading.
     */
    private String appDownloading;
    private String appName;
    private String newVersion;
    /**
     * Path of the APK to install and later delete; set when an existing file is found or when a
     * download is enqueued.
     */
    private String appDownloadedPath;
    private String titleNotInstalled;
    private String descNotInstalled;
    private Drawable iconNotInstalled;
    private String titleInstall;
    private String descInstall;
    private String urlLayoutDownloading;
    private String titleLayoutDownloading;
    private String descUnknownSources;

    /**
     * Source link of the download request built in downloadApp.
     */
    private Uri uriLink;

    /**
     * Registers the result launchers, download receiver, progress handler and back handling; the
     * Activity Result API requires launchers to be registered before the fragment starts, so they
     * cannot move to a later callback.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the side header panel so only the rows are shown.
        setHeadersState(BrowseSupportFragment.HEADERS_DISABLED);

        shPrefsSettings = new SharedPrefsUtil(requireActivity(),SHARED_PREFS_SETTINGS);

        requestPermissionLauncher =
                registerForActivityResult(new RequestMultiplePermissions(), grantResults -> {
                    // Any single grant is enough: if only READ_EXTERNAL_STORAGE is granted out of
                    // the three, the download still starts.
                    if (grantResults.containsValue(true)) {
                        downloadApp();
                    } else {
                        Toast.makeText(requireActivity(), appName + getString(R.string.alert_not_installed_permissions), Toast.LENGTH_LONG).show();
                    }
                });

        requestPermissionLauncherUnknownSources =
                registerForActivityResult(new StartActivityForResult(), result -> {
                    // If the user still has not allowed installs, nothing happens and the flow
                    // must be started again from a dialog.
                    if((Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) && (requireActivity().getPackageManager().canRequestPackageInstalls())) {
                        alertDialogInstall();
                    }
                });

        requestActivityLauncherInstallPackage =
                registerForActivityResult(new StartActivityForResult(), result -> {
                    // Runs for any installer result, so the file is removed after an install and
                    // after a cancel alike; appDownloadedPath must be set before installApk
                    // launches the installer.
                    File file = new File(this.appDownloadedPath);
                    if(file.exists()){
                        if(file.delete()){
                            Log.i("file deleted", "true");
                        }
                    }
                });

        downloadManager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        onDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the fallback when the extra is absent.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // A failed download also ends with this broadcast, and has no file to install.
                if ((downloadId != null) && (downloadId == id) && (downloadManager.getUriForDownloadedFile(id) != null)) {
                    // Leads to the unknown-sources or install dialog; installApk then takes the
                    // file from downloadManager because downloadId is set.
                    verifyInstallApk();
                }
            }
        };
        ContextCompat.registerReceiver(requireContext(), onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_VISIBLE_TO_INSTANT_APPS);

        // Runs on the main looper because it touches views; each message rewrites the title and
        // url texts for the current app and shows the overlay. It relies on onViewCreated having
        // created layoutProgressBar and percentage.
        downloadHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == UPDATE_DOWNLOAD_PROGRESS) {
                int downloadProgress = msg.arg1;

                TextView title = layoutProgressBar.findViewById(1000);
                title.setText(titleLayoutDownloading);
                TextView url = layoutProgressBar.findViewById(1001);
                url.setText(urlLayoutDownloading);
                layoutProgressBar.setVisibility(View.VISIBLE);

                // An arg1 of 42 shows "[42%]".
                String progress = "[" + downloadProgress + "%]";
                percentage.setText(progress);
                progressBar.setProgress(downloadProgress);

                // Hides the overlay, stops the polling executor and drops queued messages so a
                // late progress message cannot show the overlay again.
                if (downloadProgress == 100) {
                    layoutProgressBar.setVisibility(View.INVISIBLE);
                    executor.shutdown();
                    downloadHandler.removeCallbacksAndMessages(null);
                }
            }
            return true;
        });

        // Always enabled, so it takes every back press: while the overlay is visible back does
        // nothing, otherwise it finishes the activity instead of the default back behavior.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (layoutProgressBar.getVisibility() == View.INVISIBLE) {
                    requireActivity().finish();
                }
            }
        };
        // Bound to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate.
        requireContext().unregisterReceiver(onDownloadComplete);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The favorites view is on when the key exists in settings, whatever its stored value.
        boolean isFavoritesView = shPrefsSettings.exists(VIEW_FAVORITES);
        // Rows come first from local data so the screen is filled while the network update runs.
        loadRows(isFavoritesView);
        setupEventListeners();
        updateSystemAsync();
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Replaces the default Leanback title view with the app's own layout.
        return inflater.inflate(R.layout.titleview, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The overlay goes on the root of the view hierarchy, not the fragment's view, so it draws
        // above the browse rows.
        ViewGroup rootView = (ViewGroup) view.getRootView();

        // Ids 1000 and 1001 are looked up again by the download progress handler
        TextView title = new TextView(requireActivity());
        title.setId(1000);
        title.setTextAppearance(R.style.Download_Text);

        percentage = new TextView(requireActivity());
        percentage.setText(R.string.layout_acestream_downloading_desc);
        percentage.setTextAppearance(R.style.Download_Text);

        // Spacer line between the percentage and the url text.
        TextView blank = new TextView(requireActivity());
        blank.setText("        ");
        blank.setTextAppearance(R.style.Download_Text);

        TextView url = new TextView(requireActivity());
        url.setId(1001);
        url.setTextAppearance(R.style.Download_Text_Small);

        // Horizontal style gives a determinate bar whose progress is the percent sent by the
        // polling task.
        progressBar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(paramsProgressBar);

        layoutProgressBar = new LinearLayout(requireActivity());
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsLayout.setMargins(300, 300, 300, 300);
        layoutProgressBar.setLayoutParams(paramsLayout);
        layoutProgressBar.setOrientation(LinearLayout.VERTICAL);
        layoutProgressBar.setPadding(100, 100,100, 100);
        layoutProgressBar.setBackgroundColor(ContextCompat.getColor(requireActivity(),R.color.dialog_base));
        // Starts hidden; the back handler reads this state.
        layoutProgressBar.setVisibility(View.INVISIBLE);

        layoutProgressBar.addView(title);
        layoutProgressBar.addView(percentage);
        layoutProgressBar.addView(blank);
        layoutProgressBar.addView(url);
        layoutProgressBar.addView(progressBar);

        rootView.addView(layoutProgressBar);
    }

    /**
     * Adds the fragment into the Leanback scale_frame only when no fragment has that tag, so
     * repeated calls do not stack copies; commitNow makes it findable at once, which the update
     * task's lookup of "SETTINGS_FRAGMENT" depends on.
     */
    public void showFragment(String tag, Fragment fragment) {
        Fragment frag = getChildFragmentManager().findFragmentByTag(tag);
        if (frag == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setReorderingAllowed(true);
            ft.add(androidx.leanback.R.id.scale_frame, fragment, tag);
            ft.commitNow();
        }
    }

    /**
     * Does nothing when no fragment has the tag; commitNow removes it before returning.
     */
    public void removeFragment(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitNow();
        }
    }

    /**
     * Rebinds every card of each non-empty row without rebuilding adapters, so changed channel
     * state is redrawn while the rows and their order stay the same.
     */
    public void updateRows() {
        for (int i = 0; i < rowsAdapter.size(); i++) {
            ListRow listRow = (ListRow) rowsAdapter.get(i);
            ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();
            if (listRowAdapter.size() > 0) {
                listRowAdapter.notifyArrayItemRangeChanged(0, listRowAdapter.size());
            }
        }
    }

    /**
     * Builds a new rows adapter on each call, reusing the cached channel and category lists. A
     * category yields a row only if at least one of its channels passes the filter. The header id
     * is the category's index, so with three categories and an empty middle one the rows carry ids
     * 0 and 2.
     */
    public void loadRows(boolean isFavoritesView) {
        // getChannelsJSON must run before getCategoriesFromArray, which reads channels.
        if (channels == null) {
            channels = getChannelsJSON();
        }
        if (categories == null) {
            categories = getCategoriesFromArray();
        }

        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        CardPresenter cardPresenter = new CardPresenter();

        for (int i = 0; i < categories.size(); i++) {
            List<Channel> channelsByCategory = getChannelsByCategory(channels, categories.get(i).getId());

            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

            for (Channel channel: channelsByCategory) {
                if (isFavoritesView) {
                    if (isChannelFavorite(channel.getId())) {
                        listRowAdapter.add(channel);
                    }
                } else {
                    listRowAdapter.add(channel);
                }
            }

            if (listRowAdapter.size() > 0) {
                HeaderItem header = new HeaderItem(i, categories.get(i).getDescription());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
            }
        }
        setAdapter(rowsAdapter);
    }

    public void removeRows() {
        // An empty adapter clears the screen while keeping the list presenter; loadRows restores
        // the rows.
        setAdapter(new ArrayObjectAdapter(new ListRowPresenter()));
    }

    public void showOptionsFragment(Channel channel) {
        // The dialog is shown on the activity's fragment manager, not this fragment's child
        // manager.
        OptionsDialogFragment optionsFragment = new OptionsDialogFragment(requireContext(), channel);
        optionsFragment.show(requireActivity().getSupportFragmentManager());
    }

    private void setupEventListeners() {
        // Handles clicks only; item selection is not handled.
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    /**
     * Reads categories from a string array resource where each entry must be "id|description"; for
     * example "x|Label" gives id x, description Label and icon x. Resource order is kept, and only
     * ids used by some channel survive the filter. Requires channels to be non-null.
     */
    private List<Category> getCategoriesFromArray() {
        List<Category> categories = new ArrayList<>();
        String[] categoriesArray = getResources().getStringArray(R.array.categories);
        for (String s : categoriesArray) {
            String[] parts = s.split("\\|");
            Category category = new Category();
            category.setId(parts[0]);
            category.setDescription(parts[1]);
            category.setIcon(parts[0]);
            categories.add(category);
        }

        // Ids repeat once per channel; contains in the filter below treats repeats the same.
        List<String> categoriesIds = channels.stream()
                .map(c -> c.getCategory().getId())
                .collect(Collectors.toList());

        return categories.stream().filter(c -> categoriesIds.contains(c.getId())).collect(Collectors.toList());
    }

    /**
     * Prefers the list saved to internal storage by the last update and falls back to the bundled
     * asset on any IOException, such as the missing file on first run. Returns null when both
     * reads fail, so callers must handle null.
     */
    private List<Channel> getChannelsJSON() {
        List<Channel> channels;

        try {
            channels = readChannelsJSON();
        } catch (IOException e) {
            try {
                channels = readChannelsBaseJSON();
            } catch (IOException ee) {
                Log.e("TvFragment.getChannelsJSON()", "Error reading JSON data");
                return null;
            }
        }

        return channels;
    }

    /**
     * Completes categories first, so saved channels carry the category objects from the resource
     * list and their first-in-category flags. Needs categories built before it runs.
     */
    private void saveChannelsJSON(List<Channel> channels) throws IOException {
        completeCategories(channels);
        String json = new Gson().toJson(channels);

        FileOutputStream outputStream = requireActivity().openFileOutput("channels.json", Context.MODE_PRIVATE);
        // getBytes uses the platform default charset, the same one readChannelsJSON decodes with.
        outputStream.write(json.getBytes());
        outputStream.close();
    }

    private List<Channel> readChannelsJSON() throws IOException {
        FileInputStream fis = requireActivity().openFileInput("channels.json");
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        // Lines are joined with no separator; the file written by saveChannelsJSON is Gson's
        // single-line output, so joining changes nothing.
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        bufferedReader.close();
        Type listType = new TypeToken<List<Channel>>(){}.getType();

        return new Gson().fromJson(sb.toString(), listType);
    }

    /**
     * Reads the asset shipped with the app as UTF-8; used only when no saved list can be read.
     */
    private List<Channel> readChannelsBaseJSON() throws IOException {
        InputStream inputStream = requireActivity().getAssets().open("channels_base.json");
        int size = inputStream.available();
        byte[] buffer = new byte[size];

        inputStream.read(buffer);
        inputStream.close();

        String json = new String(buffer, StandardCharsets.UTF_8);
        Type listType = new TypeToken<List<Channel>>(){}.getType();

        return new Gson().fromJson(json, listType);
    }

    /**
     * For each channel, finds the category with the same id in the categories list and stores that
     * shared instance on the channel, so all channels of a category point to one object whose icon
     * is set to the id. The first channel met for each category id gets the first-element flag;
     * channels in categories a, a, b flag the first and third.
     */
    private void completeCategories(List<Channel> channels) {
        List<String> categoriesIds = new ArrayList<>();
        for (Channel channel : channels) {
            Category category;
            Optional<Category> categoryOpt = categories.stream().filter(c -> channel.getCategory().getId().equals(c.getId())).findAny();
            if(categoryOpt.isPresent()) {
                category = categoryOpt.get();
            } else {
                category = new Category();
            }
            category.setIcon(channel.getCategory().getId());
            if (!categoriesIds.contains(category.getId())) {
                channel.setFirstElementInCategory(true);
                categoriesIds.add(category.getId());
            }
            channel.setCategory(category);
        }
    }

    /**
     * A null list is replaced by the saved or bundled one; the result is null only if that also
     * fails.
     */
    public List<Channel> getChannelsByCategory(List<Channel> channels, String idCategory) {
        if (channels == null) {
            channels = getChannelsJSON();
        }
        if (channels != null) {
            if (CATEGORY_FAVORITES.equals(idCategory)) {
                return channels.stream().filter(c -> isChannelFavorite(c.getId())).collect(Collectors.toList());
            }
            return channels.stream().filter(c -> idCategory.equals(c.getCategory().getId())).collect(Collectors.toList());
        }
        return null;
    }

    /**
     * A channel is a favorite when its id exists as a key in the favorites store; the stored value
     * is ignored.
     */
    private boolean isChannelFavorite(String idChannel) {
        SharedPrefsUtil shPrefsFavorites = new SharedPrefsUtil(requireActivity(),SHARED_PREFS_FAVORITES);
        return shPrefsFavorites.exists(idChannel);
    }

    /**
     * Uses its own single-thread executor, so the second task starts only after
     * updateAppAndChannels has finished, and future.get() on the UI thread returns without
     * waiting. shutdown lets both queued tasks run, then frees the thread.
     */
    private void updateSystemAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> future = executor.submit(this::updateAppAndChannels);
        // Once the update has ended, its result is read on the UI thread.
        executor.execute(() -> new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // isAdded guards against the fragment having been detached while the network
                // request ran, since requireActivity in verifyAppDownloaded would throw then.
                if(future.get() != null && isAdded()) {
                    this.newVersion = future.get();
                    // Starts the download and install flow for the newer app version.
                    this.verifyAppDownloaded("sportflare");
                }
            } catch (ExecutionException | InterruptedException ee) {
                Log.e("TvFragment.updateSystemAsync()", "App is not been updated");
            }
        }));
        executor.shutdown();
    }

    // Returns the latest app version when a newer app is available, otherwise null
    private String updateAppAndChannels() {
        int channelsVersionInt;
        // The stored version counts from 0 and the server is asked for the next one: a stored "4"
        // fetches channels_v5.json, and an empty value saves "0" and fetches channels_v1.json.
        String channelsVersion = shPrefsSettings.get(CHANNELS_VERSION_KEY);
        if(channelsVersion.isEmpty()) {
            channelsVersionInt = 0;
            shPrefsSettings.save(CHANNELS_VERSION_KEY, "0");
        } else {
            channelsVersionInt = Integer.parseInt(channelsVersion);
        }
        channelsVersionInt++;

        String channelsJSON;
        ChannelsVersionInfo channelsVersionInfo;
        try {
            // A missing next file, from a network error or because none is published, ends the
            // check with null and nothing is updated.
            channelsJSON = getJSONURLByVersion(channelsVersionInt);
        } catch (UrlNotFoundException ee) {
            return null;
        }
        if (!channelsJSON.isEmpty() && isValid(channelsJSON)) {
            channelsVersionInfo = buildChannelsVersionInfo(channelsJSON);
        } else {
            return null;
        }

        // The next-version file says which app and channel versions are the latest.
        String appLatestVersion = channelsVersionInfo.getAppLatestVersion();
        String channelsLatestVersion = channelsVersionInfo.getChannelsLatestVersion();

        List<Channel> channels = Arrays.asList(channelsVersionInfo.getChannels());

        // Parsed as a double, so "1.10" compares as 1.1. With APP_VERSION 1.2 and a latest of
        // "1.3", "1.3" is returned and channels are not updated in this run.
        double appLatestVersionDbl = Double.parseDouble(appLatestVersion);
        if(APP_VERSION < appLatestVersionDbl) {
            return appLatestVersion;
        } else {
            int channelsLatestVersionInt = Integer.parseInt(channelsLatestVersion);
            // When the next version is not the latest, jumps straight to the latest file: stored 4
            // with latest 7 fetches v5, then v7, skipping v6.
            if (channelsVersionInt != channelsLatestVersionInt) {
                try {
                    channelsJSON = getJSONURLByVersion(channelsLatestVersionInt);
                    if (!channelsJSON.isEmpty() && isValid(channelsJSON)) {
                        channelsVersionInfo = buildChannelsVersionInfo(channelsJSON);
                        channels = Arrays.asList(channelsVersionInfo.getChannels());
                    } else {
                        return null;
                    }
                } catch (UrlNotFoundException ee) {
                    return null;
                }
            }

            // The new list and the rows that show it change on the UI thread, while the fragment is
            // added; the Settings view, which shows no rows, gets them when it is left.
            List<Channel> latestChannels = channels;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isAdded()) {
                    return;
                }
                // Channels are swapped before categories are rebuilt, because
                // getCategoriesFromArray filters by the channel list.
                this.channels = latestChannels;
                this.categories = getCategoriesFromArray();

                try {
                    // On a write failure the new list stays in memory, but the stored version is
                    // not raised, so the next start repeats the same fetch.
                    saveChannelsJSON(latestChannels);
                } catch (IOException ee) {
                    return;
                }
                boolean isFavoritesView = shPrefsSettings.exists(VIEW_FAVORITES);
                if (getChildFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT") == null) {
                    loadRows(isFavoritesView);
                }
                // Saved last, only after the file has been written.
                shPrefsSettings.save(CHANNELS_VERSION_KEY, channelsLatestVersion);
            });
        }

        // The channel update path returns null, so no app download starts from it.
        return null;
    }

    /**
     * The base URL comes from a system property when set, else the constant; version 5 requests
     * base + "/channels_v5.json". Any failure, including an HTTP error status that makes
     * getInputStream throw, becomes UrlNotFoundException. Each line gets a trailing newline.
     */
    private String getJSONURLByVersion(int versionNumber) throws UrlNotFoundException {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(System.getProperty(CHANNELS_URL_PROPERTY, CHANNELS_URL) + "/channels_v" + versionNumber + ".json");
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }

            return builder.toString();
        } catch (Exception ee) {
            throw new UrlNotFoundException(101, "url not found");
        } finally {
            // Disconnects and closes in every case; a close error is only logged, so it cannot
            // replace the returned text or the thrown exception.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ee) {
                Log.e("TvFragment.getJSONURLByVersion()", "Error closing BufferedReader");
            }
        }
    }

    /**
     * Checks syntax only: parseString throws JsonSyntaxException for malformed text. Callers rule
     * out empty text first.
     */
    private boolean isValid(String json) {
        try {
            JsonParser.parseString(json);
        } catch (JsonSyntaxException ee) {
            return false;
        }
        return true;
    }

    /**
     * Gson maps fields by name onto ChannelsVersionInfo; fields missing from the JSON stay null.
     */
    private ChannelsVersionInfo buildChannelsVersionInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ChannelsVersionInfo.class);
    }

    /**
     * Fills all texts, the icon, the file name and the link for the app named by appDownloading;
     * any other value leaves the earlier values as they were. For the new app version the file
     * name carries the version, so newVersion "1.3" gives "Sportflare_v1.3.apk". That name serves
     * both the link and the local file, so an earlier download is found again.
     */
    private void configAppDownloading() {
        if("acestream".equals(appDownloading)) {
            appName = getResources().getString(R.string.acestream_filename_tv);
            titleLayoutDownloading = getResources().getString(R.string.layout_acestream_downloading_title);
            urlLayoutDownloading = getResources().getString(R.string.acestream_link_tv) + "/" + getResources().getString(R.string.acestream_filename_tv);
            titleNotInstalled = getResources().getString(R.string.alert_acestream_not_installed_title);
            descNotInstalled = getResources().getString(R.string.alert_acestream_not_installed_desc);
            iconNotInstalled = ContextCompat.getDrawable(requireActivity(), R.drawable.acestream);
            descUnknownSources = getResources().getString(R.string.alert_unkown_sources_acestream_desc);
            titleInstall = getResources().getString(R.string.alert_acestream_install_title);
            descInstall = getResources().getString(R.string.alert_acestream_install_desc);
            uriLink = Uri.parse(getResources().getString(R.string.acestream_link_tv));
        } else if ("sportflare".equals(appDownloading)) {
            appName = "Sportflare_v" + newVersion + ".apk";
            titleLayoutDownloading = getResources().getString(R.string.layout_sportflare_downloading_title);
            urlLayoutDownloading = "";
            titleNotInstalled = getResources().getString(R.string.alert_new_version_available_title);
            descNotInstalled = getResources().getString(R.string.alert_new_version_available_desc);
            iconNotInstalled = ContextCompat.getDrawable(requireActivity(), R.mipmap.ic_launcher);
            descUnknownSources = getResources().getString(R.string.alert_unkown_sources_new_version_desc);
            titleInstall = getResources().getString(R.string.alert_new_version_install_title) + " " + newVersion;
            descInstall = getResources().getString(R.string.alert_new_version_install_desc);
            uriLink = Uri.parse("https://release-host.example/" + appName);
        }
    }

    /**
     * Looks in the app-specific external Downloads folder, where downloadApp saves, for a file
     * named appName. A found file goes to the install step; otherwise the download dialog is
     * shown. requireNonNull throws if the folder or its listing is unavailable.
     */
    private void verifyAppDownloaded(String value) {
        appDownloading = value;
        configAppDownloading();

        File directory = Objects.requireNonNull(requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        File[] files = directory.listFiles();

        boolean isDownloaded = false;
        for (File file : Objects.requireNonNull(files)) {
            if (appName.equals(file.getName())) {
                this.appDownloadedPath = file.getPath();
                this.verifyInstallApk();
                isDownloaded = true;
                break;
            }
        }

        if (!isDownloaded) {
            alertDialogAppNotInstalled();
        }
    }

    /**
     * The download button checks only read access: if granted it downloads at once, otherwise it
     * asks for all of PERMISSIONS and requestPermissionLauncher handles the answer. Cancel has no
     * action.
     */
    private void alertDialogAppNotInstalled() {
        String download = getResources().getString(R.string.download);
        String cancel = getResources().getString(R.string.cancel);

        LeanbackDialogFragment dialog = new LeanbackDialogFragment(titleNotInstalled, descNotInstalled, iconNotInstalled);
        dialog.addButton(download, (dialogInterface, which) -> {
            int check = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if(check == PackageManager.PERMISSION_GRANTED) {
                downloadApp();
            } else {
                requestPermissionLauncher.launch(PERMISSIONS);
            }
        });
        dialog.addButton(cancel, null);
        dialog.show(requireActivity().getSupportFragmentManager());
    }

    /**
     * Open sends the user to the system screen that lets this package install apps; the launcher's
     * result rechecks the permission.
     */
    private void alertDialogUnknownSources() {
        String title = getResources().getString(R.string.alert_unkown_sources_title);
        Drawable icon = ContextCompat.getDrawable(requireActivity(), R.drawable.baseline_settings_24);
        String open = getResources().getString(R.string.open);
        String cancel = getResources().getString(R.string.cancel);

        LeanbackDialogFragment dialog = new LeanbackDialogFragment(title, descUnknownSources, icon);
        dialog.addButton(open, (dialogInterface, which) -> {
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", requireActivity().getPackageName())));
                requestPermissionLauncherUnknownSources.launch(intent);
            }
        });
        dialog.addButton(cancel, null);
        dialog.show(requireActivity().getSupportFragmentManager());
    }

    /**
     * Install hands the file to installApk; cancel leaves the file in place for a later run.
     */
    private void alertDialogInstall() {
        Drawable icon = ContextCompat.getDrawable(requireActivity(), R.drawable.baseline_install_desktop_24);
        String install = getResources().getString(R.string.install);
        String cancel = getResources().getString(R.string.cancel);

        LeanbackDialogFragment dialog = new LeanbackDialogFragment(titleInstall, descInstall, icon);
        dialog.addButton(install, (dialogInterface, which) -> installApk());
        dialog.addButton(cancel, null);
        dialog.show(requireActivity().getSupportFragmentManager());
    }

    /**
     * Saves under appName in the app-specific external Downloads folder, so verifyAppDownloaded
     * finds the file on later runs. Keeps downloadId for the receiver, the polling task and
     * installApk, then starts polling.
     */
    private void downloadApp() {
        DownloadManager.Request request = new DownloadManager.Request(uriLink);
        Uri uriFile = Uri.fromFile(new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), appName));
        this.appDownloadedPath = uriFile.getPath();
        request.setDestinationUri(uriFile);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadId = downloadManager.enqueue(request);

        this.updateProgressDownload();
    }

    /**
     * From Android O on, the user must allow this app as an install source, so that is asked first
     * when missing. Below O neither dialog is shown.
     */
    private void verifyInstallApk() {
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
            if(!requireActivity().getPackageManager().canRequestPackageInstalls()){
                alertDialogUnknownSources();
            } else {
                alertDialogInstall();
            }
        }
    }

    /**
     * Chooses the content URI. A file found on disk goes through FileProvider with authority
     * packageName + ".provider", which must match the provider declared for the app; a download
     * uses DownloadManager's URI. The read grant lets the installer open the file, and launching
     * through the launcher leads to the file being deleted afterwards.
     */
    @SuppressLint("IntentReset")
    private void installApk() {
        Uri fileUri;
        if (downloadId == null) {
            File file = new File(this.appDownloadedPath);
            fileUri = FileProvider.getUriForFile(requireActivity(),requireActivity().getPackageName() + ".provider", file);
        } else {
            fileUri = downloadManager.getUriForDownloadedFile(downloadId);
        }

        if ((fileUri != null) && (fileUri.getPath() != null)) {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            requestActivityLauncherInstallPackage.launch(intent);
        }
    }

    // Polls the download manager and posts the progress to the UI handler until the download ends
    private void updateProgressDownload() {
        // The handler shuts the executor down after each finished download, so a second download
        // needs a new one.
        if(executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newFixedThreadPool(1);
        }

        executor.execute(() -> {
            boolean isDownloadFinished = false;
            int progress = 0;
            while (!isDownloadFinished) {
                // One query per loop pass; try-with-resources closes each cursor.
                try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                    if (cursor.moveToFirst()) {
                        @SuppressLint("Range") int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (downloadStatus) {
                            case DownloadManager.STATUS_RUNNING:
                                @SuppressLint("Range") long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                // The total stays non-positive until it is known, and progress
                                // then keeps its earlier value.
                                if (totalBytes > 0) {
                                    @SuppressLint("Range") long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                                    // Long multiplication: 3,000,000 of 12,000,000 bytes gives
                                    // 300,000,000 / 12,000,000 = 25.
                                    progress = (int) ((downloadedBytes * 100) / totalBytes);
                                }
                                break;

                            case DownloadManager.STATUS_SUCCESSFUL:
                                progress = 100;
                                isDownloadFinished = true;
                                break;

                            // Paused or pending downloads resend the last progress value.
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_PENDING:
                                break;

                            case DownloadManager.STATUS_FAILED:
                                // Ends the progress overlay as a finished download does.
                                progress = 100;
                                isDownloadFinished = true;
                                break;
                        }

                        // A message goes out on every pass with a row, so the overlay appears even
                        // while the download is pending at 0.
                        Message message = Message.obtain();
                        message.what = UPDATE_DOWNLOAD_PROGRESS;
                        message.arg1 = progress;
                        downloadHandler.sendMessage(message);
                    } else {
                        // No row means the download is gone; the loop ends without sending a final
                        // message.
                        isDownloadFinished = true;
                    }
                }
            }
        });

    }

    /**
     * Inner class so it can call startActivity and verifyAppDownloaded of the enclosing fragment.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Channel) {
                // The channel code is appended to the link scheme; NEW_TASK starts the other app
                // in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("acestream://" + ((Channel) item).getCode()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ee) {
                    // No app handles the link scheme, so the install flow for that app is offered.
                    verifyAppDownloaded("acestream");
                }
            }
        }
    }

}
