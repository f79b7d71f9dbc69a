/*
 * Collects fragments with optional titles, icon resources or ready-made views, then gives each tab
 * of an attached TabLayout a custom view built from them. setWith must come first, because it
 * stores the TabLayout and registers the selection listener, and later calls that use !! rely on
 * it. notifyViewChanger then assigns views by index to tabs that already exist. Font colours, font
 * size, icon size and badge image are read only when views are built, so they must be set before
 * notifyViewChanger. Badge visibility per index is cached in mMsgMap.
 */
package com.zaldelia.lib.ui.tab

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zaldelia.lib.ui.R
import com.zaldelia.lib.ui.adapter.fgm.TagObject
import com.zaldelia.utils.ViewAnimatorUtil
import com.google.android.material.tabs.TabLayout
import java.util.Hashtable

class AdornTabLayout(private val mContext: Context) {

    private var mTabListener: OnTabSelectedListener? = null
    private var mOnTabChangeListener: OnTabChangeListener? = null
    private var mTabLayout: TabLayout? = null
    private val mFgms = mutableListOf<TagObject<Fragment>>()
    private val mTitle = mutableListOf<String>()
    private val mResIds = mutableListOf<Int>()
    /**
     * Caller-supplied tab views. They are used only when there is one for every fragment, and
     * while this list is non-empty the selection listener no longer restyles tabs.
     */
    private val mTabView = mutableListOf<View>()
    /**
     * Last badge state for each tab index, so a repeated setMsgState call with the same value does
     * nothing.
     */
    private val mMsgMap = Hashtable<Int, Boolean>()

    private var mFontSize = 0.0f
    /**
     * -1 marks a colour as unset; text colours change on selection only when both colours are set.
     */
    private var mFontNormalColor = -1
    private var mFontSelectColor = -1
    private var mResWidth = -1
    private var mResHeight = -1
    private var mMsgResId = -1


    /**
     * Sets the icon's selected flag and, when both colours are set, swaps the title colour. Tabs
     * without a custom view are ignored.
     */
    private fun changeTabStatus(tab: TabLayout.Tab, isSelect: Boolean) {
        val view = tab.customView ?: return
        val iv = view.findViewById<ImageView>(R.id.iv_tab)
        iv.isSelected = isSelect
        if (mFontSelectColor != -1 && mFontNormalColor != -1) {
            view.findViewById<TextView>(R.id.tv_tab).setTextColor(
                if (isSelect) mFontSelectColor else mFontNormalColor
            )
        }
    }

    /**
     * Inflates the view for one tab. Icons show only if there is exactly one per fragment, and
     * titles likewise. For example, after two addItem(fgm, resId) calls mResIds has 2 entries and
     * mTitle has 0, so the icons show and the text is hidden. Tab 0 starts in the selected style.
     */
    private fun getTabView(position: Int): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_tab_item, null)
        ViewAnimatorUtil.setOnClickScaleAnimator(view, 0.7f)
        val tv = view.findViewById<TextView>(R.id.tv_tab)
        val iv = view.findViewById<ImageView>(R.id.iv_tab)
        //图标
        if (mResIds.size <= 0 || mFgms.size != mResIds.size) {
            iv.visibility = View.GONE
        } else {
            iv.setImageResource(mResIds[position])
            iv.isSelected = (position == 0)
            iv.visibility = View.VISIBLE
            if (mResWidth > 0 && mResHeight > 0) {
                val params = LinearLayout.LayoutParams(mResWidth, mResHeight)
                params.gravity = Gravity.CENTER
                iv.layoutParams = params
            }
        }
        //消息
        if (mMsgResId != -1) view.findViewById<ImageView>(R.id.iv_msg)
            .setImageResource(mMsgResId)
        //字体
        if (mTitle.size <= 0 || mFgms.size != mTitle.size) {
            tv.visibility = View.GONE
        } else {
            if (mFontSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize)
            }
            tv.text = mTitle[position]
            if (mFontSelectColor != -1 && mFontNormalColor != -1) {
                tv.setTextColor(
                    if (position == 0) mFontSelectColor else mFontNormalColor
                )
            } else if (mFontNormalColor != -1) {
                tv.setTextColor(mFontNormalColor)
            }
            tv.visibility = View.VISIBLE
        }

        // A tap on the view reports its index to mOnTabChangeListener.
        view.setOnClickListener {
            mOnTabChangeListener?.onTabChange(position)
        }
        return view
    }

    private fun initListener() {
        mTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                mTabListener?.onTabReselected(tab.customView)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Generated views are restyled only when no caller views were added.
                if (mTabView.size == 0) changeTabStatus(tab, true)
                mTabListener?.onTabSelected(tab.customView)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (mTabView.size == 0) changeTabStatus(tab, false)
                mTabListener?.onTabUnselected(tab.customView)
            }
        })
    }

    fun addItem(fgm: Fragment, title: String, resId: Int) {
        // The tag is the class name plus the current count, so a MainFragment added third gets
        // MainFragment2, and two fragments of one class get different tags.
        mFgms.add(TagObject(fgm.javaClass.name + mFgms.size, fgm))
        mTitle.add(title)
        mResIds.add(resId)
    }

    /**
     * Mixing this overload with the others leaves mTabView shorter than mFgms, and
     * notifyViewChanger then falls back to generated views.
     */
    fun addItem(fgm: Fragment, tabView: View) {
        mFgms.add(TagObject(fgm.javaClass.name + mFgms.size, fgm))
        mTabView.add(tabView)
    }

    fun addItem(fgm: Fragment, resId: Int) {
        mFgms.add(TagObject(fgm.javaClass.name + mFgms.size, fgm))
        mResIds.add(resId)
    }

    fun getFragments(): List<TagObject<Fragment>> = mFgms

    /**
     * Replaces the custom view of each existing tab at 0 until the fragment count; indices without
     * a tab are skipped.
     */
    fun notifyViewChanger() {
        for (i in 0 until mFgms.size) {
            val tab = mTabLayout!!.getTabAt(i)
            if (tab != null) {
                tab.customView = if (mTabView.size == mFgms.size) mTabView[i] else getTabView(i)
            }
        }
    }

    fun setFontColor(normalResId: Int, selectResId: Int) {
        mFontNormalColor = ContextCompat.getColor(mContext, normalResId)
        mFontSelectColor = ContextCompat.getColor(mContext, selectResId)
    }

    /**
     * Sets only the normal colour, so selection leaves the text colour unchanged.
     */
    fun setFontColor(colorId: Int) {
        mFontNormalColor = ContextCompat.getColor(mContext, colorId)
    }

    fun setFontDipSize(size: Float) {
        mFontSize = size
    }

    fun setItemImageSize(width: Int, height: Int) {
        mResWidth = width
        mResHeight = height
    }

    fun setMsgResId(resId: Int) {
        mMsgResId = resId
    }

    fun setMsgState(index: Int, hasMsg: Boolean) {
        // Unchanged states return early. The new state is cached even when the tab or its view is
        // missing, so a later identical call will not apply it.
        if (mMsgMap.containsKey(index) && mMsgMap[index] == hasMsg) return
        mMsgMap[index] = hasMsg
        val tab = mTabLayout!!.getTabAt(index) ?: return
        tab.customView?.findViewById<View>(R.id.iv_msg)
            ?.setVisibility(if (hasMsg) View.VISIBLE else View.GONE)
    }

    fun setOnTabChangerListener(listener: OnTabChangeListener) {
        mOnTabChangeListener = listener
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        mTabListener = listener
    }

    fun setTabLayoutBgColor(colorId: Int) {
        mTabLayout!!.setBackgroundColor(ContextCompat.getColor(mContext, colorId))
    }

    /**
     * Adds a new selection listener on every call.
     */
    fun setWith(tabLayout: TabLayout) {
        mTabLayout = tabLayout
        initListener()
    }

}
