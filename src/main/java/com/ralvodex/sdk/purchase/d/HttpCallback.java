package com.ralvodex.sdk.purchase.d;

import java.io.IOException;

/** The answer to a request of {@link HttpHelper}. */
public interface HttpCallback {
    void onFailure(HttpException e, IOException exception);

    void onResponse(HttpResponse response);
}
