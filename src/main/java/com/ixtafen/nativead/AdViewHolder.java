/*
 * Binds one Configs.App ad to a RecyclerView item. The constructor makes sure native_ad_image is
 * an AdImageView, replacing a plain ImageView in place, then looks up the optional title, brief,
 * background and button views. bind wires the image to the manager's recorder, attaches a single
 * click handler to the item and button, loads the image, sets the texts and, if asked, applies the
 * app's colours. A click clears the app's weight, records the click, opens the ad's link or market
 * page, then queues the next overflow ad for this adapter position through the manager's
 * pending-update or download path.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdViewHolder extends RecyclerView.ViewHolder {
  public AdImageView imageView;
  public TextView title;
  public TextView brief;
  public View background;
  public View button;
  /**
   * Static and checked before the instanceof test; when false, isBackgroundCardView stays false
   * and the background is tinted like any other view.
   */
  static boolean cardViewDependencyExist = true;
  public boolean isBackgroundCardView;
  
  AdViewHolder(View itemView) {
    super(itemView);
    ImageView origin = itemView.findViewById(R.id.native_ad_image);
    if (origin instanceof AdImageView) {
      imageView = (AdImageView) origin;
    } else {
      // The layout must contain native_ad_image inside a ViewGroup; the replacement copies id,
      // child index, scale type, padding, background and layout params so the layout is unchanged.
      ViewGroup vg = (ViewGroup) origin.getParent();
      int idx = vg.indexOfChild(origin);
      vg.removeView(origin);
      imageView = new AdImageView(origin.getContext());
      imageView.setId(R.id.native_ad_image);
      imageView.setScaleType(origin.getScaleType());
      imageView.setPadding(origin.getPaddingLeft(), origin.getPaddingTop(),
          origin.getPaddingRight(), origin.getPaddingBottom());
      imageView.setBackground(origin.getBackground());
      vg.addView(imageView, idx, origin.getLayoutParams());
    }
    if (imageView == null) {
      throw new RuntimeException("miss native_ad_image");
    }
    title = itemView.findViewById(R.id.native_ad_title);
    brief = itemView.findViewById(R.id.native_ad_brief);
    background = itemView.findViewById(R.id.native_ad_background);
    button = itemView.findViewById(R.id.native_ad_button);
    if (cardViewDependencyExist) {
      isBackgroundCardView = background != null && background instanceof CardView;
    }
  }

  void bind(final NativeAdWrapAdapter adapter, final Configs.App app,
            final NativeAdManager manager, final boolean applyColors) {
    imageView.setPromptApp(app);
    imageView.setCallback(manager.adRecorder);
    final View.OnClickListener onAdClick = new View.OnClickListener() {
      // Blocks re-entry while a click is being handled; it is reset at the end, so later taps work
      // again.
      boolean clicked = false;
      @Override
      public void onClick(final View v) {
        if (clicked) {
          return;
        }
        clicked = true;
        Context context = v.getContext();
        // Weight is zeroed on the app and reset through the manager only when it was still
        // positive.
        if (app.weight > 0) {
          app.weight = 0;
          manager.resetWeight(app.pkg);
        }
        imageView.notifyClick();
        Intent clickIntent;
        if (!TextUtils.isEmpty(app.customLink)) {
          clickIntent = AdUtils2.createViewIntent(context, app.customLink);
        } else {
          clickIntent = AdUtils2.createMarketIntent(context, app.pkg, app.imageUrl);
        }
        // Starting only a resolvable intent avoids ActivityNotFoundException when no app can
        // handle the link or market URI.
        if (clickIntent.resolveActivity(context.getPackageManager()) !=  null) {
          context.startActivity(clickIntent);
        }

        List<Configs.App> overflowApps = manager.overflowAds.get(adapter);
        if (overflowApps != null && !overflowApps.isEmpty()) {
          // The per-adapter counter rotates through the overflow list, e.g. three overflow apps
          // and a count of 4 pick index 1; the adapter must already have an entry in
          // adapterLoadCounts, since the Integer is unboxed.
          int i = manager.adapterLoadCounts.get(adapter);
          manager.adapterLoadCounts.put(adapter, i + 1);
          int index = getAdapterPosition();
          Configs.App ad = overflowApps.get(i % overflowApps.size());
          AdLog.debug("pending update " + ad.pkg);
          adapter.pendingNextApp = Pair.create(index, ad);
          // pendingNextApp is set in both cases; a cached image triggers the update now, otherwise
          // the download is queued first.
          if (manager.isImageCached(ad.imageUrl)) {
            manager.setPendingUpdate(adapter);
          } else {
            manager.enqueueDownload(ad.imageUrl);
          }
        }

        if (adapter.adClickListener != null) {
          adapter.adClickListener.onClick(v);
        }
        clicked = false;
      }
    };
    itemView.setOnClickListener(onAdClick);
    if (button != null) {
      button.setOnClickListener(onAdClick);
    }

    manager.loadImage(imageView, app.imageUrl);

    if (title != null) {
        title.setText(app.title);
    }
    if (brief != null) {
        brief.setText(app.brief);
    }

    // Texts and image are always set; colours are applied only when applyColors is true.
    if (!applyColors) {
      return;
    }
    if (background != null) {
      if (isBackgroundCardView) {
        ((CardView) background).setCardBackgroundColor(app.bgColor);
      } else {
        tintBackground(background, app.bgColor);
      }
    }

    if (title != null) {
      title.setTextColor(app.titleColor);
    }

    if (brief != null) {
      brief.setTextColor(app.briefColor);
    }

    if (button != null) {
      tintBackground(button, app.buttonColor);
    }
  }

  /**
   * Recolours the existing background drawable with a SRC colour filter, or sets a plain colour
   * background when the view has none.
   */
  void tintBackground(final View v, int color) {
    final Drawable d = v.getBackground();
    if (d != null) {
      d.setColorFilter(color, PorterDuff.Mode.SRC);
      v.setBackground(d);
    } else {
      v.setBackgroundColor(color);
    }
  }
}
