/*
 * Provides a leanback title bar with a logo, a title and three buttons, TV, Favorites and
 * Settings, that behave as mutually exclusive tabs. Moving focus onto a button selects it and
 * deselects the other two. It also saves or clears the VIEW_FAVORITES flag in the settings
 * preferences and makes the TvFragment reload, remove or overlay its content. The constructor
 * restores the selected tab from that flag, and the focus overrides route key navigation through
 * the tabs. The leanback browse screen reaches this view through the TitleViewAdapter it provides.
 */
package com.android.sportflare.tv;

import static com.android.sportflare.constants.SFConstants.CATEGORY_FAVORITES;
import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_SETTINGS;
import static com.android.sportflare.constants.SFConstants.VIEW_FAVORITES;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.TitleViewAdapter;

import com.android.sportflare.R;
import com.android.sportflare.TvActivity;
import com.android.sportflare.model.Channel;
import com.android.sportflare.util.SharedPrefsUtil;

import java.util.List;

public class CustomTitleView extends RelativeLayout implements TitleViewAdapter.Provider {
    /**
     * Bridges leanback's title calls to this view: the title and badge go to the outer methods and
     * no search affordance view is returned. Visibility flags are ignored, so the buttons keep the
     * visibility set here.
     */
    private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return null;
        }

        @Override
        public void setTitle(CharSequence titleText) {
            CustomTitleView.this.setTitle(titleText);
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            CustomTitleView.this.setBadgeDrawable(drawable);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
        }

        private void updateBadgeVisibility(boolean visible) {
            if (visible) {
                mLogoView.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.VISIBLE);
                mButtonFavView.setVisibility(View.VISIBLE);
                mButtonTvView.setVisibility(View.VISIBLE);
                mButtonSettingsView.setVisibility(View.VISIBLE);
            } else {
                mLogoView.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
                mButtonFavView.setVisibility(View.GONE);
                mButtonTvView.setVisibility(View.GONE);
                mButtonSettingsView.setVisibility(View.GONE);
            }
        }
    };

    private final TextView mTitleView;
    private final ImageView mLogoView;
    private final Button mButtonFavView;
    private final Button mButtonTvView;
    private final Button mButtonSettingsView;
    /**
     * Both tvFragment and shPrefsSettings are captured once in the constructor and then used by
     * every button listener and by isEmptyFavorites.
     */
    private final TvFragment tvFragment;
    private final SharedPrefsUtil shPrefsSettings;

    public CustomTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The context must be a TvActivity, and TV_FRAGMENT must already be in its fragment
        // manager. Otherwise tvFragment is null, and the first call made through it throws.
        TvActivity activity = (TvActivity) context;
        tvFragment = (TvFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TV_FRAGMENT");
        shPrefsSettings = new SharedPrefsUtil(context, SHARED_PREFS_SETTINGS);

        View root = LayoutInflater.from(context).inflate(R.layout.custom_titleview, this);
        mTitleView = root.findViewById(R.id.title_text);
        mLogoView = root.findViewById(R.id.title_image);
        mButtonFavView = root.findViewById(R.id.title_action_fav);
        mButtonTvView = root.findViewById(R.id.title_action_tv);
        mButtonSettingsView = root.findViewById(R.id.title_action_settings);
        // Selecting the TV tab clears the saved favorites flag, reloads all rows and removes both
        // overlay fragments. The isSelected guard turns focus changes on an already selected tab
        // into no-ops.
        mButtonTvView.setOnFocusChangeListener((view, hasFocus) -> {
            if(!mButtonTvView.isSelected()) {
                mButtonTvView.setSelected(true);
                mButtonFavView.setSelected(false);
                mButtonSettingsView.setSelected(false);
                shPrefsSettings.remove(VIEW_FAVORITES);
                tvFragment.loadRows(false);
                tvFragment.removeFragment("NO_FAVORITES_FRAGMENT");
                tvFragment.removeFragment("SETTINGS_FRAGMENT");
            }
        });
        mButtonFavView.setOnFocusChangeListener((view, hasFocus) -> {
           // The extra hasFocus check keeps a focus loss from selecting this tab. Choosing it
           // saves the favorites flag and reloads only the favorite rows; when no channel is a
           // favorite, it also overlays NoFavoritesFragment.
           if(!mButtonFavView.isSelected() && mButtonFavView.hasFocus()) {
               mButtonTvView.setSelected(false);
               mButtonFavView.setSelected(true);
               mButtonSettingsView.setSelected(false);
               shPrefsSettings.save(VIEW_FAVORITES);
               tvFragment.loadRows(true);
               tvFragment.removeFragment("SETTINGS_FRAGMENT");
               if (isEmptyFavorites()) {
                   tvFragment.showFragment("NO_FAVORITES_FRAGMENT",
                           new NoFavoritesFragment());
               }
           }
        });
        // The settings tab clears the favorites flag, removes the rows and swaps the no-favorites
        // overlay for SettingsFragment.
        mButtonSettingsView.setOnFocusChangeListener((view, hasFocus) -> {
            if(!mButtonSettingsView.isSelected()) {
                mButtonTvView.setSelected(false);
                mButtonFavView.setSelected(false);
                mButtonSettingsView.setSelected(true);
                shPrefsSettings.remove(VIEW_FAVORITES);
                tvFragment.removeRows();
                tvFragment.removeFragment("NO_FAVORITES_FRAGMENT");
                tvFragment.showFragment("SETTINGS_FRAGMENT",
                        new SettingsFragment());
            }
        });
        // Restores the last tab. Favorites is chosen only if the flag was saved and at least one
        // favorite remains; otherwise the TV tab is selected and the flag is cleared, so a stale
        // flag with an empty favorites list falls back to TV. No listener runs here, because
        // setSelected does not move focus.
        if (shPrefsSettings.exists(VIEW_FAVORITES)) {
            if (isEmptyFavorites()) {
                mButtonTvView.setSelected(true);
                shPrefsSettings.remove(VIEW_FAVORITES);
            } else {
                mButtonFavView.setSelected(true);
            }
        } else {
            mButtonTvView.setSelected(true);
            shPrefsSettings.remove(VIEW_FAVORITES);
        }
    }

    /**
     * Chains to the two-argument constructor, which passes a defStyle of 0.
     */
    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the title view's text.
     */
    public void setTitle(CharSequence title) {
        // A null title is ignored, which leaves the previous text and visibility in place.
        if (title != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    public View getTitle() {
        return mTitleView;
    }

    /**
     * Sets the logo view's drawable.
     */
    public void setLogo(Drawable drawable) {
        if (drawable != null) {
            mLogoView.setImageDrawable(drawable);
            mLogoView.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getLogo() {
        return mLogoView;
    }

    /**
     * Sets the Favorites button's text
     */
    public void setButtonFav(CharSequence title) {
        if(title != null) {
            mButtonFavView.setText(title);
            mButtonFavView.setVisibility(VISIBLE);
        }
    }

    public Button getButtonFav() {
        return mButtonFavView;
    }

    /**
     * Sets the TV button's text
     */
    public void setButtonTv(CharSequence title) {
        if(title != null) {
            mButtonTvView.setText(title);
            mButtonTvView.setVisibility(VISIBLE);
        }
    }

    public Button getButtonTv() {
        return mButtonTvView;
    }

    /**
     * Sets the Settings button visibility
     */
    public void setButtonSettings(boolean flag) {
        if(flag) {
            mButtonSettingsView.setVisibility(VISIBLE);
        } else {
            mButtonSettingsView.setVisibility(GONE);
        }
    }

    public Button getButtonSettings() {
        return mButtonSettingsView;
    }

    /**
     * Shows or hides title view.
     */
    public void showTitle(boolean show) {
        if (show) {
            mTitleView.setVisibility(VISIBLE);
        } else {
            mTitleView.setVisibility(GONE);
        }
    }

    public void setBadgeDrawable(Drawable drawable) {
        // If a badge is provided, hide the title and show the badge in the logo view.
        if (drawable != null) {
            mTitleView.setVisibility(View.GONE);
            mLogoView.setVisibility(View.VISIBLE);
            mLogoView.setImageDrawable(drawable);
        }
    }

    @Override
    public TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }

    /**
     * For left and right moves, an explicit nextFocusLeftId or nextFocusRightId on the focused
     * view wins when that id is found inside this view and the target is focusable. For example,
     * pressing right on the TV button with nextFocusRightId set to the settings button jumps
     * straight there. Up, down and unmatched ids fall through to the default search.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View v = null;
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                int nextId = View.NO_ID;
                switch (direction) {
                    case View.FOCUS_LEFT:
                        nextId = focused.getNextFocusLeftId();
                        break;
                    case View.FOCUS_RIGHT:
                        nextId = focused.getNextFocusRightId();
                        break;
                }
                if (nextId != View.NO_ID) {
                    v = findViewById(nextId);
                }
                break;
        }
        if (v != null && v.isFocusable()) {
            return v;
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // When focus enters the title bar, it lands on the selected tab rather than the first
        // focusable child. If no tab is selected or the request fails, the default placement is
        // used.
        boolean focused = false;
        if (getButtonTv().isSelected()) {
            focused = getButtonTv().requestFocus();
        } else if (getButtonFav().isSelected()) {
            focused = getButtonFav().requestFocus();
        } else if (getButtonSettings().isSelected()) {
            focused = getButtonSettings().requestFocus();
        }
        return focused || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    private boolean isEmptyFavorites() {
        // Favorites count as empty when the TvFragment returns no channels for the favorites
        // category; the null first argument is passed on unchanged.
        List<Channel> channelsFavorites = tvFragment.getChannelsByCategory(null, CATEGORY_FAVORITES);
        return channelsFavorites.isEmpty();
    }
}
