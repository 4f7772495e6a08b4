package it.melvalin.watsy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
