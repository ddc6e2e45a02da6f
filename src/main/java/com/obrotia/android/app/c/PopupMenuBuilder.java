/*
 * Ordered collection of PopupMenuItems. addItem creates an item with the given title, appends it
 * and returns it so the caller can add an icon. getItem throws for positions outside 0 to size() -
 * 1.
 */
package com.obrotia.android.app.c;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuBuilder {
  
  private Context context;
  private List<PopupMenuItem> items;
  
  public PopupMenuBuilder(Context context) {
    this.context = context;
    items = new ArrayList<PopupMenuItem>();
  }
  
  public PopupMenuItem getItem(int position) {
    return items.get(position);
  }
  
  public int size() {
    return items.size();
  }
  
  public PopupMenuItem addItem(String title) {
    PopupMenuItem item = new PopupMenuItem(context);
    item.setTitle(title);
    items.add(item);
    return item;
  }
  
}
