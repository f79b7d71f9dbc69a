/*
 * Stores per-level high scores in Firestore under root/levelId/record/userId, with a separate root
 * collection when the debug flag is set. upScore first asks isMoreThanScore whether any stored
 * high_score is strictly greater. Only when none is does reallyUpScore merge a Records document
 * for the user. readHighScore fetches the single largest high_score for a level. Results arrive
 * through Firestore completion listeners, and failures reach the callbacks as false or 0 rather
 * than being thrown.
 */
package com.zaldelia.ixtafen.draw.puzzle.database

import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.model.Records
import com.zaldelia.utils.LogUtils
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions

class FireBaseDb {

    private val mDatabase: FirebaseFirestore

    companion object {
        private const val RELEASE_ROOT_PATH = "records"
        private const val DEBUG_ROOT_PATH = "records_test"
        private const val RECORDS_CHILD_PATH = "record"
        private const val RECORDS_HIGH_SCORE = "high_score"
        /**
         * This is evaluated once, when the companion is initialised, so the debug or release root
         * is fixed for the life of the process.
         */
        private val RECORDS_ROOT_PATH = if (Config.APP_DEBUG) DEBUG_ROOT_PATH else RELEASE_ROOT_PATH

        val instance: FireBaseDb = FireBaseDb()
    }

    init {
        mDatabase = FirebaseFirestore.getInstance()
    }

    /**
     * 判断是否已有高于该分数的记录   true:存在更高记录，false:不存在更高记录
     */
    private fun isMoreThanScore(levelId: String, score: Int, end: (Boolean) -> Unit, err: (Throwable?) -> Unit) {
        // The comparison is strict. With 120 stored, a submit of 120 finds nothing greater and may
        // upload, while a submit of 100 finds the 120 document and is reported as beaten.
        mDatabase.collection(RECORDS_ROOT_PATH)
            .document(levelId)
            .collection(RECORDS_CHILD_PATH)
            .whereGreaterThan(RECORDS_HIGH_SCORE, score)
            .get()
            .addOnCompleteListener { task ->
                LogUtils.err("isMoreThanScore", task.isSuccessful, task.exception?.message)
                if (task.isSuccessful) {
                    // An empty result means no higher record exists, and any returned document
                    // means one does.
                    if (task.result != null &&
                        (task.result?.documents == null ||
                            task.result?.documents?.size == 0)
                    ) {
                        end.invoke(false)
                    } else {
                        end.invoke(true)
                    }
                } else {
                    err.invoke(task.exception)
                }
            }
    }

    /**
     * 上传真正的的分数
     */
    private fun reallyUpScore(levelId: String, userId: String, score: Int, end: (Boolean) -> Unit) {
        // 以当前模式为文档路径
        mDatabase.collection(RECORDS_ROOT_PATH)
            .document(levelId)
            .collection(RECORDS_CHILD_PATH)
            // 以本机为key创建排行
            .document(userId)
            // 保存游戏成绩
            .set(Records(userId, score), SetOptions.merge())
            // 当游戏成绩提交完成时触发
            .addOnCompleteListener { task ->
                LogUtils.err("reallyUpScore", task.isSuccessful)
                // The caller learns only whether the merge write succeeded, not the stored value.
                end.invoke(task.isSuccessful)
            }
    }

    /**
     * 读取关卡的最高分数
     */
    fun readHighScore(levelId: String, end: (Int) -> Unit) {
        mDatabase.collection(RECORDS_ROOT_PATH)
            .document(levelId)
            .collection(RECORDS_CHILD_PATH)
            .orderBy("high_score", Query.Direction.DESCENDING)
            .limit(1)
            .get()
            .addOnCompleteListener { task ->
                LogUtils.err("readHighScore", task.isSuccessful)
                if (task.isSuccessful) {
                    val documents: List<DocumentSnapshot>? = task.result?.documents
                    val scoreData: Any? = if (task.result != null && documents != null && documents.isNotEmpty()) {
                        documents[0].get("high_score")
                    } else null
                    if (scoreData != null) {
                        // Firestore returns stored integers as Long, so the value is narrowed to
                        // Int here.
                        end.invoke(if (scoreData is Long) scoreData.toInt() else scoreData as Int)
                    } else {
                        // A level with no records reads as 0, the same as a failed query below.
                        end.invoke(0)
                    }
                } else {
                    end.invoke(0)
                }
            }
    }


    /**
     * 上传本地分数
     */
    fun upScore(levelId: String, userId: String, score: Int, end: (Boolean) -> Unit) {
        // 判断是真的创造了新分数
        isMoreThanScore(levelId, score, {
            // A false from the check means nothing stored is higher, so the write goes ahead and
            // its success becomes the result.
            if (!it) {
                // 将新分数上传生效
                reallyUpScore(
                    levelId,
                    userId,
                    score,
                    end
                )
            } else {
                end.invoke(false)
            }
        }, {
            // A failed check is reported the same way as being outscored: false, with no write
            // attempted.
            end.invoke(false)
        })
    }
}
