package com.ixtafen.nativead;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and places native ads among its items: the first at position
 * {@code offset}, then one after every {@code interval} items, as far as the wrapped items reach.
 */
public class NativeAdWrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A negative type, so it stays apart from the wrapped adapter's usual non-negative view types.
     */
    private static final int VIEW_TYPE_AD = -0x6e61;

    private final RecyclerView.Adapter adapter;
    private final int adLayoutId;
    private final NativeAdManager manager;
    private final List<Configs.App> ads = new ArrayList<>();
    private Configs.Config config;

    boolean nonSquare;
    boolean isTopBanner;
    View.OnClickListener adClickListener;
    /** The ad position and the overflow app that replaces it once its image is on disk. */
    Pair<Integer, Configs.App> pendingNextApp;

    private NativeAdWrapAdapter(Activity activity, RecyclerView.Adapter adapter, int adLayoutId) {
        this.adapter = adapter;
        this.adLayoutId = adLayoutId;
        this.manager = NativeAdManager.getInstance(activity);
        // Any change in the wrapped list is passed on as a full refresh: ad positions depend on
        // the item count, so wrapped positions cannot be mapped one by one.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The given apps replace the ads held before. Each is cast to Configs.App, so any other type
     * throws ClassCastException.
     */
    void injectAds(List apps, Configs.Config config) {
        ads.clear();
        for (Object app : apps) {
            ads.add((Configs.App) app);
        }
        this.config = config;
        notifyDataSetChanged();
    }

    /** An image finished downloading: rebinds the ads showing it and applies a pending swap. */
    void notifyAdChange(String path) {
        // The pending swap goes first, so the loop below also rebinds the app just swapped in.
        if (pendingNextApp != null && path.equals(pendingNextApp.second.imageUrl)) {
            notifyPendingUpdate();
        }
        int placed = placedAdCount();
        for (int i = 0; i < placed; i++) {
            if (path.equals(ads.get(i).imageUrl)) {
                notifyItemChanged(adPosition(i));
            }
        }
    }

    /** Swaps the clicked ad for the overflow app chosen on click. */
    void notifyPendingUpdate() {
        if (pendingNextApp == null) {
            return;
        }
        // If the list has changed and the clicked position is no longer an ad, the swap is
        // dropped, but the pending entry is still cleared.
        int index = adIndexAt(pendingNextApp.first);
        if (index >= 0) {
            ads.set(index, pendingNextApp.second);
            notifyItemChanged(pendingNextApp.first);
        }
        pendingNextApp = null;
    }

    private int adPosition(int index) {
        // Each ad is followed by interval wrapped items. E.g. offset 2, interval 3: ads at
        // positions 2, 6, 10.
        return config.offset + index * (config.interval + 1);
    }

    /** Ads are placed only where wrapped items come before them. */
    private int placedAdCount() {
        // Until a config arrives no ads are placed and the wrapper passes the wrapped items
        // through.
        if (config == null) {
            return 0;
        }
        int items = adapter.getItemCount();
        int n = 0;
        // Ad n is placed only if its position fits in the list of items plus the ads before it, so
        // an ad may come right after the last item. E.g. offset 2, interval 3, 5 items: ads at 2
        // and 6, not 10, for 7 rows. With offset 0, one ad shows even when the wrapped list is
        // empty.
        while (n < ads.size() && adPosition(n) <= items + n) {
            n++;
        }
        return n;
    }

    /**
     * Gives -1 when the position holds no ad.
     */
    private int adIndexAt(int position) {
        int placed = placedAdCount();
        for (int i = 0; i < placed; i++) {
            if (adPosition(i) == position) {
                return i;
            }
        }
        return -1;
    }

    private int itemPosition(int position) {
        int placed = placedAdCount();
        int before = 0;
        // Subtracts the ads placed before the position. E.g. offset 2, interval 3: position 5 has
        // one ad before it, so it shows wrapped item 4.
        while (before < placed && adPosition(before) < position) {
            before++;
        }
        return position - before;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + placedAdCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are checked first; any other position takes the wrapped adapter's type for its item.
        return adIndexAt(position) >= 0 ? VIEW_TYPE_AD : adapter.getItemViewType(itemPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(adLayoutId, parent, false));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(this, ads.get(adIndexAt(position)), manager, false);
        } else {
            adapter.onBindViewHolder(holder, itemPosition(position));
        }
    }

    public static class Builder {
        private final Activity activity;
        private final RecyclerView.Adapter adapter;
        private final int adLayoutId;

        /**
         * @param adLayoutId the ad item layout; it holds a view with id native_ad_image and may
         *                   hold native_ad_title, native_ad_brief, native_ad_background and
         *                   native_ad_button
         */
        public Builder(Activity activity, RecyclerView.Adapter adapter, int adLayoutId) {
            this.activity = activity;
            this.adapter = adapter;
            this.adLayoutId = adLayoutId;
        }

        /** Builds the wrapper and asks the manager for its ads. */
        public NativeAdWrapAdapter create() {
            NativeAdWrapAdapter wrap = new NativeAdWrapAdapter(activity, adapter, adLayoutId);
            // Until the manager hands over ads and a config, only the wrapped items show.
            wrap.manager.loadAds(activity, wrap);
            return wrap;
        }
    }
}
