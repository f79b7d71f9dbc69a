// Stand-in for the ad SDK maker's HTTP answer com.fineboost.utils.http.Response, which no registry
// serves.
package com.fineboost.utils.http;

public class Response {
    /** HTTP status, 0 when no answer came. */
    public int responseCode;
    public String responseContent;
    /** The HTTP status of a failed request, -1 when the connection itself failed. */
    public int errorCode;
}
