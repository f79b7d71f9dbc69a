/*
 * Checks that the preview and SVG files of each stored level decode as bitmaps and logs any
 * failure. testCheckSvgComplete runs checkLevelTypeSvg for level types 1, 2 and 4 in that order
 * inside an RxJavaCreate subscription, then logs and completes.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import android.graphics.BitmapFactory
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter

object GameUtil {

    private fun checkLevelTypeSvg(levelType: Int) {
        // last level number that was found
        var index = 0
        // Levels are probed from 1 upward and the scan stops at the first missing one. With levels
        // 1 to 5 stored, the loop breaks at 6 and index logs 5; at most 300 levels are checked.
        for (temp in 1 .. 300) {
            val svgInfo = SvgSQLHelper.getInstance().getLevelSvgInfoBean(levelType, temp)
            if (svgInfo != null) {
                val bitmap = BitmapFactory.decodeFile(svgInfo.previewPath)
                // A null result or a zero width or height counts as a failed decode, and the scan
                // still moves on to the next level.
                if (bitmap == null || bitmap.width == 0 || bitmap.height == 0) {
                    LogUtils.err("image", "test image err  $levelType  $temp   ${svgInfo.svgName}")
                }

                val bitmapSvg = BitmapFactory.decodeFile(svgInfo.svgPath)
                if (bitmapSvg == null || bitmapSvg.width == 0 || bitmapSvg.height == 0) {
                    LogUtils.err("image", "test svgImage err  $levelType  $temp  ${svgInfo.svgName}")
                }
                index = temp
            } else {
                break
            }
        }
        LogUtils.err("checkLevelTypeSvg", "test check levelType over!  $levelType  $index")
    }

    fun testCheckSvgComplete() {
        object: RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                checkLevelTypeSvg(1)
                checkLevelTypeSvg(2)
                checkLevelTypeSvg(4)
                LogUtils.err("testCheckSvgComplete", "test check levelType over!")
                emitter.onComplete()
            }
        }
    }

}
