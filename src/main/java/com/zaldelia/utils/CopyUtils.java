/*
 * Puts a string on the system clipboard as plain text labelled "simple text", replacing the
 * current primary clip; the application context fetches the clipboard service.
 */
package com.zaldelia.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyUtils {

    public static void copyContent(Context context, String content) {
        ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("simple text",content);
        cmb.setPrimaryClip(clipData);
    }
}
