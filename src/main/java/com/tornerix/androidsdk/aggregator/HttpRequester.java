/*
 * Sends one HTTP GET per call over HttpURLConnection, with a 15-second connect and read timeout,
 * and returns the status and body as text. Failures are not thrown: an IOException leaves the
 * status null and puts the exception's text in the body, which AggregatorCore takes to mean no
 * answer came.
 */
package com.tornerix.androidsdk.aggregator;

import com.tornerix.androidsdk.g.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the SDK's HTTP GET requests.
 */
public class HttpRequester {
    private static final HttpRequester instance = new HttpRequester();
    private static final int TIMEOUT_MS = 15000;

    public static HttpRequester getInstance() {
        return instance;
    }

    /**
     * GETs the URL and gives its status code and body; when no answer comes, a null status and the
     * error.
     */
    public HttpResponse get(URL url) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Codes of 400 and up keep their body in the error stream, which may be null; a 404
            // thus still gives its status and the error body, or an empty one.
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.body = body == null ? "" : read(body);
            // The status is set only after the body is read, so a read failure after the code
            // arrived still leaves it null.
            response.statusCode = Integer.toString(status);
        } catch (IOException e) {
            response.body = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private static String read(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
