package com.evdarix.lib.mlkc.operations.apirequest;

import androidx.annotation.Nullable;

/**
 * The kiosk's credentials sent as "auth" with every API request.
 */
public class KCAPIRequestAuthInfo {

    @Nullable
    public String basicAuth;

    @Nullable
    public String businessMid;

    public KCAPIRequestAuthInfo(@Nullable String basicAuth, @Nullable String businessMid) {
        this.basicAuth = basicAuth;
        this.businessMid = businessMid;
    }
}
