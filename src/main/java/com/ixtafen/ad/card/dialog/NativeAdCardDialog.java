/*
 * Runs the card pager of the more-games dialog. onCreate builds the pager, then selects card 0.
 * After that, select runs each time the pager comes to rest on a snapped page. select is the only
 * place the current card changes: it sets the isCurrentItem flags, rebinds the old and new rows,
 * tells the listener and re-arms nextPage. nextPage only scrolls the pager, and the scroll
 * listener's idle branch then selects the new page. The close reveal and page turns share one
 * main-thread Handler, which onDismiss clears before releasing the adapter and reporting the
 * close.
 */
package com.ixtafen.ad.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.ad.card.R;
import com.ixtafen.ad.card.adapter.CardPagerAdapter;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.zaldelia.utils.PackageUtils;

/**
 * The more-games dialog: the config's cards in a pager, one page each. A page that comes into view
 * is reported selected (its video plays); the pages turn by themselves every few seconds for
 * loopCount rounds until the user swipes; a card's button opens its link, or its store page; the
 * close button shows after closeStartDelay seconds.
 */
public class NativeAdCardDialog extends Dialog implements DialogInterface.OnDismissListener {
    /**
     * Time in milliseconds that each page stays before nextPage turns it.
     */
    private static final long PAGE_TIME = 4000;

    /**
     * Whether the dialog was showing when its state was last saved.
     */
    public static boolean mSaveInstanceShowing = false;

    private final ConfigInfo configInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnNativeAdCardListener listener;
    private CardPagerAdapter adapter;
    private RecyclerView pager;
    /**
     * -1 means no card is selected yet, so the first select(0) goes ahead and has no earlier row
     * to refresh.
     */
    private int current = -1;
    /**
     * Counts each wrap back to card 0. Paging stops once this reaches loopCount, and a drag jumps
     * it straight there.
     */
    private int rounds = 0;

    public NativeAdCardDialog(@NonNull Context context, @NonNull ConfigInfo configInfo) {
        super(context, R.style.NacDialogStyle);
        this.configInfo = configInfo;
        setCanceledOnTouchOutside(false);
        // The dialog is its own dismiss listener, so its cleanup runs. A later
        // setOnDismissListener call would replace it.
        setOnDismissListener(this);
    }

    public void setOnNativeAdCardListener(OnNativeAdCardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nac_card_dialog);
        ((TextView) findViewById(R.id.nacTitle)).setText(configInfo.title);

        View close = findViewById(R.id.nacClose);
        close.setOnClickListener(v -> dismiss());
        // Runs on the main looper; for example, closeStartDelay 3 shows the close button after
        // 3000 ms. onDismiss cancels it if the dialog closes first.
        handler.postDelayed(() -> close.setVisibility(View.VISIBLE), configInfo.closeStartDelay * 1000L);

        pager = findViewById(R.id.nacPager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // The snap helper makes each fling settle on one whole card, and the idle branch below
        // asks it which card that is.
        snapHelper.attachToRecyclerView(pager);
        adapter = new CardPagerAdapter(configInfo.adList, configInfo);
        // The click listener's holder and index are ignored; only the card's AdInfo decides what
        // opens.
        adapter.setOnClickListener((holder, adInfo, index) -> openStore(adInfo));
        pager.setAdapter(adapter);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Once the user drags, rounds equals loopCount, so select never re-posts
                    // nextPage for the rest of this dialog's life.
                    rounds = configInfo.loopCount;
                    handler.removeCallbacks(nextPage);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Both user swipes and nextPage's smooth scrolls end here. This is where a
                    // page becomes current.
                    View view = snapHelper.findSnapView(layoutManager);
                    if (view != null) {
                        select(layoutManager.getPosition(view));
                    }
                }
            }
        });
        // onCreate runs on the first show, so onShow reaches only a listener set before show was
        // called.
        if (listener != null) {
            listener.onShow();
        }
        // With no cards nothing is selected and nextPage is never posted.
        if (!configInfo.adList.isEmpty()) {
            select(0);
        }
    }

    @Override
    public void show() {
        // Cleared on every show; onSaveInstanceState sets it again from isShowing.
        mSaveInstanceShowing = false;
        super.show();
    }

    @NonNull
    @Override
    public Bundle onSaveInstanceState() {
        mSaveInstanceShowing = isShowing();
        return super.onSaveInstanceState();
    }

    private void select(int position) {
        // The pager going idle on the page already current does nothing, so the listener hears
        // each selection once and the timer is not restarted.
        if (position == current) {
            return;
        }
        int previous = current;
        current = position;
        for (int i = 0; i < configInfo.adList.size(); i++) {
            // Exactly one card carries the flag, the one at position; the adapter reads it when
            // the rows are rebound below.
            configInfo.adList.get(i).isCurrentItem = i == position;
        }
        if (previous >= 0) {
            adapter.notifyItemChanged(previous);
        }
        adapter.notifyItemChanged(position);
        if (listener != null) {
            listener.onAdSelect(configInfo.adList.get(position));
        }
        // A pending turn is dropped first, so there is never more than one queued.
        handler.removeCallbacks(nextPage);
        // Needs at least two cards, which also keeps nextPage's modulo from dividing by zero. With
        // 3 cards and loopCount 2 it goes 0,1,2,0 (rounds 1),1,2,0 (rounds 2), then stops on card
        // 0.
        if (rounds < configInfo.loopCount && configInfo.adList.size() > 1) {
            handler.postDelayed(nextPage, PAGE_TIME);
        }
    }

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Counts a round when it wraps to 0 before scrolling, so the select that follows sees
            // the new count.
            int next = (current + 1) % configInfo.adList.size();
            if (next == 0) {
                rounds++;
            }
            pager.smoothScrollToPosition(next);
        }
    };

    private void openStore(AdInfo adInfo) {
        // The click is reported before leaving the app.
        if (listener != null) {
            listener.onAdClick(adInfo);
        }
        if (adInfo.link != null && !adInfo.link.isEmpty()) {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the dialog's context is not
            // an activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.link))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // With no link, the card's package name goes to PackageUtils.rateGoogleStore instead.
            PackageUtils.rateGoogleStore(getContext(), adInfo.pkg);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passing null removes every pending task on this handler: the close reveal and the page
        // turn.
        handler.removeCallbacksAndMessages(null);
        // adapter is null only if the dialog was dismissed before onCreate ran.
        if (adapter != null) {
            adapter.onDestroy();
        }
        if (listener != null) {
            listener.onClose();
        }
    }
}
