/*
 * Declares a class with no fields, methods or state of its own.
 */
package com.obrotia.android.app.dialog;

public class SelectAccountDialog {
}
