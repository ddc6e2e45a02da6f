/*
 * Declares an empty interface that holds no result code constants.
 */
package com.obrotia.android.app.activity;

public interface ActivityResultCodes {
}
