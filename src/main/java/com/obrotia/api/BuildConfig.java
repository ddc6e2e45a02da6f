package com.obrotia.api;

/* Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
}
