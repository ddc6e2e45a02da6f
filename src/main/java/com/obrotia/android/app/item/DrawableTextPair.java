/*
 * Pairs a drawable with a text label, set in the constructor and read through two getters.
 */
package com.obrotia.android.app.item;

import android.graphics.drawable.Drawable;

public class DrawableTextPair {
	Drawable drawable;
	String text;
	
	public DrawableTextPair(final Drawable drawable, final String text) {
		super();
		this.drawable = drawable;
		this.text = text;
	}

	public Drawable getDrawable() { return this.drawable; }
	public String getText() { return this.text; }
}
