package com.ixtafen.policy.util

/** Colours for the policy HTML templates. */
object PolicyColorUtil {

    /** An ARGB int as a CSS colour: "rgba(r,g,b,a)" with alpha 0..1. */
    fun transferColor(color: Int): String {
        // ushr keeps alpha positive: 0x80FF0000 gives 128/255, about 0.5.
        val alpha = (color ushr 24) / 255f
        return "rgba(${(color shr 16) and 0xFF},${(color shr 8) and 0xFF},${color and 0xFF},$alpha)"
    }
}
