package com.ixtafen.service.core;

import java.io.File;

/**
 * Cache locations come from FileDownloader, and validity is decided by IxtafenServiceConfig.
 */
public final class DefaultCacheFactory implements FileDownloader.CacheFactory {
    @Override
    public File onGetPath(String url) {
        return CachePaths.getCacheFile(this, url);
    }

    @Override
    public final boolean onInvalid(String url, File file) {
        return IxtafenServiceConfig.isCacheInvalid(url, file);
    }
}
