/*
 * Holds a popup menu entry's title and optional icon; the constructor ignores its context.
 */
package com.obrotia.android.app.c;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PopupMenuItem {
	private String title;
	private Drawable icon;
	
	public PopupMenuItem(Context context) {
	  
	}
	
	public void setTitle(String title) {
    this.title = title;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public String getTitle() {
    return title;
  }
}
