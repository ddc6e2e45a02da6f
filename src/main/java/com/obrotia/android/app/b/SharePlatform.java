/*
 * Share platforms, each with a short code and a label. fromCode finds the constant whose code
 * matches exactly and falls back to UNKNOWN for null, empty or unmatched codes.
 */
package com.obrotia.android.app.b;

import android.text.TextUtils;

public enum SharePlatform {

  FACEBOOK("fb", "facebook"),
  TWITTER("tw", "twitter"),
  EMAIL("email", "email"),
  VIEW_SHARE("vs", "ac_share"),
  VIEW_CONVERSATION("convo", "ac_conversation"),
  VIEW_DAILY_DIGEST("digest", "digest"),
  UNKNOWN;

  private String code;
  private String label;

  /**
   * UNKNOWN is built with this constructor, so its code and label are null and fromCode's loop
   * skips it.
   */
  SharePlatform(){
  }

  SharePlatform(String code, String label) {
    this.code = code;
    this.label = label;
  }

  public String getCode() {
    return code;
  }

  public String getLabel() {
    return label;
  }

  public static SharePlatform fromCode(String anActionCode) {

    if (!TextUtils.isEmpty(anActionCode)) {
      for (SharePlatform index : SharePlatform.values()) {
        String actionCode = index.getCode();

        if (!TextUtils.isEmpty(actionCode) && actionCode.equals(anActionCode)) {
          return index;
        }
      }
    }

    return UNKNOWN;
  }
}
