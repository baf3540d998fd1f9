package ru.dorrelor.caralarm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
