package com.zaldelia.lib.ui.tab;

import android.view.View;

/**
 * Callbacks for tab selection state changes, each passing the affected tab view.
 */
public interface OnTabSelectedListener {
    /**
     * 被选中
     *
     * @param textView tab
     */
    void onTabSelected(View textView);

    /**
     * tab重新点击
     *
     * @param textView tab
     */
    void onTabReselected(View textView);

    /**
     * tab未选中
     *
     * @param textView tab
     */
    void onTabUnselected(View textView);
}
