/*
 * Shows a list of channels grouped by category, either all channels in the active categories or
 * only the favorites. On a TV it hands off to TvActivity instead. On start, categories come from a
 * string-array resource and channels from a saved channels.json file, or from a bundled asset if
 * that file can't be read. A background task then fetches a newer versioned channel file and
 * applies it on the UI thread, or returns a newer app version that triggers a download dialog.
 * Settings, favorites and active categories live in three separate SharedPrefsUtil stores.
 */
package com.android.sportflare;

import static com.android.sportflare.constants.SFConstants.APP_VERSION;
import static com.android.sportflare.constants.SFConstants.CATEGORY_FAVORITES;
import static com.android.sportflare.constants.SFConstants.CHANNELS_URL;
import static com.android.sportflare.constants.SFConstants.CHANNELS_URL_PROPERTY;
import static com.android.sportflare.constants.SFConstants.CHANNELS_VERSION_KEY;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_CATEGORIES;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_FAVORITES;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_SETTINGS;
import static com.android.sportflare.constants.SFConstants.VIEW_FAVORITES;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sportflare.adapter.ChannelAdapter;
import com.android.sportflare.exception.UrlNotFoundException;
import com.android.sportflare.fragment.CategoryBottomSheetDialog;
import com.android.sportflare.model.Category;
import com.android.sportflare.model.Channel;
import com.android.sportflare.model.ChannelsVersionInfo;
import com.android.sportflare.util.SharedPrefsUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MainActivity extends AppCompatActivity {

    /**
     * Settings store holding the favorites-view flag and the last applied channel version;
     * onCreate, the menu callbacks and the update task all read it.
     */
    private SharedPrefsUtil shPrefsSettings;
    /**
     * Only categories that at least one channel uses, after filterCategoriesByPresenceInChannels
     * has run; the update task replaces this list on the UI thread.
     */
    private List<Category> categories;
    /**
     * Current channel list; it is null when neither the saved file nor the bundled asset could be
     * read.
     */
    private List<Channel> channels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // finish() does not stop this method, so setup carries on until the isFinishing() check
        // after super.onCreate.
        if(checkIsTelevision()) {
            Intent intent = new Intent(this, TvActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Installed before super.onCreate, which is the order the splash screen library requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // Stops a TV device from inflating the phone layout once TvActivity has been launched.
        if(isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_main);
        View main = findViewById(R.id.main);
        // Pads the root view by the system bar insets, so content isn't drawn under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        shPrefsSettings = new SharedPrefsUtil(this, SHARED_PREFS_SETTINGS);
        // Categories must be loaded before channels, because readChannelsBaseJSON calls
        // completeCategories, which looks channels up in this.categories.
        categories = getCategoriesFromArray();
        channels = getChannelsJSON();
        filterCategoriesByPresenceInChannels(categories);

        // The saved view mode decides which list is shown first, so the screen reopens in the mode
        // the user last picked.
        if(shPrefsSettings.exists(VIEW_FAVORITES)) {
            List<Channel> channelsFavorites = getChannelsByCategoryFavorites(channels);
            updateChannelListView(channelsFavorites);
        } else {
            updateChannelListByCategoriesActives(channels, categories);
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(this::onItemSelectedListener);
        if(shPrefsSettings.exists(VIEW_FAVORITES)) {
            bottomNavigationView.setSelectedItemId(R.id.action_favorites);
        } else {
            bottomNavigationView.setSelectedItemId(R.id.action_tv);
        }

        // Runs last, so the update task works on lists that are already built and shown.
        updateSystemAsync();
    }

    private boolean checkIsTelevision() {
        final int uiMode = getResources().getConfiguration().uiMode;
        // Masks uiMode down to its type bits, because the same field also carries night-mode bits.
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public List<Category> getCategories() {
        return categories;
    }

    private void showCategoriesFilter() {
        // The dialog gets the live lists, not copies.
        CategoryBottomSheetDialog bottomSheet = new CategoryBottomSheetDialog(this, channels, categories);
        bottomSheet.show(getSupportFragmentManager(), "category_filter_dialog_fragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // In the favorites view the first menu item is hidden; invalidateOptionsMenu in
        // onItemSelectedListener makes this run again after each view switch.
        if(shPrefsSettings.exists(VIEW_FAVORITES)){
            menu.getItem(0).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_filter) {
            // The category filter only acts on the all-channels view; in the favorites view the
            // tap does nothing here.
            if(!shPrefsSettings.exists(VIEW_FAVORITES)){
                showCategoriesFilter();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //Método para atualizar o conteúdo da lista de acordo com o botão clicado.
    public boolean onItemSelectedListener(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_favorites) {
            // Saving the flag lets onCreate and the menu callbacks tell which view is active.
            shPrefsSettings.save(VIEW_FAVORITES);
            List<Channel> channelsFavorites = getChannelsByCategoryFavorites(channels);
            updateChannelListView(channelsFavorites);
            // Re-runs onCreateOptionsMenu so the filter item is hidden or shown to match the new
            // view.
            invalidateOptionsMenu();
        } else if (itemId == R.id.action_tv) {
            shPrefsSettings.remove(VIEW_FAVORITES);
            updateChannelListByCategoriesActives(channels, categories);
            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * Each entry is split on "|": the first part becomes both the id and the icon, the second the
     * description. For example "a|B" gives id "a", icon "a", description "B". An entry with no "|"
     * throws ArrayIndexOutOfBoundsException.
     */
    private List<Category> getCategoriesFromArray() {
        List<Category> categories = new ArrayList<>();
        String[] categoriesArray = getResources().getStringArray(R.array.categories);

        Category category;
        for (String s : categoriesArray) {
            String[] parts = s.split("\\|");

            category = new Category();
            category.setId(parts[0]);
            category.setDescription(parts[1]);
            category.setIcon(parts[0]);
            categories.add(category);
        }
        return categories;
    }

    /**
     * Writes the result to this.categories rather than to the parameter, dropping any category
     * that no channel refers to.
     */
    private void filterCategoriesByPresenceInChannels(List<Category> categories) {
        List<String> categoriesIds = channels.stream()
                .map(c -> c.getCategory().getId())
                .collect(Collectors.toList());
        this.categories = categories.stream()
                .filter(c -> categoriesIds.contains(c.getId()))
                .collect(Collectors.toList());
    }

    /**
     * Prefers the saved channels.json; if reading it throws, for example because the file doesn't
     * exist yet, it falls back to the bundled asset, and returns null if that fails too.
     */
    private List<Channel> getChannelsJSON() {
        List<Channel> channels;
        try {
            channels = readChannelsJSON();
        } catch (IOException e) {
            try {
                channels = readChannelsBaseJSON();
            } catch (IOException ex) {
                Log.e("MainActivity.getChannelsJSON()", "Error reading JSON data");
                return null;
            }
        }
        return channels;
    }

    /**
     * Links categories and first-element flags before writing, so the saved file already holds the
     * linked data.
     */
    private void saveChannelsJSON(List<Channel> channels) throws IOException {
        completeCategories(channels);
        String json = new Gson().toJson(channels);
        FileOutputStream outputStream = openFileOutput("channels.json", Context.MODE_PRIVATE);
        // getBytes() uses the platform default charset, while the asset reader decodes UTF-8.
        outputStream.write(json.getBytes());
        outputStream.close();
    }

    private List<Channel> readChannelsJSON() throws IOException {
        FileInputStream fis = openFileInput("channels.json");
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        // Lines are joined without separators; the JSON is still valid because line breaks between
        // tokens are only whitespace.
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        bufferedReader.close();
        Type listType = new TypeToken<List<Channel>>() {}.getType();
        return new Gson().fromJson(sb.toString(), listType);
    }

    private List<Channel> readChannelsBaseJSON() throws IOException {
        InputStream is = getAssets().open("channels_base.json");
        // available() sets the buffer size, so one read() call is expected to take in the whole
        // asset.
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String json = new String(buffer, StandardCharsets.UTF_8);
        Type listType = new TypeToken<List<Channel>>() {}.getType();
        List<Channel> channels = new Gson().fromJson(json, listType);
        completeCategories(channels);
        return channels;
    }

    /**
     * Replaces each channel's category with the matching object from this.categories, or with a
     * new empty Category if none matches. It then sets the icon from the channel's own category id
     * and flags the first channel seen for each category id. It only ever sets the flag to true
     * and never clears it.
     */
    private void completeCategories(List<Channel> channels) {
        List<String> categoriesIds = new ArrayList<>();

        for(Channel channel : channels) {
            Optional<Category> categoryOpt= categories.stream()
                    .filter(c -> channel.getCategory().getId().equals(c.getId()))
                    .findAny();
            Category category = new Category();

            if(categoryOpt.isPresent()) {
                category = categoryOpt.get();
            }

            // The icon comes from the channel's category id before that category is replaced, so
            // shared Category objects get their icon overwritten.
            category.setIcon(channel.getCategory().getId());

            if(!categoriesIds.contains(category.getId())) {
                channel.setFirstElementInCategory(true);
                categoriesIds.add(category.getId());
            }

            channel.setCategory(category);
        }
    }

    /**
     * The first-element flags are worked out over the full list before filtering. groupingBy keeps
     * encounter order, so the first channel of each group stays the flagged one.
     */
    public void updateChannelListByCategoriesActives(List<Channel> channels, List<Category> categories) {
        List<Category> categoriesActives = getCategoriesActives(categories);

        updateFirstElementInCategory(channels);

        List<Channel> activeChannels = getChannelsByCategoriesActives(channels, categoriesActives);
        updateChannelListView(activeChannels);
    }

    public void updateChannelListView(List<Channel> channels) {
        RecyclerView listView = findViewById(R.id.main_listView);
        ChannelAdapter channelAdapter = new ChannelAdapter(this, channels);
        listView.setAdapter(channelAdapter);

        LinearLayout layoutNoFavorites = findViewById(R.id.layout_no_favorites);
        layoutNoFavorites.setVisibility(View.INVISIBLE);
        if(channels.isEmpty()) {
            layoutNoFavorites.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike completeCategories, this also resets the flag to false. For categories [c1, c2, c1]
     * the flags become true, true, false.
     */
    private void updateFirstElementInCategory(List<Channel> channels) {
        List<String> categories = new ArrayList<>();

        for(Channel channel : channels) {
            if(!categories.contains(channel.getCategory().getId())) {
                channel.setFirstElementInCategory(true);
                categories.add(channel.getCategory().getId());
            } else {
                channel.setFirstElementInCategory(false);
            }
        }
    }

    private boolean isChannelFavorite(String idChannel) {
        // A new store is opened for each call, so getChannelsByCategoryFavorites opens one per
        // channel.
        SharedPrefsUtil shPrefsFavorites = new SharedPrefsUtil(this, SHARED_PREFS_FAVORITES);
        return shPrefsFavorites.exists(idChannel);
    }

    private List<Channel> getChannelsByCategoriesActives(List<Channel> channels, List<Category> categoriesActives) {
        // If no categories are active, the filter is skipped and every channel is shown.
        if (categoriesActives.isEmpty()) {
            return channels;
        }

        Map<String, List<Channel>> map = channels.stream()
                .collect(Collectors.groupingBy(c -> c.getCategory().getId()));
        // The output follows the order of the active categories, not the channel order. For
        // channels A(c1), B(c2), C(c1) and active [c2, c1], the result is [B, A, C]. The favorites
        // category is left out because it has no channels of its own in the map.
        List<List<Channel>> listOfChannelLists  = categoriesActives.stream()
                .filter(c -> !CATEGORY_FAVORITES.equals(c.getId()))
                .map(c -> map.get(c.getId()))
                .collect(Collectors.toList());

        List<Channel> channelsFinal = new ArrayList<>();

        for (List<Channel> channelList : listOfChannelLists) {
            // Each pass builds a new list holding the channels so far plus the next category's
            // channels.
            channelsFinal = Stream.concat(channelsFinal.stream(), channelList.stream())
                    .collect(Collectors.toList());
        }
        return channelsFinal;
    }

    private List<Category> getCategoriesActives(List<Category> categories) {
        SharedPrefsUtil shPrefsCategories = new SharedPrefsUtil(this, SHARED_PREFS_CATEGORIES);
        Map<String, ?> categoryMap = shPrefsCategories.getAll();

        // A null list falls back to re-reading the resource array. A category counts as active
        // when its id is a key in the categories store, whatever the stored value is.
        return (categories == null ? getCategoriesFromArray() : categories).stream()
                .filter(c -> categoryMap.containsKey(c.getId()))
                .collect(Collectors.toList());
    }

    private List<Channel> getChannelsByCategoryFavorites(List<Channel> channels) {
        return channels.stream()
                .filter(c -> isChannelFavorite(c.getId()))
                .collect(Collectors.toList());
    }

    private void updateSystemAsync() {
        // A single-thread executor runs tasks in the order they were submitted, so the second task
        // starts only after updateAppAndChannels has finished.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> future = executor.submit(this::updateAppAndChannels);

        // Once the update has ended, its result is read on the UI thread.
        executor.execute(() -> runOnUiThread(() -> {
            try {
                // The future is already done here, so get() returns at once; a non-null result is
                // a newer app version. isDestroyed() stops a dialog from being shown on an
                // activity that has gone away.
                if(future.get() != null && !isDestroyed()) {
                    dialogDownloadNewVersionApp(future.get());
                }
            } catch (ExecutionException | InterruptedException | URISyntaxException e) {
                Log.e("MainActivity.updateSystemAsync()", "App is not been updated");
            }
        }));
        // shutdown() still lets both queued tasks run; it only refuses new ones.
        executor.shutdown();
    }

    /**
     * Returns a newer app version string when one exists, and otherwise returns null, possibly
     * after posting a channel update to the UI thread. A failed fetch or invalid JSON also gives
     * null.
     */
    private String updateAppAndChannels() {
        String channelsVersionAsString = shPrefsSettings.get(CHANNELS_VERSION_KEY);
        int channelsVersion = 0;
        // Seeds the stored version with "0" the first time, so the first request is for version 1.
        if(channelsVersionAsString.isEmpty()) {
            shPrefsSettings.save(CHANNELS_VERSION_KEY, "0");
        } else {
            channelsVersion = Integer.parseInt(channelsVersionAsString);
        }

        // Asks for the next version file. A stored "3" leads to a request for channels_v4.json.
        channelsVersion++;

        String channelsJSON;
        try {
            channelsJSON = getJSONURLByVersion(channelsVersion);
        } catch (UrlNotFoundException e) {
            return null;
        }

        if(!channelsJSON.isEmpty() && isValid(channelsJSON)) {
            ChannelsVersionInfo channelsVersionInfo = buildChannelsVersionInfo(channelsJSON);
            String appLatestVersion = channelsVersionInfo.getAppLatestVersion();
            String channelsLatestVersion = channelsVersionInfo.getChannelsLatestVersion();
            List<Channel> channels = Arrays.asList(channelsVersionInfo.getChannels());
            double appLatestVersionDbl = Double.parseDouble(appLatestVersion);
            // When a newer app exists, its version is returned and the channels are left
            // unchanged, so the dialog shows instead of a list refresh.
            if(APP_VERSION < appLatestVersionDbl) {
                return appLatestVersion;
            } else {
                int channelsLatestVersionInt = Integer.parseInt(channelsLatestVersion);
                // The fetched file may name a later version than the one requested. For example,
                // v4 may report 6, and then channels_v6.json is fetched and used instead.
                if(channelsVersion != channelsLatestVersionInt){
                    try {
                        channelsJSON = getJSONURLByVersion(channelsLatestVersionInt);
                        if (channelsJSON.isEmpty() || !isValid(channelsJSON)) {
                            return null;
                        }
                        ChannelsVersionInfo latestChannelsVersionInfo = buildChannelsVersionInfo(channelsJSON);
                        channels = Arrays.asList(latestChannelsVersionInfo.getChannels());
                    } catch (UrlNotFoundException e) {
                        return null;
                    }
                }
                // The new list and the views that show it change on the UI thread.
                List<Channel> latestChannels = channels;
                // The lists and views are changed on the UI thread, since this method runs on the
                // executor thread.
                runOnUiThread(() -> {
                    this.channels = latestChannels;
                    categories = getCategoriesFromArray();
                    filterCategoriesByPresenceInChannels(categories);

                    try {
                        // On a write failure it returns early, so the version below isn't saved
                        // and the next launch tries the update again.
                        saveChannelsJSON(latestChannels);
                    } catch (IOException e) {
                        return;
                    }

                    // In the favorites view the list isn't refreshed; the new channels appear when
                    // the user switches back to the all-channels view.
                    if(!shPrefsSettings.exists(VIEW_FAVORITES)) {
                        updateChannelListByCategoriesActives(latestChannels, categories);
                    }

                    shPrefsSettings.save(CHANNELS_VERSION_KEY, channelsLatestVersion);
                });
            }
        }
        return null;
    }

    private String getJSONURLByVersion(int versionNumber) throws UrlNotFoundException {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            // A system property can override the base URL. The file name is built from the
            // version, for example "/channels_v5.json".
            URL url = new URL(System.getProperty(CHANNELS_URL_PROPERTY, CHANNELS_URL) + "/channels_v" + versionNumber + ".json");
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // HttpURLConnection throws here on an HTTP error status. That exception is caught
            // below along with every other failure and reported as UrlNotFoundException.
            InputStream stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is given back its newline, so the returned text is never empty when
                // the body had at least one line.
                builder.append(line).append("\n");
            }

            return builder.toString();

        } catch (Exception e) {
            throw new UrlNotFoundException(101, "url not found");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.e("MainActivity.getJSONURLByVersion()", "Error closing BufferedReader");
            }
        }
    }

    /**
     * Gson's lenient parser is used only as a syntax check here; the parsed tree is thrown away.
     */
    private boolean isValid(String json) {
        try {
            JsonParser.parseString(json);
            return true;
        } catch (JsonSyntaxException e) {
            return false;
        }
    }

    private ChannelsVersionInfo buildChannelsVersionInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ChannelsVersionInfo.class);
    }

    private void dialogDownloadNewVersionApp(String version) throws URISyntaxException {
        View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_new_version_available, null);
        // The download address and the saved file name both embed the version string returned by
        // updateAppAndChannels.
        Uri uri = Uri.parse(String.format("https://app-downloads.example/Sportflare_v%s.apk", version));

        AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(getResources().getString(R.string.alert_new_version_available_title))
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.download), (dialogInterface, which) -> {
                    // The download request is built only when the user confirms. It saves to the
                    // public Downloads folder and shows a notification when it is done.
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, String.format("Sportflare_v%s.apk", version));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.dismiss())
                .create();

        dialog.show();
    }
}
