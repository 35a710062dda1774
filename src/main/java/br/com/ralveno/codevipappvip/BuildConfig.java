package br.com.ralveno.codevipappvip;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
