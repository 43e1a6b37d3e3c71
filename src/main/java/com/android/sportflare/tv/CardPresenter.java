/*
 * Builds and binds leanback image cards for Channel items. onCreateViewHolder loads four colors
 * into static fields and makes a card whose selection swaps its background and info-area colors.
 * onBindViewHolder fills in the title, code, icon and a favorite star, and wires a long press that
 * opens the options dialog through the TvFragment. onUnbindViewHolder clears the images. Favorite
 * status is read from the favorites shared preferences each time a card is bound, so a change
 * shows only after the card is rebound.
 */
package com.android.sportflare.tv;

import static com.android.sportflare.constants.SFConstants.SHARED_PREFS_FAVORITES;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.android.sportflare.R;
import com.android.sportflare.TvActivity;
import com.android.sportflare.model.Channel;
import com.android.sportflare.util.SharedPrefsUtil;

import java.util.Objects;

public class CardPresenter extends Presenter {
  private static final int CARD_WIDTH = 400;
  private static final int CARD_HEIGHT = 176;
  /**
   * These colors are static, so every presenter instance shares them. Each onCreateViewHolder call
   * reloads them from resources before any card uses them.
   */
  private static int sSelectedIconBackgroundColor;
  private static int sDefaultBackgroundIconColor;
  private static int sSelectedInfoBackgroundColor;
  private static int sDefaultBackgroundInfoColor;

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent) {
    sDefaultBackgroundIconColor =
        ContextCompat.getColor(parent.getContext(), R.color.default_background_icon);
    sDefaultBackgroundInfoColor =
            ContextCompat.getColor(parent.getContext(), R.color.default_background_info);
    sSelectedIconBackgroundColor =
        ContextCompat.getColor(parent.getContext(), R.color.white);
    sSelectedInfoBackgroundColor =
            ContextCompat.getColor(parent.getContext(), R.color.selected_background_icon);

    // The anonymous card recolors itself on every selection change before passing the flag on to
    // the base class.
    ImageCardView cardView =
        new ImageCardView(parent.getContext()) {
          @Override
          public void setSelected(boolean selected) {
            updateCardBackgroundColor(this, selected);
            super.setSelected(selected);
          }
        };

    TextView contentView = cardView.findViewById(androidx.leanback.R.id.content_text);
    contentView.setTypeface(null, Typeface.ITALIC);

    // A focused card lets its title wrap to three lines, and losing focus cuts it back to one.
    cardView.setOnFocusChangeListener((view, isFocused) -> {
      TextView title = cardView.findViewById(androidx.leanback.R.id.title_text);

      if(isFocused) {
        title.setMaxLines(3);
      } else {
        title.setMaxLines(1);
      }
    });

    cardView.setFocusable(true);
    cardView.setFocusableInTouchMode(true);
    // Paints the new card in the unselected colors, because setSelected has not been called on it
    // yet.
    updateCardBackgroundColor(cardView, false);
    return new ViewHolder(cardView);
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, Object item) {
    Context context = viewHolder.view.getContext();
    Channel channel = (Channel) item;
    ImageCardView cardView = (ImageCardView) viewHolder.view;
    cardView.setTitleText(channel.getDescription());
    cardView.setContentText(channel.getCode());

    // getIdentifier returns 0 when no drawable has the icon's name, for example a missing or
    // misspelled icon, so the default channel image is used instead.
    int drawableId = context.getResources().getIdentifier(channel.getIcon(), "drawable",
            context.getPackageName());
    if (drawableId == 0) {
      drawableId = R.drawable.default_channel;
    }
    cardView.setMainImage(ContextCompat.getDrawable(context, drawableId));
    cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
    cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
    cardView.getMainImageView().setPadding(30, 30, 30, 30);

    // Both branches set the badge because cards are recycled. Without the null branch, a reused
    // card could keep the star of an earlier favorite.
    if (isChannelFavorite(context, channel.getId())) {
      Drawable drawableFav = ContextCompat.getDrawable(context, R.drawable.baseline_star_yellow_24);
      cardView.setBadgeImage(drawableFav);
    } else {
      cardView.setBadgeImage(null);
    }

    // Requires the context to be a TvActivity that holds a fragment tagged TV_FRAGMENT.
    // requireNonNull throws if that fragment is absent. Returning true consumes the long press, so
    // no click follows when the key or finger is lifted.
    cardView.setOnLongClickListener(view -> {
      TvActivity activity = (TvActivity) context;
      TvFragment tvFragment = (TvFragment)  activity.getSupportFragmentManager()
              .findFragmentByTag("TV_FRAGMENT");
      Objects.requireNonNull(tvFragment).showOptionsFragment(channel);
      return true;
    });
  }

  @Override
  public void onUnbindViewHolder(ViewHolder viewHolder) {
    // Dropping both drawables lets a recycled card start empty and releases the card's references
    // to the images while it is unbound.
    ImageCardView cardView = (ImageCardView) viewHolder.view;
    cardView.setBadgeImage(null);
    cardView.setMainImage(null);
  }

  /**
   * Opens the favorites preferences on each call. A channel counts as a favorite when exists()
   * reports its id there.
   */
  private boolean isChannelFavorite(Context context, String idChannel) {
    SharedPrefsUtil shPrefsFavorites = new SharedPrefsUtil(context, SHARED_PREFS_FAVORITES);
    return shPrefsFavorites.exists(idChannel);
  }

  private void updateCardBackgroundColor(ImageCardView view, boolean selected) {
    int colorBackground = selected ? sSelectedIconBackgroundColor : sDefaultBackgroundIconColor;
    view.setBackgroundColor(colorBackground);
    int colorInfo = selected ? sSelectedInfoBackgroundColor : sDefaultBackgroundInfoColor;
    view.setInfoAreaBackgroundColor(colorInfo);
  }
}
