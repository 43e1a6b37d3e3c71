/*
 * Robolectric tests of the TV UI under a landscape television configuration. They cover
 * TvFragment's rows, the title's Channels, Favorites and Settings buttons, the options dialog
 * opened by a long press, the Ace Stream download and install flow, the feed update and a refused
 * storage permission. Helpers read rows from the fragment's adapter as a header followed by
 * channel descriptions, find cards by walking the decor view, move focus as a D-pad would, and
 * answer LeanbackDialogFragment dialogs by button text. The download tests set the state of
 * Robolectric's DownloadManager shadow by hand. They then step the main looper one task at a time
 * while the app's download poller posts its updates there.
 */
package com.android.sportflare.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.sportflare.Feed;
import com.android.sportflare.MainActivity;
import com.android.sportflare.PhoneTest;
import com.android.sportflare.R;
import com.android.sportflare.TvActivity;
import com.android.sportflare.model.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The qualifiers give a 960 by 540 dp landscape screen in television UI mode, and MainActivity
 * reacts to that mode by starting TvActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvTest {

    @Before
    public void leaveTouchMode() {
        // A TV has no touch mode: the title buttons take focus from the D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Runs every task on the paused main looper that is due now, such as focus callbacks and
     * fragment transactions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TvActivity launchTv() {
        // Reuses PhoneTest.afterUpdate, so the launch's feed update has been applied before the
        // rows are read.
        return PhoneTest.afterUpdate(() -> Robolectric.buildActivity(TvActivity.class).setup().get());
    }

    static TvFragment fragment(TvActivity tv) {
        return (TvFragment) tv.getSupportFragmentManager().findFragmentByTag("TV_FRAGMENT");
    }

    static CustomTitleView title(TvActivity tv) {
        return (CustomTitleView) fragment(tv).getTitleView();
    }

    static Fragment child(TvActivity tv, String tag) {
        // Child views such as NO_FAVORITES_FRAGMENT and SETTINGS_FRAGMENT live in TvFragment's
        // child fragment manager, not in the activity's.
        return fragment(tv).getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Each row as "header: channel, channel". */
    static List<String> rows(TvActivity tv) {
        List<String> rows = new ArrayList<>();
        // Reads the data adapter rather than views, so rows that are off screen count too. Each
        // item is a ListRow whose own adapter holds Channel objects.
        ObjectAdapter adapter = fragment(tv).getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            StringBuilder text = new StringBuilder(row.getHeaderItem().getName() + ":");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                // A Football header with two channels gives "Football: Football 1, Football 2".
                text.append(j == 0 ? " " : ", ").append(((Channel) row.getAdapter().get(j)).getDescription());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Depth-first walk that appends each ImageCardView below view, in child order, and does not
     * look inside a card.
     */
    static void collectCards(View view, List<ImageCardView> cards) {
        if (view instanceof ImageCardView) {
            cards.add((ImageCardView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCards(((ViewGroup) view).getChildAt(i), cards);
            }
        }
    }

    /** The card on screen titled with the given description. */
    static ImageCardView card(TvActivity tv, String description) {
        // idle first, so pending row binds have produced their cards before the search.
        idle();
        List<ImageCardView> cards = new ArrayList<>();
        collectCards(tv.getWindow().getDecorView(), cards);
        for (ImageCardView card : cards) {
            // contentEquals compares characters, since the title is a CharSequence that need not
            // be a String.
            if (description.contentEquals(card.getTitleText())) {
                return card;
            }
        }
        throw new AssertionError("no card " + description);
    }

    static void focus(View button) {
        // requestFocus returns false when the view can't take focus. idle then runs the
        // focus-change callbacks that swap the shown view.
        assertTrue(button.requestFocus());
        idle();
    }

    @Test
    public void mainActivityOnATelevisionOpensTheBrowseScreen() {
        // On a television, MainActivity starts TvActivity instead of building its own list, so
        // main_listView is absent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), next.getComponent().getClassName());
        assertNull(main.findViewById(R.id.main_listView));

        // Built from the very intent MainActivity started.
        TvActivity tv = Robolectric.buildActivity(TvActivity.class, next).setup().get();
        idle();
        assertEquals(Arrays.asList("Football: Football 1, Football 2", "Motor: Motor 1", "Others: Others 1, Others 2"), rows(tv));
        // A card's content text is the channel's code.
        assertEquals("1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f02", card(tv, "Football 2").getContentText().toString());

        CustomTitleView title = title(tv);
        assertEquals(tv.getString(R.string.menu_title_channels), title.getButtonTv().getText().toString());
        assertEquals(tv.getString(R.string.menu_title_favorites), title.getButtonFav().getText().toString());
        assertEquals(tv.getString(R.string.menu_title_settings), title.getButtonSettings().getText().toString());
        // The Channels button starts selected.
        assertTrue(title.getButtonTv().isSelected());
    }

    @Test
    public void focusSwitchesBetweenTheTvFavoritesAndSettingsViews() {
        // Seeds the channels version before launch, so the settings view has a known value to
        // show.
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefsSettings", Context.MODE_PRIVATE)
                .edit().putString("channelsVersion", "3").commit();
        TvActivity tv = launchTv();
        CustomTitleView title = title(tv);

        focus(title.getButtonFav());
        // An empty Favorites view has no rows and shows the no-favorites child fragment.
        assertEquals(0, rows(tv).size());
        assertNotNull(child(tv, "NO_FAVORITES_FRAGMENT").getView());

        focus(title.getButtonSettings());
        assertEquals(0, rows(tv).size());
        // Moving to another view removes the previous view's child fragment.
        assertNull(child(tv, "NO_FAVORITES_FRAGMENT"));
        View settings = child(tv, "SETTINGS_FRAGMENT").getView();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        assertEquals("3", ((TextView) settings.findViewById(R.id.version_channels)).getText().toString());

        focus(title.getButtonTv());
        assertNull(child(tv, "SETTINGS_FRAGMENT"));
        assertEquals(3, rows(tv).size());
        // Going from Settings to Favorites also removes the settings fragment.
        focus(title.getButtonSettings());
        focus(title.getButtonFav());
        assertNull(child(tv, "SETTINGS_FRAGMENT"));
        focus(title.getButtonTv());
        assertNull(child(tv, "NO_FAVORITES_FRAGMENT"));
        assertEquals(3, rows(tv).size());

        // The Favorites view comes back at the next launch, unless it is empty.
        focus(title.getButtonFav());
        // Favorites was last selected but empty, so the next launch opens on Channels.
        assertTrue(title(launchTv()).getButtonTv().isSelected());
        // Stars the channel with id 3, which the next launch shows as the row Motor: Motor 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefsFavorites", Context.MODE_PRIVATE)
                .edit().putString("3", "3").commit();
        // Focusing Favorites in a fresh launch records it as the view to reopen.
        focus(title(launchTv()).getButtonFav());
        TvActivity next = launchTv();
        assertTrue(title(next).getButtonFav().isSelected());
        assertEquals(Arrays.asList("Motor: Motor 1"), rows(next));
    }

    /** Holds the D-pad's center key on the card past the long-press timeout, then releases it. */
    static View openOptions(TvActivity tv, String description) {
        ImageCardView card = card(tv, description);
        focus(card);
        // A key down followed by looper time past the long-press timeout fires the long press. The
        // key up must then not count as a click as well.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // One second of looper time, past the system's long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        // A started activity would mean the card also clicked and opened a stream.
        assertNull("a click followed the long press", shadowOf(tv).getNextStartedActivity());
        DialogFragment options = (DialogFragment) tv.getSupportFragmentManager().findFragmentByTag("OPTIONS_FRAGMENT");
        // The options content is in the dialog's own window, so it is looked up through
        // getDialog().
        View view = options.getDialog().findViewById(R.id.layout_options_tv);
        assertEquals(description, ((TextView) view.findViewById(R.id.title_options)).getText().toString());
        return view;
    }

    @Test
    public void channelOptionsToggleTheFavoriteAndCopyTheCode() {
        ActivityController<TvActivity> controller = PhoneTest.afterUpdate(() -> Robolectric.buildActivity(TvActivity.class).setup());
        openOptions(controller.get(), "Motor 1");
        // The open dialog comes back, for the same channel, when its activity is recreated.
        TvActivity tv = PhoneTest.afterUpdate(() -> controller.recreate().get());
        // Unlike LeanbackDialogFragment, the options dialog is restored and still names Motor 1.
        View options = ((DialogFragment) tv.getSupportFragmentManager().findFragmentByTag("OPTIONS_FRAGMENT")).getDialog().findViewById(R.id.layout_options_tv);
        assertEquals("Motor 1", ((TextView) options.findViewById(R.id.title_options)).getText().toString());
        // The channel is not yet a favorite, so the action offers to add it.
        assertEquals(tv.getString(R.string.add_favorite), ((TextView) options.findViewById(R.id.favorite_action)).getText().toString());
        options.findViewById(R.id.favorite_action).performClick();
        idle();
        // Running the action closes the options dialog.
        assertNull(tv.getSupportFragmentManager().findFragmentByTag("OPTIONS_FRAGMENT"));
        // Only a favorite's card gets a badge image.
        assertNotNull(card(tv, "Motor 1").getBadgeImage());
        assertNull(card(tv, "Football 1").getBadgeImage());

        focus(title(tv).getButtonFav());
        assertEquals(Arrays.asList("Motor: Motor 1"), rows(tv));
        options = openOptions(tv, "Motor 1");
        assertEquals(tv.getString(R.string.remove_favorite), ((TextView) options.findViewById(R.id.favorite_action)).getText().toString());
        options.findViewById(R.id.favorite_action).performClick();
        idle();
        // Removing the last favorite while in Favorites empties the rows and brings back the
        // no-favorites fragment.
        assertEquals(0, rows(tv).size());
        assertNotNull(child(tv, "NO_FAVORITES_FRAGMENT"));

        focus(title(tv).getButtonTv());
        // Copying from a card's options puts that channel's code on the clipboard.
        openOptions(tv, "Football 2").findViewById(R.id.copy_code_action).performClick();
        ClipboardManager clipboard = (ClipboardManager) tv.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f02", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Runs the main looper's tasks, which the download poller posts, until done. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // A ten-second deadline in wall time, checked before each step.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // When the looper is idle, sleep briefly so the poller can post. Otherwise run one
            // task and check done again.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** The LeanbackDialogFragment on screen: checks its title, then clicks the button with the given text. */
    static void answer(TvActivity tv, int title, int button) {
        idle();
        // LeanbackDialogFragment.show always uses this tag.
        DialogFragment dialog = (DialogFragment) tv.getSupportFragmentManager().findFragmentByTag("LEANBACK_DIALOG_FRAGMENT");
        View view = dialog.requireView();
        assertEquals(tv.getString(title), ((TextView) view.findViewById(R.id.dialog_title)).getText().toString());
        // Only the first two button slots are searched.
        for (int id : new int[] {R.id.dialog_button_first, R.id.dialog_button_second}) {
            if (tv.getString(button).contentEquals(((TextView) view.findViewById(id)).getText())) {
                view.findViewById(id).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + tv.getString(button));
    }

    static File downloads(TvActivity tv) {
        return tv.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @Test
    public void withoutAceStreamACardDownloadsItShowingProgressThenInstallsIt() throws Exception {
        TvActivity tv = launchTv();
        shadowOf(tv.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With activity checking off, the acestream: intent is recorded as started.
        card(tv, "Football 1").performClick();
        assertEquals("acestream://1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f01", shadowOf(tv).getNextStartedActivity().getDataString());

        // With checking on, the acestream: intent has no handler, so the click offers the download
        // dialog. Checking goes off again so later intents, such as settings and install, are
        // recorded rather than rejected.
        shadowOf(tv.getApplication()).checkActivities(true);
        card(tv, "Football 1").performClick();
        shadowOf(tv.getApplication()).checkActivities(false);
        DownloadManager downloadManager = (DownloadManager) tv.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request;
        // The poller queries the DownloadManager without pause: holding the shadow's lock keeps it
        // waiting while the download's state is set.
        synchronized (ShadowDownloadManager.class) {
            // Answering Download creates the request, and the state set just below is what the
            // poller reads first.
            answer(tv, R.string.alert_acestream_not_installed_title, R.string.download);
            request = shadowOf(shadowOf(downloadManager).getRequest(0));
            // 50 of 200 bytes is 25 percent, shown as the text [25%] and as bar progress 25.
            request.setTotalSize(200);
            request.setBytesSoFar(50);
            request.setStatus(DownloadManager.STATUS_RUNNING);
        }
        // The APK goes to the app's external Downloads directory under acestream_filename_tv.
        File apk = new File(downloads(tv), tv.getString(R.string.acestream_filename_tv));
        assertEquals(apk.getPath(), request.getDestination().getPath());
        assertEquals(tv.getString(R.string.acestream_link_tv), request.getUri().toString());

        // The overlay is the parent of the view with id 1000 in the fragment's view. Its child 1
        // is the percent text and its child 4 is the progress bar.
        LinearLayout overlay = (LinearLayout) fragment(tv).requireView().findViewById(1000).getParent();
        until(() -> ((ProgressBar) overlay.getChildAt(4)).getProgress() == 25);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("[25%]", ((TextView) overlay.getChildAt(1)).getText().toString());
        // Back during a download does not finish the activity.
        tv.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(tv.isFinishing());

        synchronized (ShadowDownloadManager.class) {
            // The file is created before success is reported, so it exists when the app reacts.
            assertTrue(apk.createNewFile());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        // Success hides the overlay.
        until(() -> overlay.getVisibility() == View.INVISIBLE);

        // The completion broadcast for download id 0 is sent by hand.
        tv.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        // Installs from unknown sources aren't allowed yet, so the app first offers to open that
        // settings screen for its package.
        answer(tv, R.string.alert_unkown_sources_title, R.string.open);
        Intent settings = shadowOf(tv).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.android.sportflare", settings.getDataString());
        // The permission is granted before the settings screen returns, so the app moves on to the
        // install dialog.
        shadowOf(tv.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(tv).receiveResult(settings, 0, null);
        idle();

        answer(tv, R.string.alert_acestream_install_title, R.string.install);
        Intent install = shadowOf(tv).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent carries the DownloadManager's URI for the finished download.
        assertEquals(downloadManager.getUriForDownloadedFile(0), install.getData());
        shadowOf(tv).receiveResult(install, 0, null);
        idle();
        // Coming back from the installer deletes the APK.
        assertFalse(apk.exists());
        tv.getOnBackPressedDispatcher().onBackPressed();
        // With no download running, back finishes the activity.
        assertTrue(tv.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesTheProgressOverlayAndOffersNoInstall() throws Exception {
        TvActivity tv = launchTv();
        shadowOf(tv.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(tv.getApplication()).checkActivities(true);
        card(tv, "Motor 1").performClick();
        shadowOf(tv.getApplication()).checkActivities(false);
        ShadowDownloadManager.ShadowRequest request;
        synchronized (ShadowDownloadManager.class) {
            answer(tv, R.string.alert_acestream_not_installed_title, R.string.download);
            request = shadowOf(shadowOf((DownloadManager) tv.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
            request.setStatus(DownloadManager.STATUS_RUNNING);
        }
        LinearLayout overlay = (LinearLayout) fragment(tv).requireView().findViewById(1000).getParent();
        // Waits until the poller has shown the overlay for the running download.
        until(() -> overlay.getVisibility() == View.VISIBLE);

        synchronized (ShadowDownloadManager.class) {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        until(() -> overlay.getVisibility() == View.INVISIBLE);
        tv.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        // A failed download hides the overlay, and its completion broadcast opens no install
        // dialog.
        assertNull(tv.getSupportFragmentManager().findFragmentByTag("LEANBACK_DIALOG_FRAGMENT"));
        tv.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(tv.isFinishing());
    }

    @Test
    public void anAceStreamApkAlreadyDownloadedGoesStraightToTheInstallStep() throws Exception {
        TvActivity tv = launchTv();
        File apk = new File(downloads(tv), tv.getString(R.string.acestream_filename_tv));
        // An APK already present at the download path lets the click skip the download.
        assertTrue(apk.createNewFile());
        shadowOf(tv.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(tv.getApplication()).checkActivities(true);
        card(tv, "Football 1").performClick();
        shadowOf(tv.getApplication()).checkActivities(false);

        answer(tv, R.string.alert_acestream_install_title, R.string.install);
        Intent install = shadowOf(tv).getNextStartedActivity();
        // The install uses a content URI under the provider's downloads path with the APK's name,
        // not a DownloadManager URI.
        assertEquals("content://com.android.sportflare.provider/downloads/" + apk.getName(), install.getDataString());
        // No download was requested.
        assertEquals(0, shadowOf((DownloadManager) tv.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        shadowOf(tv).receiveResult(install, 0, null);
        idle();
        assertFalse(apk.exists());
    }

    @Test
    public void theFeedUpdatesTheRowsOrOffersTheNewAppVersion() throws Exception {
        try (Feed feed = new Feed(Map.of("channels_v1.json", Feed.document("1.0", "2", "[]"),
                "channels_v2.json", Feed.document("1.0", "2", PhoneTest.FEED_CHANNELS))).hold()) {
            TvActivity tv = PhoneTest.afterUpdate(() -> {
                TvActivity started = Robolectric.buildActivity(TvActivity.class).setup().get();
                // The launch doesn't wait for the feed: the rows show while the feed is read.
                assertEquals(3, rows(started).size());
                // Settings is selected before the feed lands, and the update must not bring rows
                // into that view.
                focus(title(started).getButtonSettings());
                feed.release();
                return started;
            });
            // Still no rows in Settings. Back on Channels, the rows show the feed's Basketball
            // channel.
            assertEquals(0, rows(tv).size());
            focus(title(tv).getButtonTv());
            assertEquals(Arrays.asList("Basketball: Basketball 1"), rows(tv));
        }
        // Served as channels_v3.json, the name the app asks for once the first block has stored
        // channels version 2. appLatestVersion 2.0 triggers the new-version dialog.
        try (Feed feed = new Feed(Map.of("channels_v3.json", Feed.document("2.0", "3", "[]")))) {
            TvActivity tv = launchTv();
            shadowOf(tv.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            synchronized (ShadowDownloadManager.class) {
                answer(tv, R.string.alert_new_version_available_title, R.string.download);
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) tv.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
                assertTrue(request.getUri().toString().endsWith("/Sportflare_v2.0.apk"));
                // The new app's APK goes to the external Downloads directory under its versioned
                // name.
                assertEquals(new File(downloads(tv), "Sportflare_v2.0.apk").getPath(), request.getDestination().getPath());
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
        }
    }

    @Test
    public void aRefusedStoragePermissionDownloadsNothing() {
        // Keeps the controller so the activity can be recreated with the not-installed dialog
        // open.
        ActivityController<TvActivity> controller = PhoneTest.afterUpdate(() -> Robolectric.buildActivity(TvActivity.class).setup());
        shadowOf(controller.get().getApplication()).checkActivities(true);
        card(controller.get(), "Motor 1").performClick();
        // Recreated, the activity closes the dialog, whose buttons' listeners are gone; a click offers it again.
        TvActivity tv = PhoneTest.afterUpdate(() -> controller.recreate().get());
        assertNull(tv.getSupportFragmentManager().findFragmentByTag("LEANBACK_DIALOG_FRAGMENT"));
        card(tv, "Motor 1").performClick();
        shadowOf(tv.getApplication()).checkActivities(false);
        // Answering Download asks for storage permission before any request is made.
        answer(tv, R.string.alert_acestream_not_installed_title, R.string.download);

        ShadowActivity.PermissionsRequest asked = shadowOf(tv).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Denies every requested permission, however many were asked for.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        tv.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        idle();
        // Refusing leaves the DownloadManager without any request.
        assertEquals(0, shadowOf((DownloadManager) tv.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        // The toast is the APK file name followed by the permission message.
        assertEquals(tv.getString(R.string.acestream_filename_tv) + tv.getString(R.string.alert_not_installed_permissions), ShadowToast.getTextOfLatestToast());
    }
}
