/*
 * Blocking HTTP helpers over OkHttp: GET and POST calls that return the response body as a string,
 * plus a POST that encrypts the request body and decrypts the reply. Each call builds its request,
 * sends it on a newly built client and runs it synchronously on the calling thread, so callers
 * must stay off Android's main thread. Non-2xx responses yield null, while network failures
 * surface as exceptions.
 */
package com.zaldelia.ixtafen.draw.puzzle.net.http;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zaldelia.utils.ende.EnDeParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    /**
     * Used as the read, connect and write timeout alike, in milliseconds, so each phase may take
     * up to 8 seconds.
     */
    private static final long TIME_OUT = 8000L;
    public static OkHttpClient getOkClient() {
        // A new client is created on every call, so nothing is shared between requests.
        return new OkHttpClient.Builder()
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public static Request getRequest(String url) {
        return new Request.Builder().url(url).build();
    }

    public static Response getResponse(String url) throws IOException {
        return getOkClient().newCall(getRequest(url)).execute();
    }

    @Nullable
    public static String get(String url) throws Exception {
        Response response = getResponse(url);
        // isSuccessful covers codes 200 to 299, so a 404, for example, returns null rather than
        // throwing.
        if (response.isSuccessful()) {
            return response.body().string();
        }
        return null;
    }

    public static Request postRequest(String url, RequestBody requestBody) {
        return new Request.Builder().url(url).post(requestBody).build();
    }

    public static Response postResponse(String url, MediaType type, String content) throws IOException {
        return getOkClient().newCall(postRequest(url, RequestBody.create(type, content))).execute();
    }

    public static String post(String url, MediaType type, String content) throws Exception {
        Response response = postResponse(url, type, content);
        if (response.isSuccessful()) {
            return response.body().string();
        }
        return null;
    }

    public static String enDePost(EnDeParams paramsBean, String url, MediaType type, String content) throws Exception {
        String enContent =EnDeUtils.encrypt(paramsBean.getTransformation(),
                paramsBean.getAlgorithm(),
                paramsBean.getKey(),
                content);
        String enResult = HttpUtils.post(url,type, enContent);
        // A null or empty reply skips decryption and gives null. The same cipher settings from
        // paramsBean are used in both directions, so they must match the server's.
        if (!TextUtils.isEmpty(enResult)) {
            return EnDeUtils.decrypt(paramsBean.getTransformation(),
                    paramsBean.getAlgorithm(),
                    paramsBean.getKey(),
                    enResult);
        }
        return null;
    }

}
