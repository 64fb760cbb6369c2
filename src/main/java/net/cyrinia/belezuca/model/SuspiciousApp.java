package net.cyrinia.belezuca.model;

/**
 * An installed app that may fake the device location, reported to the server and kept in the
 * blacklist.
 */
public class SuspiciousApp {

    private String packageName;
    private String appName;

    public SuspiciousApp(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
