package com.android.sportflare.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.sportflare.MainActivity;
import com.android.sportflare.R;
import com.android.sportflare.TvActivity;
import com.android.sportflare.model.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvTest {

    @Before
    public void leaveTouchMode() {
        // A TV has no touch mode: the title buttons take focus from the D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TvActivity launchTv() {
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
        idle();
        return tv;
    }

    static TvFragment fragment(TvActivity tv) {
        return (TvFragment) tv.getSupportFragmentManager().findFragmentByTag("TV_FRAGMENT");
    }

    static CustomTitleView title(TvActivity tv) {
        return (CustomTitleView) fragment(tv).getTitleView();
    }

    static Fragment child(TvActivity tv, String tag) {
        return fragment(tv).getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Each row as "header: channel, channel". */
    static List<String> rows(TvActivity tv) {
        List<String> rows = new ArrayList<>();
        ObjectAdapter adapter = fragment(tv).getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            StringBuilder text = new StringBuilder(row.getHeaderItem().getName() + ":");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                text.append(j == 0 ? " " : ", ").append(((Channel) row.getAdapter().get(j)).getDescription());
            }
            rows.add(text.toString());
        }
        return rows;
    }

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
        idle();
        List<ImageCardView> cards = new ArrayList<>();
        collectCards(tv.getWindow().getDecorView(), cards);
        for (ImageCardView card : cards) {
            if (description.contentEquals(card.getTitleText())) {
                return card;
            }
        }
        throw new AssertionError("no card " + description);
    }

    static void focus(View button) {
        assertTrue(button.requestFocus());
        idle();
    }

    @Test
    public void mainActivityOnATelevisionOpensTheBrowseScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), next.getComponent().getClassName());

        TvActivity tv = Robolectric.buildActivity(TvActivity.class, next).setup().get();
        idle();
        assertEquals(Arrays.asList("Football: Football 1, Football 2", "Motor: Motor 1", "Others: Others 1, Others 2"), rows(tv));
        assertEquals("1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f02", card(tv, "Football 2").getContentText().toString());

        CustomTitleView title = title(tv);
        assertEquals(tv.getString(R.string.menu_title_channels), title.getButtonTv().getText().toString());
        assertEquals(tv.getString(R.string.menu_title_favorites), title.getButtonFav().getText().toString());
        assertEquals(tv.getString(R.string.menu_title_settings), title.getButtonSettings().getText().toString());
        assertTrue(title.getButtonTv().isSelected());
    }

    @Test
    public void focusSwitchesBetweenTheTvFavoritesAndSettingsViews() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefsSettings", Context.MODE_PRIVATE)
                .edit().putString("channelsVersion", "3").commit();
        TvActivity tv = launchTv();
        CustomTitleView title = title(tv);

        focus(title.getButtonFav());
        assertEquals(0, rows(tv).size());
        assertNotNull(child(tv, "NO_FAVORITES_FRAGMENT").getView());

        focus(title.getButtonSettings());
        assertEquals(0, rows(tv).size());
        assertNull(child(tv, "NO_FAVORITES_FRAGMENT"));
        View settings = child(tv, "SETTINGS_FRAGMENT").getView();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        assertEquals("3", ((TextView) settings.findViewById(R.id.version_channels)).getText().toString());

        focus(title.getButtonFav());
        assertNull(child(tv, "SETTINGS_FRAGMENT"));
        focus(title.getButtonTv());
        assertNull(child(tv, "NO_FAVORITES_FRAGMENT"));
        assertEquals(3, rows(tv).size());

        // The Favorites view comes back at the next launch, unless it is empty.
        focus(title.getButtonFav());
        assertTrue(title(launchTv()).getButtonTv().isSelected());
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefsFavorites", Context.MODE_PRIVATE)
                .edit().putString("3", "3").commit();
        focus(title(launchTv()).getButtonFav());
        TvActivity next = launchTv();
        assertTrue(title(next).getButtonFav().isSelected());
        assertEquals(Arrays.asList("Motor: Motor 1"), rows(next));
    }

    static View openOptions(TvActivity tv, String description) {
        card(tv, description).performLongClick();
        idle();
        DialogFragment options = (DialogFragment) tv.getSupportFragmentManager().findFragmentByTag("OPTIONS_FRAGMENT");
        View view = options.getDialog().findViewById(R.id.layout_options_tv);
        assertEquals(description, ((TextView) view.findViewById(R.id.title_options)).getText().toString());
        return view;
    }

    @Test
    public void channelOptionsToggleTheFavoriteAndCopyTheCode() {
        TvActivity tv = launchTv();

        View options = openOptions(tv, "Motor 1");
        assertEquals(tv.getString(R.string.add_favorite), ((TextView) options.findViewById(R.id.favorite_action)).getText().toString());
        options.findViewById(R.id.favorite_action).performClick();
        idle();
        assertNull(tv.getSupportFragmentManager().findFragmentByTag("OPTIONS_FRAGMENT"));
        assertNotNull(card(tv, "Motor 1").getBadgeImage());
        assertNull(card(tv, "Football 1").getBadgeImage());

        focus(title(tv).getButtonFav());
        assertEquals(Arrays.asList("Motor: Motor 1"), rows(tv));
        options = openOptions(tv, "Motor 1");
        assertEquals(tv.getString(R.string.remove_favorite), ((TextView) options.findViewById(R.id.favorite_action)).getText().toString());
        options.findViewById(R.id.favorite_action).performClick();
        idle();
        assertEquals(0, rows(tv).size());
        assertNotNull(child(tv, "NO_FAVORITES_FRAGMENT"));

        focus(title(tv).getButtonTv());
        openOptions(tv, "Football 2").findViewById(R.id.copy_code_action).performClick();
        ClipboardManager clipboard = (ClipboardManager) tv.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f1f02", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
