/*
 * Syncs level configs and SVG word scores with the local SQL helpers. upAdminLocalArg adds only
 * configs whose svgKey is not yet stored. The three score methods do their database work inside an
 * RxJavaCreate subscription and report back through the end callback from onNext, onComplete or
 * onError. upLoadMyWord collects qualifying scores for ScoreData, and the map form of
 * upWordScoreToDb raises stored word scores only when the incoming one is higher.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import com.zaldelia.ixtafen.draw.puzzle.data.ScoreData
import com.zaldelia.ixtafen.draw.puzzle.database.LevelConfigSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.model.ConfigBean
import com.zaldelia.ixtafen.draw.puzzle.model.Score
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter

object DataUtil {

    /**
     * Existing keys are left as they are, so a stored config is never updated here. Two entries in
     * curList with the same new svgKey are both queued, because oldInfoMap is not refreshed inside
     * the loop.
     */
    fun upAdminLocalArg(curList: List<ConfigBean>) {
        val oldList = LevelConfigSQLHelper.getInstance().getAllSvgInfos()
        val oldInfoMap = HashMap<String, ConfigBean>()
        val upInfoList = ArrayList<ConfigBean>()
        for (configBean in oldList) {
            oldInfoMap[configBean.svgKey] = configBean
        }
        for (configBean in curList) {
            if (!oldInfoMap.containsKey(configBean.svgKey)) {
                upInfoList.add(configBean)
            }
        }
        // Skips the database call when every key already exists or curList is empty.
        if (!upInfoList.isEmpty()) {
            LevelConfigSQLHelper.getInstance().insertOrUpSvgInfos(upInfoList)
        }
    }

    fun upLoadMyWord(end:()->Unit) {
        object : RxJavaCreate<List<Score>>() {
            override fun subscribe(emitter: ObservableEmitter<List<Score>>) {
                super.subscribe(emitter)
                val svgInfoList = SvgSQLHelper.getInstance().getAllSvgInfos()
                val changeList = ArrayList<Score>()
                for (temp in svgInfoList) {
                    // A row counts when it has a word score and its score has reached it, or when
                    // it has none and its score exceeds row times col. For example, with row 3 and
                    // col 4 it needs a score of at least 13.
                    if ((temp.wordScore > 0 && temp.score >= temp.wordScore)
                        || (temp.wordScore == 0 && temp.score > temp.row * temp.col)) {
                        changeList.add(Score(temp.key, temp.score))
                    }
                }
                emitter.onNext(changeList)
                emitter.onComplete()
            }

            override fun onNext(scoreList: List<Score>) {
                super.onNext(scoreList)
                // end runs once either way: after ScoreData.upScore finishes, or at once when
                // nothing qualified.
                if (!scoreList.isEmpty()) {
                    ScoreData.upScore(scoreList) {
                        end()
                    }
                } else {
                    end()
                }
            }
        }
    }

    fun upWordScoreToDb(map: Map<String, Score>, end:()->Unit) {
        object : RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                val svgInfoList = SvgSQLHelper.getInstance().getAllSvgInfos()
                val changeList = ArrayList<Score>()
                for (temp in svgInfoList) {
                    if (map.containsKey(temp.key)) {
                        val score = map.getValue(temp.key)
                        // Keys in map with no stored row are ignored. Example with stored
                        // wordScore 5 and score 10: incoming 8 sets both to 10, incoming 12 sets
                        // wordScore to 12, and incoming 5 or less changes nothing.
                        if (score.score > temp.wordScore) {
                            if (score.score < temp.score) {
                                temp.wordScore = temp.score
                                // This mutates the Score object held in the caller's map, so the
                                // caller sees the raised value afterwards.
                                score.score = temp.score
                            } else {
                                temp.wordScore = score.score
                            }
                            changeList.add(score)
                        }
                    }
                }
                if (!changeList.isEmpty()) {
                    SvgSQLHelper.getInstance().upWordScore(changeList)
                }
                emitter.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                end()
            }
        }
    }

    fun upWordScoreToDb(svgKey:String, wordScore:Int, end: (isSuccess:Boolean)->Unit) {
        object : RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                // Writes wordScore as given, with no comparison against the stored values.
                SvgSQLHelper.getInstance().upWordScore(svgKey, wordScore)
                emitter.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                end(true)
            }

            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                end(false)
            }
        }
    }

}
