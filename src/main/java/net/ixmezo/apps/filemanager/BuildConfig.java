package net.ixmezo.apps.filemanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
