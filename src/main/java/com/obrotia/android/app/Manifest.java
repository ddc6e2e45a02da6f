/*
 * Holds a nested permission class that declares no members.
 */
package com.obrotia.android.app;

public final class Manifest {
    public static final class permission {
    }
}
