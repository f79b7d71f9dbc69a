/*
 * Resolves a URL's cache file through FileDownloader.getFile.
 */
package com.ixtafen.service.core;

import java.io.File;

public abstract class CachePaths {
    public static File getCacheFile(FileDownloader.CacheFactory cacheFactory, String url) {
        return FileDownloader.getFile(url);
    }
}
