package com.obrotia.metricreport;

public final class BuildConfig {
}
