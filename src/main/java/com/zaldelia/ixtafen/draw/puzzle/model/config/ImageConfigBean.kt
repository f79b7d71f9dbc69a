/*
 * Mutable holder for one puzzle image's settings; reading a lateinit string before assigning it
 * throws.
 */
package com.zaldelia.ixtafen.draw.puzzle.model.config

class ImageConfigBean {
    lateinit var imgName: String
    var isVideo = false
    lateinit var svgName: String
    var col = 0
    var row = 0
    var level = 0
    var levelType = 0
    lateinit var jsonLan: String
}
