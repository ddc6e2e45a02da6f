/*
 * Enumerates action kinds; STUMBLE is the single constant.
 */
package com.obrotia.android.app.b;

public enum ActionKind {
    STUMBLE
}
