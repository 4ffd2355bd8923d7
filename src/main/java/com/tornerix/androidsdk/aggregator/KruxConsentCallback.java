package com.tornerix.androidsdk.aggregator;

import com.tornerix.androidsdk.request.RequestType;

/**
 * Receives the answer to a consent or consumer request: its HTTP status code (null when no answer
 * came) and its body.
 */
public interface KruxConsentCallback {

    void onResponse(RequestType type, String status, String body);
}
