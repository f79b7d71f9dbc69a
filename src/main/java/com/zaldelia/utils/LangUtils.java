/*
 * Maps the device's configured locales to one of the int constants that the Lang annotation
 * checks. The public selectFirstLanguage reads the locale list on Android N and later, or the
 * single configuration locale on older versions. It asks the private overload to classify each
 * Locale by language code. NONE marks an unsupported language and is replaced by ENG before
 * returning, so callers never receive it.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * 语言选择工具类
 */
public class LangUtils {
    private static final int NONE = -1;
    public static final int ZH = 0;
    public static final int ZH_R_CN = 1;
    public static final int ENG = 2;
    public static final int KO_KR = 3;
    public static final int DE = 4;
    public static final int ES = 5;
    public static final int FR = 6;
    public static final int IT = 7;
    public static final int JA = 8;
    public static final int PT = 9;
    public static final int RO = 10;
    public static final int RU = 11;
    public static final int UK = 12;
    public static final int TR = 13;

    /**
     * With source retention, this annotation lets lint check int arguments and return values, and
     * it leaves no trace at runtime.
     */
    @IntDef({ZH, ZH_R_CN, ENG, KO_KR, DE, ES, FR, IT, JA, PT, RO, RU, UK, TR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Lang {
    }

    /**
     * 选择系统语言
     *
     * @return 语言枚举
     */
    @Lang
    public static int selectFirstLanguage(Context ctx) {
        // Locales are tried in preference order, and the first supported one wins. For [sw-KE,
        // fr-FR], sw gives NONE and fr gives FR; if no locale is supported, the result is ENG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = ctx.getResources().getConfiguration().getLocales();
            for (int i = 0; i < localeList.size(); i++) {
                Locale locale = localeList.get(i);
                int res = selectFirstLanguage(locale);
                if (res != NONE) {
                    return res;
                }
            }
            return ENG;
        } else {
            Locale locale = ctx.getResources().getConfiguration().locale;
            int res = selectFirstLanguage(locale);
            if (res != NONE) {
                return res;
            }
            return ENG;
        }
    }

    /**
     * Compares the language against the code that Locale itself produces for each name; only
     * Chinese also looks at the country.
     */
    private static int selectFirstLanguage(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        //判断当前语言是否在列表中
        if (language.equals(new Locale("zh").getLanguage())) {
            // The country is compared case-insensitively, so zh-CN gives ZH_R_CN, while zh-TW,
            // zh-HK or plain zh give ZH.
            if (country.equalsIgnoreCase("CN")) {
                //zh-rCN
                return ZH_R_CN;
            }

            //zh-rTW 暂时不用多加一个语言
            return ZH;
        } else if (language.equals(new Locale("en").getLanguage())) {
            //英文
            return ENG;
        } else if (language.equals(new Locale("ko").getLanguage())) {
            //韩国
            return KO_KR;
        } else if (language.equals(new Locale("de").getLanguage())) {
            //德国
            return DE;
        } else if (language.equals(new Locale("es").getLanguage())) {
            //西班牙
            return ES;
        } else if (language.equals(new Locale("fr").getLanguage())) {
            //法国
            return FR;
        } else if (language.equals(new Locale("it").getLanguage())) {
            //意大利
            return IT;
        } else if (language.equals(new Locale("ja").getLanguage())) {
            //日本
            return JA;
        } else if (language.equals(new Locale("pt").getLanguage())) {
            //葡萄牙
            return PT;
        } else if (language.equals(new Locale("ro").getLanguage())) {
            //罗马尼亚
            return RO;
        } else if (language.equals(new Locale("ru").getLanguage())) {
            //俄罗斯
            return RU;
        } else if (language.equals(new Locale("uk").getLanguage())) {
            //乌克兰
            return UK;
        } else if (language.equals(new Locale("tr").getLanguage())) {
            //土耳其
            return TR;
        }
        return NONE;
    }
}
