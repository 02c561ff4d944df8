package com.talvovan.speed.meter.lite;

/** Build constants. This is the lite flavour. */
public final class BuildConfig {
    public static final String FLAVOR = "lite";
}
