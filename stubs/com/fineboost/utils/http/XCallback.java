// Stand-in for the ad SDK maker's HTTP callback com.fineboost.utils.http.XCallback, which no
// registry serves.
package com.fineboost.utils.http;

public interface XCallback {
    void onFailure(Response response, int errorCode, String errorMessage);

    void onResponse(Response response);
}
