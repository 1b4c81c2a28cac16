package tv.drarazo.LiveStores;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
