/*
 * Declares an empty interface that holds no request code constants.
 */
package com.obrotia.android.app.activity;

public interface ActivityRequestCodes {
}
