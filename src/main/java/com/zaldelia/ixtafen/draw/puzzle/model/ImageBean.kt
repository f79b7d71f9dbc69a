/*
 * Describes one puzzle picture: key, preview and svg paths, level, grid rows and columns, score
 * and flags, plus extras assigned after construction.
 */
package com.zaldelia.ixtafen.draw.puzzle.model

class ImageBean(
    val key: String,
    val previewPath: String,
    val svgPath: String,
    val svgName: String,
    val level: Int,
    var isVideo: Boolean,
    val row: Int,
    val col: Int,
    var score: Int,
    var isPlay: Boolean
) {

    var wordScore = 0

    //难度类型
    var diffType = 0

    //每张图片对应的json
    lateinit var jsonLau: String

    //是简单 一般 还是复杂关卡
    var levelType = LEVEL_TYPE_EASY

    companion object {
        /**
         * ConfigBean's default lookups switch on these values (1, 2, 4).
         */
        const val LEVEL_TYPE_EASY = 1//简单
        const val LEVEL_TYPE_GENERAL = 2//一般
        const val LEVEL_TYPE_DIFFICULT = 4//困难
    }

}
