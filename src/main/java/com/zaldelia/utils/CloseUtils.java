/*
 * Closes each given Closeable in order, skipping nulls; an IOException from one is dropped so the
 * rest still close, while other exceptions still propagate and stop the loop.
 */
package com.zaldelia.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and readers, ignoring nulls and close failures.
 */
public class CloseUtils {

    public static void closeIOQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
