/*
 * Shows a "load more" panel whose content is a RecyclerView inflated from a layout and looked up
 * in initView. All of the pull, release, result and loading callbacks are empty, so the panel
 * shows no change of its own during a pull. setAdapter depends on mRv already having been found by
 * initView.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.pull;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldelia.ixtafen.draw.puzzle.R;
import com.zaldelia.ixtafen.draw.puzzle.presenter.MainPresenter;
import com.zaldelia.pull.AbRefreshMoreView;
import com.zaldelia.utils.ScreenUtils;

public class RefreshMoreView extends AbRefreshMoreView {
    private RecyclerView mRv;

    public RefreshMoreView(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        // Inflated with attachToRoot false, so the base class gets the unattached view and decides
        // where it goes.
        return LayoutInflater.from(context).inflate(R.layout.view_refresh_more, this, false);
    }

    @Override
    protected void initView() {
        mRv = (RecyclerView) findViewFromId(R.id.rv_more);
    }

    @Override
    protected void onPullingUp() {

    }

    @Override
    protected int onCreateRefreshLimitHeight() {
        // A fixed 100000 is returned for every screen size.
        return 100000;
    }

    @Override
    protected void onReleaseState() {

    }

    @Override
    protected void onResultSuccess() {

    }

    @Override
    protected void onResultFail() {

    }

    @Override
    protected void onLoadingMore() {

    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Vertical grid, not reversed, whose column count comes from MainPresenter's SPAN_COUNT.
        GridLayoutManager manager = new GridLayoutManager(mContext, MainPresenter.Companion.getSPAN_COUNT(), GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item takes exactly one span, so each row holds SPAN_COUNT items; with
                // SPAN_COUNT 3, items 0 to 2 fill the first row.
                return 1;
            }
        });
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converted to pixels once, when the decoration is created; the int cast drops any
            // fraction.
            int topOffset = (int) ScreenUtils.dip2px(18.0F);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the top inset is set, so every item, including those in the first row, gets
                // an 18dp gap above it.
                outRect.top = topOffset;
            }
        });
        // Each call adds another decoration before the new layout manager and adapter replace the
        // old ones.
        mRv.setLayoutManager(manager);
        mRv.setAdapter(adapter);
    }
}
