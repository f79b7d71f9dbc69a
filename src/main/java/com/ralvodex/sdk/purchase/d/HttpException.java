package com.ralvodex.sdk.purchase.d;

/** A failed request, named by its url. */
public class HttpException extends Exception {
    public HttpException(String url) {
        // The url becomes the exception's message.
        super(url);
    }
}
