package com.obrotia.android.widget;

public final class BuildConfig {
}
