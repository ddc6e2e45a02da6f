package com.obrotia.android.app;

public final class BuildConfig {
}
