package com.tornerix.androidsdk.g;

/**
 * The answer to a request sent by HttpRequester: the HTTP status code as text (null when no answer
 * came) and the body (the error when no answer came).
 */
public class HttpResponse {
    public String statusCode;
    public String body;
}
