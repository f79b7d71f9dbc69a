/*
 * Sends a JSON body as an HTTP POST through HttpUtils and turns the XCallback results into calls
 * on the caller's HttpCallback. On failure the caller gets an HttpException holding the URL and an
 * IOException carrying the error code and message. On success it gets an HttpResponse copied from
 * the response code and content.
 */
package com.ralvodex.sdk.purchase.d;

import android.util.Log;

import com.fineboost.utils.http.HttpUtils;
import com.fineboost.utils.http.Response;
import com.fineboost.utils.http.XCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpHelper {
    public static void postJson(final String url, String jsonData, final HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");

        // The body is encoded with the platform default charset, and a null jsonData throws before
        // any request is made.
        HttpUtils.post(url, "2.0", null, true, params, jsonData.getBytes(), new XCallback() {
            @Override
            public void onFailure(Response response, int errorCode, String errorMessage) {
                Log.i("HttpsHelper", "onFailure: " + response.responseCode + " " + response.responseContent + " " + response.errorCode);
                // A null callback is allowed; a failure is then only logged and a success is
                // dropped.
                if (callback != null) {
                    HttpException e = new HttpException(url);
                    IOException exception = new IOException("ErrorCode: " + errorCode + "\nErrorMessage: " + errorMessage);
                    callback.onFailure(e, exception);
                }
            }

            @Override
            public void onResponse(Response response) {
                if (callback != null) {
                    HttpResponse httpResponse = new HttpResponse();
                    httpResponse.content = response.responseContent;
                    httpResponse.code = response.responseCode;
                    callback.onResponse(httpResponse);
                }
            }
        });
    }
}
