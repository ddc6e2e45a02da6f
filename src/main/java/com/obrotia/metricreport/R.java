package com.obrotia.metricreport;

public final class R {
}
