/*
 * Tabs of the compose list, each holding the string resource id of its title.
 */
package com.obrotia.android.app.b;

import com.obrotia.android.app.R;

public enum ComposeTab {

  STUMBLERS(R.string.tab_compose_list_stumblers),
  EMAIL(R.string.tab_compose_list_email);

  private int titleRes;

  ComposeTab(int titleRes) {
    this.titleRes = titleRes;
  }

  public int getTitleRes() {
    return titleRes;
  }
}
