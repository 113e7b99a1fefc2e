// Stand-in for ShareSDK's Platform (ShareSDK is not served by any registry here): a share service, not rebuilt.
package cn.sharesdk.framework;

/** A place to share to, by its name and the package of the app that takes its shares. */
public class Platform {
    /** The action code of a share, as the callbacks get it. */
    public static final int ACTION_SHARE = 1;

    private final String name;
    private final String clientPackage;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    /** The package of the platform's own app, or null when it has none. */
    public String getClientPackage() {
        return clientPackage;
    }
}
