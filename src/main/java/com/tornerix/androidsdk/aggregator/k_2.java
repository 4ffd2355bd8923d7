package com.tornerix.androidsdk.aggregator;

import com.tornerix.androidsdk.g.f_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the SDK's HTTP GET requests.
 */
public class k_2 {
    private static final k_2 instance = new k_2();
    private static final int TIMEOUT_MS = 15000;

    public static k_2 a() {
        return instance;
    }

    /**
     * GETs the URL and gives its status code and body; when no answer comes, a null status and the
     * error.
     */
    public f_2 a(URL url) {
        f_2 response = new f_2();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.b = body == null ? "" : read(body);
            response.a = Integer.toString(status);
        } catch (IOException e) {
            response.b = e.toString();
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
