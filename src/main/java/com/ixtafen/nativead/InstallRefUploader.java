/*
 * Sends a stored install referrer URL on a background thread and deletes it after a 200 response.
 * The URL is read from the "s" key of the ".installRef" preferences, and reuploadAllowed keeps a
 * new attempt from starting while one is pending.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class InstallRefUploader
{
    /**
     * Cleared before each attempt, and set again only when the request throws or returns a status
     * other than 200 or 500. After a 200 or a 500, or when no URL is stored, later calls do
     * nothing for the rest of the process.
     */
    private static AtomicBoolean reuploadAllowed = new AtomicBoolean(true);
    static void clearInstallRef(Context ct)
    {
        removeStoredRef(ct);
    }

    private static String getInstallRef(Context ct)
    {
        SharedPreferences sp = ct.getSharedPreferences(".installRef", Context.MODE_PRIVATE);
        return sp.getString("s", null);
    }

    public static void reuploadInstallRef(final Context ct)
    {
        if (reuploadAllowed.get())
        {
            reuploadAllowed.set(false);
            final String ref = getInstallRef(ct);
            if (!TextUtils.isEmpty(ref))
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            HttpURLConnection connection = (HttpURLConnection) new URL(ref).openConnection();
                            int ret = connection.getResponseCode();
                            // Only 200 removes the stored URL; a 500 leaves it stored but blocks
                            // further attempts.
                            if (ret == HttpURLConnection.HTTP_OK)
                            {
                                AdLog.info("reUpload install successfully");
                                clearInstallRef(ct);
                            }
                            else if (ret != HttpURLConnection.HTTP_INTERNAL_ERROR)
                            {
                                reuploadAllowed.set(true);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            reuploadAllowed.set(true);
                        }
                    }
                }).start();
            }
        }
    }
    private static void removeStoredRef(Context ct)
    {
        ct.getSharedPreferences(".installRef", Context.MODE_PRIVATE)
                .edit().remove("s").apply();
    }
}
