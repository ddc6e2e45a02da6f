/*
 * Declares an empty public animation class with no members or behaviour.
 */
package com.obrotia.android.widget.anim;

public class TranslateAnimation {
}
