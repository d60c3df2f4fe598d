package org.almevik.Romance;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
