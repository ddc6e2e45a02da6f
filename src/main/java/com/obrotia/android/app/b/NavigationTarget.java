/*
 * Navigation targets looked up by exact, case-sensitive constant name. fromName maps null, empty
 * or unmatched names to DEFAULT.
 */
package com.obrotia.android.app.b;

import android.text.TextUtils;

public enum NavigationTarget {

  SUBMIT_PAGE,
  VIEW_SHARE,
  VIEW_PROFILE,
  DEFAULT;

  public boolean matchesName(String aNavigationTargetName){

    // Null or empty input never matches any constant, DEFAULT included.
    if (!TextUtils.isEmpty(aNavigationTargetName)) {
      return this.name().equals(aNavigationTargetName);
    } else {
      return false;
    }
  }

  public static NavigationTarget fromName(String aNavigationTargetName){

    if (!TextUtils.isEmpty(aNavigationTargetName)) {

      for (NavigationTarget index : NavigationTarget.values()) {

        if (index.matchesName(aNavigationTargetName)) {
          return index;
        }
      }
    }

    return DEFAULT;
  }

}
