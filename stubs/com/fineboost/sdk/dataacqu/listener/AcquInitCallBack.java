// Stand-in for the data-acquisition SDK's init callback (com.fineboost.sdk.dataacqu), which no
// registry serves. Callers may override only what they need.
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    default void onInitSuccess() {
    }

    default void onInitFailed(String msg) {
    }
}
