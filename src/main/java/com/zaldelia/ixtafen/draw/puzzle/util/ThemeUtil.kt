/*
 * Picks a display name from a JSON object keyed by language code. The key comes from
 * LangUtils.selectFirstLanguage, where 1 gives cn, 0 gives zh and any other value gives the device
 * locale language. It falls back to en, turns underscores into spaces, and returns an empty string
 * if neither key exists or parsing fails.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import android.content.Context
import com.zaldelia.utils.LangUtils
import org.json.JSONObject
import java.util.Locale

object ThemeUtil {

    fun getName(context: Context, languageJson: String): String {
        var language : String
        val locale: Locale = context.resources.configuration.locale

        language = if (1 == LangUtils.selectFirstLanguage(context)) {
            "cn"
        } else if (LangUtils.selectFirstLanguage(context) == 0){
            "zh"
        }else
            locale.getLanguage()

        try {
            val languageJsonObj = JSONObject(languageJson)
            if (languageJsonObj.has(language)) {
                return languageJsonObj.getString(language).replace("_", " ")
            } else if (languageJsonObj.has(DEFAULT_LANGUAGE)){
                return languageJsonObj.getString(DEFAULT_LANGUAGE).replace("_", " ")
            }
        }catch (e: Exception){  }
        return ""
    }

    private const val DEFAULT_LANGUAGE = "en"

}
