/*
 * Wraps a single OkHttpClient with 30-second connect, read and write timeouts and offers blocking
 * GET and POST calls. Each method builds a request, adds any optional headers, runs it
 * synchronously on the calling thread and packs the status code and the whole body text into an
 * HttpResponse. HTTP error statuses come back as ordinary responses, while connection failures and
 * timeouts surface as IOException. get2 and postJson are the header-less forms of getWithHeaders
 * and postJsonWithHeaders.
 */
package com.ixtafen.feedback.internal;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class HttpClient {
  private OkHttpClient client;

  public HttpClient() {
    client = new OkHttpClient.Builder()
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .build();
  }

  HttpResponse get2(String url) throws IOException {
    return getWithHeaders(url, null);
  }

  HttpResponse postJson(String url, String json) throws IOException {
    return postJsonWithHeaders(url, json, null);
  }

  HttpResponse getWithHeaders(String url, Map headers) throws IOException {
    Request.Builder builder = new Request.Builder()
        .url(url)
        .get();

    // Null or empty maps add no headers; entries are read as String pairs, and header() replaces
    // any earlier value under the same name.
    if (headers != null && !headers.isEmpty()) {
      Set<Map.Entry<String, String>> entries = headers.entrySet();
      for (Map.Entry<String, String> entry : entries) {
        builder.header(entry.getKey(), entry.getValue());
      }
    }

    // execute() blocks until the response arrives or a timeout fires, so callers have to stay off
    // the UI thread.
    Response response = client.newCall(builder.build()).execute();
    ResponseBody body = response.body();

    // string() reads the full body into memory and closes it, which releases the connection.
    return new HttpResponse(response.code(), body == null
        ? null
        : body.string());
  }

  HttpResponse postJsonWithHeaders(String url, String json, Map headers) throws IOException {
    Request.Builder builder = new Request.Builder()
        .url(url)
        .post(RequestBody.create(MediaType.parse("application/json"), json));

    if (headers != null && !headers.isEmpty()) {
      Set<Map.Entry<String, String>> entries = headers.entrySet();
      for (Map.Entry<String, String> entry : entries) {
        builder.header(entry.getKey(), entry.getValue());
      }
    }

    Response response = client.newCall(builder.build()).execute();
    ResponseBody body = response.body();
    return new HttpResponse(response.code(), body == null
        ? null
        : body.string());
  }

  /**
   * The caller supplies a ready RequestBody, such as the feedback payload that submitFeedback gets
   * from FeedbackContent.
   */
  HttpResponse post2(final String url, RequestBody requestBody, final Map headers) throws IOException {
    Request.Builder builder = new Request.Builder()
        .url(url)
        .post(requestBody);

    if (headers != null && !headers.isEmpty()) {
      Set<Map.Entry<String, String>> entries = headers.entrySet();
      for (Map.Entry<String, String> entry : entries) {
        builder.header(entry.getKey(), entry.getValue());
      }
    }

    Response response = client.newCall(builder.build()).execute();
    ResponseBody responseBody = response.body();
    return new HttpResponse(response.code(), responseBody == null
        ? null
        : responseBody.string());
  }

  /**
   * Immutable result: code is the HTTP status, and body is the full response text or null when
   * OkHttp gave no body.
   */
  static final class HttpResponse {
    final int code;
    final String body;

    public HttpResponse(int code, String body) {
      this.code = code;
      this.body = body;
    }
  }
}
