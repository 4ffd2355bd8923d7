package com.tornerix.androidsdk.config;

/**
 * The Krux configuration as ConfigParser reads it: the settings and the nine endpoints. Absent
 * keys leave these defaults.
 */
public class ConfigData {
    public boolean enableConfigPolling;
    public boolean consentActive;
    public String publisherUuid;
    public String siteName;
    public String eventUrl;
    public String pixelUrl;
    public String userDataUrl;
    public String optoutUrl;
    public String transactionUrl;
    public String consentSetUrl;
    public String consentGetUrl;
    public String removeUrl;
    public String portabilityUrl;
}
