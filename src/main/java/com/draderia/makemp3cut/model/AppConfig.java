package com.draderia.makemp3cut.model;

/**
 * The app's remote configuration, filled by Gson from the JSON stored under APP_CONFIG.
 */
public class AppConfig {
    public boolean showDialogUpdateVersion;
    /** The newest version, as the version name without its dots: 1.2.3 is 123. */
    public int currentVersion;
    public boolean showAboutUs;
    public String aboutUsUrl;
    public boolean showHelp;
    public String helpUrl;
    public boolean showAdsInterstitial;
}
