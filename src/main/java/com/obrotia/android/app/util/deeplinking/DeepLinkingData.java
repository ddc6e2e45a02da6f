/*
 * Parcelable holder for a deep-link destination: a NavigationTarget plus one value among url id,
 * url string or user id, and an optional source label. Each constructor picks which value to fill
 * from the target. writeToParcel and the Parcel constructor branch the same way: the type name
 * goes first, then the one value for that type, then the source. The two must keep that order for
 * the object to come back intact.
 */
package com.obrotia.android.app.util.deeplinking;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obrotia.android.app.b.NavigationTarget;

public class DeepLinkingData implements Parcelable {

  /**
   * Intent extra key, built from the canonical class name so it differs from other classes' keys.
   */
  public static final String EXTRA_DEEP_LINKING_DATA = com.obrotia.android.app.util.deeplinking.DeepLinkingData.class.getCanonicalName() + ".KEY_DEEP_LINKING_DATA";

  public static final Parcelable.Creator<DeepLinkingData> CREATOR = new Parcelable.Creator<DeepLinkingData>() {
    public DeepLinkingData parseParcel(Parcel in) {
      return new DeepLinkingData(in);
    }

    @Override
    public DeepLinkingData createFromParcel(Parcel source) {
      return parseParcel(source);
    }

    @Override
    public DeepLinkingData[] newArray(int size) {
      return new DeepLinkingData[size];
    }
  };

  private String source;
  private String urlId;
  private String urlString;
  /**
   * -1 means no user id; toString prints the user id only when it is above -1.
   */
  private int userId = -1;
  private NavigationTarget type;

  /**
   * Use for the VIEW_SHARE type.
   */
  public DeepLinkingData(@NonNull String urlId, String source) {
    this.urlId = urlId;
    this.source = source;
    this.type = NavigationTarget.VIEW_SHARE;
  }

  /**
   * Use for SUBMIT_PAGE, where the string is a url; for any other type it is a url id.
   */
  public DeepLinkingData(@NonNull String urlString, String source, @NonNull NavigationTarget type) {
    this.type = type;
    // Every type except SUBMIT_PAGE stores the string as a url id; for example, DEFAULT with "abc"
    // sets urlId to "abc".
    switch (this.type) {
      case SUBMIT_PAGE:
        this.urlString = urlString;
        break;
      default:
        this.urlId = urlString;
    }
    this.source = source;
  }

  /**
   * Use for the VIEW_PROFILE type.
   */
  public DeepLinkingData(@NonNull int userId, String source) {
    this.userId = userId;
    this.source = source;
    this.type = NavigationTarget.VIEW_PROFILE;
  }

  public DeepLinkingData(Parcel parcel) {
    // The type is read first because it decides which value comes next in the parcel.
    type = NavigationTarget.fromName(parcel.readString());
    switch (type) {
      case SUBMIT_PAGE:
        urlString = parcel.readString();
        break;
      case VIEW_PROFILE:
        userId = parcel.readInt();
        break;
      default:
        urlId = parcel.readString();
    }
    source = parcel.readString();
  }

  public String getUrlId() {
    return urlId;
  }

  public String getUrlString() {
    return urlString;
  }

  public int getUserId() {
    return userId;
  }

  public String getSource() {
    return source;
  }

  public NavigationTarget getType() {
    return type;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("DeepLinkingData: ");

    if (!TextUtils.isEmpty(this.urlId)) {
      sb.append("\n*** mUrlId: " + this.urlId);
    }

    if (!TextUtils.isEmpty(this.urlString)) {
      sb.append("\n*** mUrlString: " + this.urlString);
    }

    if (this.userId > -1) {
      sb.append("\n*** mUserId: " + this.userId);
    }

    if (!TextUtils.isEmpty(this.source)) {
      sb.append("\n*** mSource: " + this.source);
    }

    if (this.type != null) {
      sb.append("\n*** mType: " + this.type.name());
    }

    return sb.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each of the three value constructors sets the type, and its name is written first so the
    // reader can branch on it.
    dest.writeString(type.name());
    switch (type) {
      case SUBMIT_PAGE:
        dest.writeString(urlString);
        break;
      case VIEW_PROFILE:
        dest.writeInt(userId);
        break;
      default:
        // VIEW_SHARE and DEFAULT both take this branch and write urlId.
        dest.writeString(urlId);
    }
    dest.writeString(source);
  }
}
