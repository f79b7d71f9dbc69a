/*
 * Reads and submits leaderboard scores over HTTP, converting between a flat JSON object of
 * key-to-integer pairs and lists of Score. Each public call builds an RxJavaCreate subclass. Its
 * subscribe performs the request and emits one list, its onNext passes that list to the caller's
 * callback, and its onError passes a substitute list instead. The single-score upScore wraps the
 * list version, so both share the admin shortcut and the failure fallback.
 */
package com.zaldelia.ixtafen.draw.puzzle.data

import android.text.TextUtils
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.model.Score
import com.zaldelia.ixtafen.draw.puzzle.net.NetConfig
import com.zaldelia.ixtafen.draw.puzzle.net.http.HttpUtils
import com.zaldelia.utils.HostOverride
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONObject

object ScoreData {

    /**
     * json -> list
     */
    private fun jsonToList(json: String): MutableList<Score> {
        val list = mutableListOf<Score>()
        val jsonObject = JSONObject(json)
        val iterator = jsonObject.keys()
        // Each top-level key becomes one Score. The list follows the object's key iteration order,
        // and getInt throws JSONException when a value is not numeric.
        while (iterator.hasNext()) {
            val key = iterator.next()
            val score = jsonObject.getInt(key)
            list.add(Score(key, score))
        }

        return list
    }

    /**
     * list -> json
     */
    private fun listToJson(list: List<Score>): String {
        val jsonObject = JSONObject()
        // put replaces an earlier value under the same key, so for duplicates the last one wins:
        // [a=3, a=5] becomes {"a":5}.
        list.forEach {
            jsonObject.put(it.key, it.score)
        }
        return jsonObject.toString()
    }

    /**
     * 请求所有榜单数据
     */
    fun requestAllScore(end: (List<Score>) -> Unit) {
        object : RxJavaCreate<MutableList<Score>>() {

            override fun onError(e: Throwable?) {
                super.onError(e)
                // A failed request yields an empty list, the same as an empty response body.
                end.invoke(mutableListOf())
            }

            override fun subscribe(emitter: ObservableEmitter<MutableList<Score>>) {
                super.subscribe(emitter)
                // 获取所在榜单数据
                val json = HttpUtils.get(HostOverride.apply(NetConfig.SCORE_URL))
                val list = mutableListOf<Score>()
                if (!TextUtils.isEmpty(json)) {
                    list.addAll(jsonToList(json!!))
                }
                emitter.onNext(list)
                emitter.onComplete()
            }

            override fun onNext(o: MutableList<Score>) {
                super.onNext(o)
                end.invoke(o)
            }
        }
    }

    /**
     * 更新分数(单一)
     *
     * @param end 当返回 null 已最新数据为主，反之已返回数据为主
     */
    fun upScore(score: Score, end: (Score?) -> Unit) {
        upScore(listOf(score)) {
            // Only the first returned entry is used. An empty list, from admin mode or an empty
            // response, gives null, while a failed request hands back the submitted score through
            // the list version's fallback.
            end.invoke(if (it.isNotEmpty()) it[0] else null)
        }
    }

    /**
     * 更新分数
     *
     * @param upList 需要更新的数据集合
     * @param end 需以接口返回数据为主
     */
    fun upScore(upList: List<Score>, end: (List<Score>) -> Unit) {
        // No request is built here, and the callback runs before this method returns.
        if (Config.APP_ADMIN) {
            // Admin 不走统计更新
            end.invoke(mutableListOf())
            return
        }

        object : RxJavaCreate<List<Score>>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
                // On failure the caller gets its own input back, so local values stand in for the
                // server's.
                end.invoke(upList)
            }

            override fun subscribe(emitter: ObservableEmitter<List<Score>>) {
                super.subscribe(emitter)
                // 更新榜单数据
                val json = listToJson(upList)
                val mediaType = "application/json".toMediaTypeOrNull()
                val retJson = HttpUtils.post(HostOverride.apply(NetConfig.SCORE_URL), mediaType, json)
                val retList = mutableListOf<Score>()
                if (!TextUtils.isEmpty(retJson)) {
                    retList.addAll(jsonToList(retJson!!))
                }
                emitter.onNext(retList)
                emitter.onComplete()
            }

            override fun onNext(o: List<Score>) {
                super.onNext(o)
                end.invoke(o)
            }
        }
    }
}
