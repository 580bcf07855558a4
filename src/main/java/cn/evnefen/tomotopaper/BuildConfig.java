package cn.evnefen.tomotopaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
