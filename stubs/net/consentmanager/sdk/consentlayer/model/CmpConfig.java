// Stand-in for the consent platform's configuration: the account id, domain, app name, language and timeout the layer is opened with.
package net.consentmanager.sdk.consentlayer.model;

public final class CmpConfig {
    public static final CmpConfig INSTANCE = new CmpConfig();

    /**
     * Only appName is read here; the real SDK needs id and domain to reach its server.
     */
    private String id;
    private String domain;
    private String appName;
    private String language;
    private int timeout;

    private CmpConfig() {
    }

    public void setId(String id) { this.id = id; }

    public void setDomain(String domain) { this.domain = domain; }

    public void setAppName(String appName) { this.appName = appName; }

    public void setLanguage(String language) { this.language = language; }

    public void setTimeout(int timeout) { this.timeout = timeout; }

    public String getAppName() { return appName; }

}
