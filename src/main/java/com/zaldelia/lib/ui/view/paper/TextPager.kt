/*
 * Makes the text in a row of TabLayout tabs grow and change color toward the page the ViewPager is
 * scrolling to. setupWithViewPager stores the TabLayout and ViewPager and registers a scroll
 * listener. onChanged then puts a TextVariableView into each tab, reusing one that is already
 * there, and styles it from the size and color fields. The scroll listener only acts on tabs that
 * hold a TextVariableView, so onChanged must run after setupWithViewPager. The style setters only
 * reach the tabs on the next onChanged.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout

class TextPager (context: Context, titles: List<String>) {

    private val mContext: Context = context
    private val mTitles: List<String> = titles
    private var mOnClickListener: OnClickTabViewListener? = null
    private var mTabLayout : TabLayout? = null
    private var mViewPager: ViewPager? = null
    /**
     * Default sizes and colors match the defaults in TextVariableView.
     */
    private var mMaxSize: Float = ScreenUtils.dip2px(mContext, 20f)
    private var mMinSize: Float = ScreenUtils.dip2px(mContext, 12f)
    private var mSelectColor: Int = Color.BLACK
    private var mDefaultColor: Int = Color.parseColor("#808080")

    /**
     * Rebuilds each tab's custom view from mTitles and the current style, and throws if
     * setupWithViewPager has not stored a TabLayout yet.
     */
    fun onChanged() {
        initTitleView(mTabLayout!!)
    }

    fun setMaxTextSize(size: Float) {
        mMaxSize = size
    }

    fun setMinTextSize(size: Float) {
        mMinSize = size
    }

    fun setOnClickTabViewListener(listener: OnClickTabViewListener) {
        mOnClickListener = listener
    }

    fun setTextDefaultColor(color: Int) {
        mDefaultColor = color
    }

    fun setTextSelectColor(color: Int) {
        mSelectColor = color
    }

    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        mTabLayout = tabLayout
        mViewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {}

            // Splits the scroll between the tab at position and the next one. For position 1 and
            // positionOffset 0.3, tab 1 gets progress 0.7, tab 2 gets 0.3 and every other tab gets
            // 0.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val tab = tabLayout.getTabAt(position)
                val tabView = tab?.customView
                if (tabView is TextVariableView) {
                    // A zero offset means the page has settled on position, so only that tab is
                    // set fully selected.
                    if (positionOffset == 0f) {
                        tabView.setProgress(1f)
                    } else {
                        tabView.setProgress(1 - positionOffset)
                        val nextTabView = tabLayout.getTabAt(position + 1)?.customView
                        if (nextTabView is TextVariableView) {
                            nextTabView.setProgress(positionOffset)
                        }
                        // Resets every other tab so that none keeps progress left over from an
                        // earlier scroll.
                        for (i in 0..mTitles.size) {
                            if (i != position && i != position + 1) {
                                tabLayout.getTabAt(i)?.customView?.also { view ->
                                    if (view is TextVariableView) {
                                        view.setProgress(0f)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun initTitleView(tabLayout: TabLayout) {
        // This is null when no ViewPager is stored, and then every tab starts unselected.
        val curSelect = mViewPager?.currentItem
        mTitles.forEachIndexed { index, s ->
            tabLayout.getTabAt(index)?.also { tab ->
                val view = (tab.customView as? TextVariableView) ?: TextVariableView(mContext)

                view.apply {
                    // A tap reports the view id and tab index, then switches the ViewPager to that
                    // page.
                    setOnClickListener {
                        mOnClickListener?.onClickTabView(it.id, index)
                        mViewPager?.currentItem = index
                    }
                    tab.customView = this
                    setTextSelectColor(mSelectColor)
                    setTextDefaultColor(mDefaultColor)
                    setMinStateTextSize(mMinSize)
                    setMaxStateTextSize(mMaxSize)
                    setTitle(s)
                    setProgress(if (curSelect == index) 1f else 0f)
                    // reMeasure sizes the view to the title and redraws it, so it must come after
                    // the title and sizes are set.
                    reMeasure()
                }
            }
        }
    }

    /**
     * Sets progress 0 on every tab except curSelect, and needs a stored TabLayout.
     */
    private fun upTextState(curSelect: Int) {
        for (i in 0..mTitles.size) {
            val tab = mTabLayout!!.getTabAt(i)
            if (curSelect != i) {
                tab?.also { tab ->
                    tab.customView.takeIf { it is TextVariableView }?.also { view ->
                        (view as TextVariableView).setProgress(0f)
                    }
                }
            }
        }
    }

    /**
     * Callback for taps on a tab's custom view, given that view's id and the tab index.
     */
    interface OnClickTabViewListener {
        fun onClickTabView(viewId: Int, position: Int)
    }
}
