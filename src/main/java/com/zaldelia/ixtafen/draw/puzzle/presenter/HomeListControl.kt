package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.app.Activity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.nativead.NativeAd
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.manager.NoSmoothGridLayoutManager
import com.zaldelia.ixtafen.draw.puzzle.model.GameListBean
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.HomeCardAdapter
import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.OnClickAdapterCardListener
import com.zaldelia.ixtafen.draw.puzzle.ui.iview.MainIView

/**
 * The level list of the main screen (`rv_home` inside `rl_list`): one difficulty's cards at a
 * time, taken from the presenter's list for that level type, in a grid of
 * [MainPresenter.SPAN_COUNT] columns with the footer card across the whole row.
 * The activity must implement [MainIView].
 */
class HomeListControl(private val mActivity: Activity) : OnGetViewHolder,
    OnClickAdapterCardListener<GameListBean> {

    /**
     * Construction throws ClassCastException if the activity does not implement MainIView.
     */
    private val mMainIView = mActivity as MainIView
    private var mLevelType = 1
    private var mAdapter: HomeCardAdapter? = null

    /**
     * The layout manager is attached once, on first use, after the activity's views exist.
     */
    private val mRecyclerView: RecyclerView by lazy {
        mActivity.findViewById<RecyclerView>(R.id.rv_home).also { rv ->
            val layoutManager = NoSmoothGridLayoutManager(
                mActivity, MainPresenter.SPAN_COUNT, RecyclerView.VERTICAL, false
            )
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The last position is the footer card.
                    val count = rv.adapter?.itemCount ?: 0
                    return if (position == count - 1) MainPresenter.SPAN_COUNT else 1
                }
            }
            rv.layoutManager = layoutManager
        }
    }

    /**
     * Shows the list of a level type (1, 2 or 4) from its start.
     */
    fun changeList(levelType: Int) {
        mLevelType = levelType
        val adapter = HomeCardAdapter(mActivity, mMainIView.getHomeList(levelType), this)
        adapter.setListType(levelType)
        // The presenter keeps a preview of the next group only while more levels exist.
        adapter.setHasMore(mMainIView.getHomeMoreList(levelType).isNotEmpty())
        mAdapter = adapter
        mRecyclerView.adapter = adapter
        mRecyclerView.scrollToPosition(0)
    }

    fun onNotifyList() {
        mAdapter?.notifyDataSetChanged()
    }

    fun onNotifyListAll(type: Int, hasMore: Boolean) {
        // Updates for another level type are ignored, because that list is rebuilt on its next
        // changeList.
        if (type != mLevelType) return
        mAdapter?.setHasMore(hasMore)
        mAdapter?.notifyDataSetChanged()
    }

    fun onNotifyListChange(index: Int) {
        mAdapter?.notifyItemChanged(index)
    }

    fun onNotifyListWordScoreChange(type: Int, index: Int) {
        if (type != mLevelType) return
        // An index that is out of range, or that is not a level card, is ignored.
        val bean = mMainIView.getHomeList(type).getOrNull(index)?.bean as? ImageBean ?: return
        mAdapter?.notifyWordScoreState(mRecyclerView, index, bean)
    }

    /**
     * After the level at [index] is done, scrolls to the next level card and plays its unlock.
     */
    fun onNotifyNextItem(index: Int) {
        val adapter = mAdapter ?: return
        val list = mMainIView.getHomeList(mLevelType)
        var next = index + 1
        // This skips non-level cards such as ads. Nothing happens when no level follows.
        while (next < list.size && list[next].bean !is ImageBean) next++
        if (next >= list.size) return
        val bean = list[next].bean as ImageBean
        mRecyclerView.smoothScrollToPosition(next)
        // The unlock is posted, so it starts after the scroll call has returned.
        mRecyclerView.post {
            adapter.playUnLockAnimation(mRecyclerView, list[next], bean.level, bean.diffType == 3, next)
        }
    }

    override fun getViewHolder(svgKey: String): HomeCardAdapter.MainHolder? {
        val adapter = mAdapter ?: return null
        // The card is found by key because ad cards shift positions. The result is null with no
        // adapter or an unknown key.
        val index = mMainIView.getHomeList(mLevelType)
            .indexOfFirst { (it.bean as? ImageBean)?.key == svgKey }
        if (index < 0) return null
        return adapter.getViewHolder(mRecyclerView, index)
    }

    override fun onAdapterClickItem(obj: GameListBean, position: Int) {
        val bean = obj.bean
        if (bean is ImageBean) {
            mMainIView.onClickImageBean(mLevelType, bean, position)
        } else if (bean is NativeAd) {
            // The card shows the ad handed back in place of the clicked one.
            obj.bean = mMainIView.onClickNativeAd(bean)
            mAdapter?.notifyItemChanged(position)
        }
    }

    override fun onUnLockTip(lockTopPosition: IntArray) {
        mMainIView.onClickUnLockCardTip(lockTopPosition)
    }
}
