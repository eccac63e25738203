package co.obnevo.traumaupdates;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
