/*
 * Robolectric tests of MainActivity's phone UI: the channel list built from the bundled
 * channels_base.json asset, the category filter sheet, the favorites tab, tapping and
 * long-pressing a channel, and the feed update served by Feed. Static helpers, which AppStart and
 * TvTest reuse too, launch an activity and wait for the background update thread it starts. They
 * then run the main looper so that what the thread posted is applied before any check. Rows are
 * read by laying the RecyclerView out at a fixed 1080 by 5000 px so each row gets a view holder. A
 * row counts as a category header when its title has a height above zero.
 */
package com.android.sportflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sportflare.model.Channel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * setup() runs the activity through create, start and resume, so the update thread has been
     * started before afterUpdate looks for it.
     */
    static MainActivity launch() {
        return afterUpdate(() -> Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Runs the launch, waits for the feed update thread that it starts, then runs what that thread posted. */
    public static <T> T afterUpdate(Supplier<T> launch) {
        // Snapshot of the live threads, so only the threads the launch started are joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        T launched = launch.get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // pool- is the prefix that the default thread factory of Executors gives its threads,
            // so this picks out executor workers that the launch created.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                try {
                    // join returns after 10 s at most, even if the thread is still running, and
                    // the checks that follow then see whatever state was reached.
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // The worker posts its results to the main looper, so they only take effect once that
        // queue runs.
        idle();
        return launched;
    }

    static void idle() {
        // Robolectric's main looper is paused, so queued tasks run only when idle() is called; it
        // runs each task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // EXACTLY specs fix the list at 1080 by 5000 px. The height is large enough that each of
        // the few rows gets laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    static View row(MainActivity activity, int position) {
        RecyclerView list = laidOut(activity.findViewById(R.id.main_listView));
        // The holder is null for a position that was not laid out, for instance one past the
        // adapter's end, and this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> descriptions(MainActivity activity) {
        List<String> descriptions = new ArrayList<>();
        RecyclerView list = laidOut(activity.findViewById(R.id.main_listView));
        // Each row(...) call lays the list out again before it looks up the holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            descriptions.add(text(row(activity, i), R.id.description));
        }
        return descriptions;
    }

    @Test
    public void launchShowsEveryBaseChannelWithAHeaderAboveEachCategory() throws Exception {
        MainActivity activity = launch();
        // The asset the list is built from when no feed update has been saved.
        Channel[] base = new Gson().fromJson(new InputStreamReader(activity.getAssets().open("channels_base.json")), Channel[].class);

        assertEquals(base.length, descriptions(activity).size());
        String previousCategory = null;
        for (int i = 0; i < base.length; i++) {
            View row = row(activity, i);
            assertEquals(base[i].getDescription(), text(row, R.id.description));
            assertEquals(base[i].getCode(), text(row, R.id.code));
            // A header is expected wherever the category id differs from the previous row's. The
            // first row always gets one, since previousCategory starts as null.
            boolean first = !base[i].getCategory().getId().equals(previousCategory);
            // A title with a height of 0 counts as no header.
            assertEquals("header at " + i, first, row.findViewById(R.id.category_title).getHeight() > 0);
            previousCategory = base[i].getCategory().getId();
        }
        assertEquals("Football", text(row(activity, 0), R.id.category_title));
    }

    /** Opens the filter sheet, taps the rows of the given categories, and closes the sheet. */
    static List<String> toggleCategories(MainActivity activity, String... toggled) {
        // Clicking the toolbar's filter item opens the sheet. idle lets its fragment transaction
        // commit, so the lookup by tag then finds it.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        return toggleInOpenSheet(activity, toggled);
    }

    static List<String> toggleInOpenSheet(MainActivity activity, String... toggled) {
        // The sheet is a DialogFragment in the activity's fragment manager, found by this tag.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("category_filter_dialog_fragment");
        RecyclerView rows = laidOut(sheet.requireView().findViewById(R.id.category_listView));
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            offered.add(text(row, R.id.description_category));
            // Only rows whose text is in toggled are clicked. A click on the row itself has to
            // flip the switch, which the assertion checks.
            if (Arrays.asList(toggled).contains(text(row, R.id.description_category))) {
                boolean wasChecked = ((SwitchCompat) row.findViewById(R.id.switch_category)).isChecked();
                row.performClick();
                assertEquals(!wasChecked, ((SwitchCompat) row.findViewById(R.id.switch_category)).isChecked());
            }
        }
        // Closing the sheet is what rebuilds the list from the switched-on categories; idle runs
        // that rebuild.
        sheet.requireView().findViewById(R.id.icon_close).performClick();
        idle();
        return offered;
    }

    @Test
    public void filterSheetOffersUsedCategoriesAndRebuildsTheListFromTheActiveOnes() {
        // Keeps the controller so the same activity can be recreated later.
        ActivityController<MainActivity> controller = afterUpdate(() -> Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity activity = controller.get();

        // The sheet offers only the three categories that the five base channels use. Switching on
        // Football and Others narrows the list to their four channels.
        assertEquals(Arrays.asList("Football", "Motor", "Others"), toggleCategories(activity, "Football", "Others"));
        assertEquals(Arrays.asList("Football 1", "Football 2", "Others 1", "Others 2"), descriptions(activity));

        toggleCategories(activity, "Football", "Others");
        // Switching both off again leaves no category switched on, and the list shows all five
        // channels again.
        assertEquals(5, descriptions(activity).size());

        // A sheet left open comes back when the activity is recreated, after a rotation for instance.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        // recreate destroys and rebuilds the activity, and afterUpdate waits for the update thread
        // that the new instance starts.
        MainActivity rotated = afterUpdate(() -> controller.recreate().get());
        // The restored sheet still works: switching on Motor alone leaves Motor 1.
        assertEquals(Arrays.asList("Football", "Motor", "Others"), toggleInOpenSheet(rotated, "Motor"));
        assertEquals(Arrays.asList("Motor 1"), descriptions(rotated));
    }

    @Test
    public void favoritesTabShowsStarredChannelsAndIsRestoredAtTheNextLaunch() {
        MainActivity activity = launch();
        // Stars positions 0 and 2 of the base order, which the favorites check below shows to be
        // Football 1 and Motor 1.
        row(activity, 0).findViewById(R.id.star).performClick();
        row(activity, 2).findViewById(R.id.star).performClick();

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.findViewById(R.id.action_favorites).performClick();
        idle();
        assertEquals(Arrays.asList("Football 1", "Motor 1"), descriptions(activity));
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // The filter item is hidden while the favorites tab is shown.
        assertFalse(toolbar.getMenu().findItem(R.id.action_filter).isVisible());

        // Unstarring in the favorites tab drops the row at once, so Motor 1 moves to position 0.
        row(activity, 0).findViewById(R.id.star).performClick();
        assertEquals(Arrays.asList("Motor 1"), descriptions(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_no_favorites).getVisibility());
        row(activity, 0).findViewById(R.id.star).performClick();
        assertEquals(0, descriptions(activity).size());
        // The empty-state layout shows only once no favorite is left; while favorites exist it is
        // INVISIBLE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_favorites).getVisibility());

        // A second launch in the same test reads the same stored preferences, so the favorites tab
        // is still selected.
        MainActivity next = launch();
        assertEquals(R.id.action_favorites, ((BottomNavigationView) next.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertEquals(View.VISIBLE, next.findViewById(R.id.layout_no_favorites).getVisibility());

        navigation = next.findViewById(R.id.bottom_navigation);
        navigation.findViewById(R.id.action_tv).performClick();
        idle();
        // Back on the TV tab, all five channels return and so does the filter item.
        assertEquals(5, descriptions(next).size());
        assertTrue(((Toolbar) next.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_filter).isVisible());
    }

    @Test
    public void tappingAChannelOpensAceStreamOrOffersToDownloadIt() {
        MainActivity activity = launch();
        String code = text(row(activity, 0), R.id.code);

        // With activity checking off, Robolectric records any started intent, so the tap yields an
        // acestream: URI built from the row's code.
        row(activity, 0).performClick();
        assertEquals("acestream://" + code, shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that no activity resolves throws, as on a
        // device without Ace Stream, and the app shows a dialog instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        row(activity, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button queues a download of the Ace Stream APK.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request: the acestream_link URI, saved to a path ending in
        // acestream_filename.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse(activity.getString(R.string.acestream_link)), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(activity.getString(R.string.acestream_filename)));
    }

    @Test
    public void longPressCopiesTheChannelCode() {
        MainActivity activity = launch();
        String code = text(row(activity, 3), R.id.code);

        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(row(activity, 3).performLongClick());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Channel code for Ace Stream copied!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A one-channel list in feed format, whose category carries only an id.
     */
    public static final String FEED_CHANNELS = "[{\"id\": \"9\", \"description\": \"Basketball 1\", \"code\": \"2b01\", "
            + "\"icon\": \"default_channel\", \"category\": {\"id\": \"basketball\"}}]";

    @Test
    public void launchShowsAndSavesTheNewerChannelsThatTheFeedNames() throws Exception {
        // channels_v1.json announces channels version 2 with an empty list, so the Basketball
        // channel can only come from channels_v2.json. hold keeps both answers back until release.
        try (Feed feed = new Feed(Map.of("channels_v1.json", Feed.document("1.0", "2", "[]"),
                "channels_v2.json", Feed.document("1.0", "2", FEED_CHANNELS))).hold()) {
            // release is called inside the supplier, after the check made before the feed answers,
            // so afterUpdate then waits for the worker that reads both answers.
            MainActivity activity = afterUpdate(() -> {
                MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
                // The launch doesn't wait for the feed: the list shows while the feed is read.
                assertEquals(5, descriptions(started).size());
                feed.release();
                return started;
            });

            assertEquals(Arrays.asList("Basketball 1"), descriptions(activity));
            // The header reads Basketball, although the feed gives only the category id
            // basketball.
            assertEquals("Basketball", text(row(activity, 0), R.id.category_title));
            // With no names passed, toggleCategories just opens and closes the sheet and returns
            // the categories it offers.
            assertEquals(Arrays.asList("Basketball"), toggleCategories(activity));
            // The update is kept in channels.json in the files dir, and its version in the
            // settings preferences under channelsVersion.
            Channel[] saved = new Gson().fromJson(new FileReader(new java.io.File(activity.getFilesDir(), "channels.json")), Channel[].class);
            assertEquals("2b01", saved[0].getCode());
            assertEquals("2", activity.getSharedPreferences("SharedPrefsSettings", Context.MODE_PRIVATE).getString("channelsVersion", null));
        }
    }

    @Test
    public void aFeedThatIsNotJsonLeavesTheListAsItWas() throws Exception {
        // An HTML answer that is not JSON: the base list stays and no channels.json is written.
        try (Feed feed = new Feed(Map.of("channels_v1.json", "<html>not json</html>"))) {
            MainActivity activity = launch();

            assertEquals(5, descriptions(activity).size());
            assertFalse(new java.io.File(activity.getFilesDir(), "channels.json").exists());
        }
    }

    @Test
    public void aNewerAppVersionInTheFeedOffersItsDownload() throws Exception {
        // appLatestVersion 2.0 is above the app version, which TvTest's settings view shows as
        // 1.0, so the launch offers the new version.
        try (Feed feed = new Feed(Map.of("channels_v1.json", Feed.document("2.0", "1", "[]")))) {
            MainActivity activity = launch();

            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.alert_new_version_available_title), shadowOf(dialog).getTitle());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();

            DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = shadowOf(downloads).getRequest(0);
            // The APK's URL and file name come from the feed's version: 2.0 gives
            // Sportflare_v2.0.apk.
            assertTrue(shadowOf(request).getUri().toString().endsWith("/Sportflare_v2.0.apk"));
            assertTrue(shadowOf(request).getDestination().getPath().endsWith("Sportflare_v2.0.apk"));
        }
    }
}
