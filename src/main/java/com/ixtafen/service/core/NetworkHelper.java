/*
 * Downloads a URL with HTTP GET into a file. It writes to the path plus ".cache" and then renames
 * that file onto the target, so the target path never holds a partly written file. Progress is
 * reported after each chunk, and any exception returns false.
 */
package com.ixtafen.service.core;

import com.zaldelia.utils.HostOverride;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {
    public static final String CACHE_SUFFIX = ".cache";

    public static boolean download(String url, String path, ProgressListener listener) {
        try {
            // The connection goes to the rewritten URL, but the listener still receives the
            // original url.
            URL downloadURL = new URL(HostOverride.apply(url));
            HttpURLConnection conn = (HttpURLConnection) downloadURL.openConnection();
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(8 * 1000);
            conn.setRequestMethod("GET");
            // getContentLength is -1 when the server sends no length, and that -1 is passed to the
            // listener as size.
            int size = conn.getContentLength();
            InputStream inputStream = conn.getInputStream();

            FileUtil.createFolder(path);
            // The old target is removed before the body is written, so a failed download leaves no
            // stale file at the target path.
            FileUtil.delFileIfExists(path);

            File target = new File(path);
            String cachePath = path + CACHE_SUFFIX;
            File cache = new File(cachePath);
            if (cache.exists()) cache.delete();
            FileOutputStream fileOutputStream = new FileOutputStream(cachePath);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            byte[] bytes = new byte[1024 * 256];
            int len;
            int count = 0;
            while ((len = bis.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
                count += len;
                if (listener != null) listener.notifyProgress(url, count, size);
            }
            fileOutputStream.close();
            bis.close();
            inputStream.close();

            if (target.exists()) target.delete();
            // The rename result is the method's result, so a failed rename also reports false.
            return FileUtil.rename(cache, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
