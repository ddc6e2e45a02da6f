package com.obrotia.webviewheader;

public final class BuildConfig {
}
