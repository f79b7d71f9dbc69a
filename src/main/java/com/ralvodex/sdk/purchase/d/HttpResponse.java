package com.ralvodex.sdk.purchase.d;

/** A server's answer: its status code and body. */
public class HttpResponse {
    public int code;
    public String content;
}
