// Stand-in for the ad SDK maker's HTTP helper com.fineboost.utils.http.HttpUtils, which no registry
// serves: a plain POST over HttpURLConnection.
package com.fineboost.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * POSTs body with the given headers; an answer below 400 goes to onResponse, anything else to
     * onFailure. version and tag are taken as the callers pass them and not used. With async the
     * request runs on a new thread, and so does the callback.
     */
    public static void post(String url, String version, Object tag, boolean async, Map<String, String> headers,
                            byte[] body, XCallback callback) {
        Runnable call = () -> {
            Response response = new Response();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                try (OutputStream out = connection.getOutputStream()) {
                    if (body != null) out.write(body);
                }
                response.responseCode = connection.getResponseCode();
                boolean ok = response.responseCode < 400;
                response.responseContent = read(ok ? connection.getInputStream() : connection.getErrorStream());
                if (ok) {
                    callback.onResponse(response);
                } else {
                    response.errorCode = response.responseCode;
                    callback.onFailure(response, response.errorCode, connection.getResponseMessage());
                }
            } catch (IOException e) {
                response.errorCode = -1;
                callback.onFailure(response, response.errorCode, e.getMessage());
            }
        };
        if (async) new Thread(call).start();
        else call.run();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
