/*
 * Wraps SharedPreferences files opened by name in private mode, choosing the typed getter or
 * setter from the runtime type of the value or default passed in. Writes through put are committed
 * synchronously and report success, while remove and clearAll use apply and return before the
 * write reaches disk.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class SPUtils {

    /**
     * 存储数据
     *
     * @param dataName 存储文件名字
     * @return 是否存储成功
     */
    public static boolean put(Context context, String dataName, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Null and any type not listed, such as Double, are stored as a string: null as an empty
        // string and others via toString, so reading them back needs a String default.
        if (value instanceof String) {
            if (TextUtils.isEmpty((CharSequence) value)) {
                editor.putString(key, "");
            } else {
                editor.putString(key, (String) value);
            }
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {//其他使用toString
            editor.putString(key, value == null ? "" : value.toString());
        }
        // commit blocks until the write finishes and returns whether it succeeded.
        return editor.commit();
    }

    /**
     * 读取中存储的数据
     *
     * @param dataName     存储文件名字
     * @param defaultValue 默认值
     * @return 存储的值或者默认值
     */
    public static Object get(Context context, String dataName, String key,
                          Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
        // The default's type picks the getter, so it must match how the key was stored;
        // SharedPreferences throws ClassCastException on a mismatch.
        if (defaultValue instanceof String) {
            String defStr = (String) defaultValue;
            if (TextUtils.isEmpty(defStr)) {
                return sp.getString(key, "");
            } else {
                return sp.getString(key, defStr);
            }
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }

        // A null default, or one of any other type, returns null without reading a value.
        return null;
    }

    /**
     * 判斷key 是否存在
     *
     * @param dataName 存储文件名字
     */
    public static boolean contains(Context context, String dataName, String key) {
        SharedPreferences sp = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 移除key
     *
     * @param dataName 存储文件名字
     */
    public static void remove(Context context, String dataName, String key) {
        SharedPreferences sp = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // apply writes asynchronously, so there is no success flag to return.
        editor.apply();
    }

    /**
     * 清空所有的数据
     *
     * @param dataName 存储文件名字
     */
    public static void clearAll(Context context, String dataName) {
        SharedPreferences sp = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 获取所有数据
     *
     * @param dataName 存储文件名字
     * @return 存储的所有键值对
     */
    public static Map<String, ?> getAll(Context context, String dataName) {
        SharedPreferences sp = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
        return sp.getAll();
    }

}
