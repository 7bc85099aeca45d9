package net.ralverio.CarLight;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
