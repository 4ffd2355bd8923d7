package com.evdarix.lib.mlkc.model.consents;

/**
 * Whether the app asks for consents, and whether it runs in exempt mode.
 */
public interface IConsentsConfiguration {

    boolean isConsentEnabled();

    boolean isExemptModeEnabled();
}
