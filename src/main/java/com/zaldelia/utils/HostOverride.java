package com.zaldelia.utils;

/**
 * The setting that points the program's service hosts at this machine: when the system property
 * {@code hosts.override} holds a base URL (such as {@code http://127.0.0.1:18080}), a service URL
 * {@code https://host/path} becomes {@code <base>/host/path}; unset, URLs pass unchanged.
 */
public final class HostOverride {
    public static final String PROPERTY = "hosts.override";

    private HostOverride() {
    }

    public static String apply(String url) {
        // The property is read on every call, so setting it takes effect at once.
        String base = System.getProperty(PROPERTY);
        int scheme = url == null ? -1 : url.indexOf("://");
        if (base == null || base.isEmpty() || scheme < 0) return url;
        // The scheme and its "://" are dropped, while the port, path and query carry over.
        return base + "/" + url.substring(scheme + 3);
    }
}
