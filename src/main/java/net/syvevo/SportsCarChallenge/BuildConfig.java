package net.syvevo.SportsCarChallenge;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
