/*
 * Makes one JSON-RPC 2.0 call on a background worker and reports the outcome through the
 * KCBaseOperation triggers. execute puts the kiosk's auth and point of sale ahead of the caller's
 * params and posts the request to the settings' API base URL plus the service. It then turns the
 * answer into a Response or an Error. The static enqueue runs such a call for another operation: a
 * failure is passed on to that operation and a success goes to a callback.
 */
package com.evdarix.lib.mlkc.operations.apirequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One call of the kiosk's V4 JSON-RPC API: POST {@code <api base URL><service>} with
 * {jsonrpc, method, id, params}. The kiosk's auth and point of sale go with the given params. The
 * answer's result is the response; its error fails the operation with the server's code.
 */
public class KCAPIRequestOperation extends KCBaseOperation<KCAPIRequestOperation, KCAPIRequestOperation.Response> {

    /**
     * The answer's result ({messages, value}); {@link #toString()} gives it as JSON.
     */
    public static class Response {
        @NonNull
        public final JsonObject result;

        public Response(@NonNull JsonObject result) {
            this.result = result;
        }

        /**
         * Null when the result has no "value" member.
         */
        @Nullable
        public JsonElement getValue() {
            return result.get("value");
        }

        @NonNull
        @Override
        public String toString() {
            return result.toString();
        }
    }

    private static final Gson gson = new Gson();

    @NonNull
    public final String service;
    @NonNull
    public final String method;
    /**
     * Insertion order is kept, so params go out in the order they were added; adding the same name
     * twice keeps the later value.
     */
    @NonNull
    private final Map<String, Object> params = new LinkedHashMap<>();

    public KCAPIRequestOperation(@NonNull KCContext context, @NonNull String service, @NonNull String method) {
        super(context, Worker.BACKGROUND);
        this.service = service;
        this.method = method;
    }

    public void addParam(@NonNull String name, @Nullable Object value) {
        params.put(name, value);
    }

    @Override
    public void execute() {
        final KCAPIRequestAuthInfo authInfo = mKCCtx.getSettings().getAuth();
        final Map<String, Object> auth = new HashMap<>();
        auth.put("basic_auth", authInfo.basicAuth);
        auth.put("business", authInfo.businessMid);
        // auth and point_of_sale go in first and the caller's params after, so a caller param
        // named "auth" or "point_of_sale" replaces the kiosk's value.
        final Map<String, Object> allParams = new LinkedHashMap<>();
        allParams.put("auth", auth);
        allParams.put("point_of_sale", mKCCtx.getSettings().getPointOfSaleMid());
        allParams.putAll(params);

        final Map<String, Object> request = new LinkedHashMap<>();
        request.put("jsonrpc", "2.0");
        request.put("method", method);
        // A fresh random id each time execute runs.
        request.put("id", UUID.randomUUID().toString());
        request.put("params", allParams);

        final JsonObject answer;
        try {
            // An HTTP status of 400 or more, a network error, a body that is not JSON, or JSON
            // that is not an object all land in the catch and fail with the exception's text.
            answer = JsonParser.parseString(post(mKCCtx.getSettings().getApiBaseUrl() + service, gson.toJson(request))).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            triggerFailure(e.toString());
            return;
        }

        // An error member wins over any result. For {"error":{"code":403,"message":"Denied"}} the
        // failure is Error 403 "Denied"; a missing code gives UNKNOWN (-1).
        final JsonElement error = answer.get("error");
        if (error != null && error.isJsonObject()) {
            final JsonObject errorObject = error.getAsJsonObject();
            final JsonElement code = errorObject.get("code");
            final JsonElement message = errorObject.get("message");
            triggerFailure(new Error(code != null ? code.getAsInt() : Error.UNKNOWN, message != null ? message.getAsString() : null));
            return;
        }
        final JsonElement result = answer.get("result");
        // A missing, JSON null or non-object result, such as an array, fails as "No result".
        if (result == null || !result.isJsonObject()) {
            triggerFailure("No result");
            return;
        }
        triggerSuccess(new Response(result.getAsJsonObject()));
    }

    @NonNull
    private static String post(@NonNull String url, @NonNull String body) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The body of an error status is not read; only the code goes into the exception's
            // message, e.g. "HTTP 500".
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream input = connection.getInputStream()) {
                return new String(input.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, whether the body was read or an exception was thrown.
            connection.disconnect();
        }
    }

    /**
     * Nothing to do here: the answer reaches callers only through the listener and getResponse.
     */
    @Override
    public void finish() {
    }

    public interface ResponseCallback {
        void onResponse(@NonNull Response response);
    }

    /**
     * Enqueues a call made for another operation: a failed call fails that operation with the
     * call's error, an answer goes to the callback on the main thread.
     */
    public static void enqueue(@NonNull KCBaseOperation<?, ?> operation, @NonNull String service, @NonNull String method,
                               @NonNull Map<String, Object> params, @NonNull ResponseCallback callback) {
        final KCAPIRequestOperation request = new KCAPIRequestOperation(operation.mKCCtx, service, method);
        // The given map's entries are copied into the request at this point, so later changes to
        // that map do not reach this call.
        request.params.putAll(params);
        request.setListener(new Listener<KCAPIRequestOperation, Response>() {
            @Override
            public void onSuccess(KCAPIRequestOperation requestOperation, Response response) {
                // Runs on the main thread, because the base class posts listener calls there. A
                // RuntimeException from the callback, such as one caused by a missing member in
                // the value, fails the parent operation instead of escaping.
                try {
                    callback.onResponse(response);
                } catch (RuntimeException e) {
                    operation.triggerFailure(e.toString());
                }
            }

            @Override
            public void onFailure(KCAPIRequestOperation requestOperation, Error error) {
                // The call's Error is passed on unchanged, keeping the server's code.
                operation.triggerFailure(error);
            }
        });
        // The parent stays pending after this returns; it completes only when the callback or a
        // failure triggers it.
        operation.mKCCtx.enqueueOperation(request);
    }
}
