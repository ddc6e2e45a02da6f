/*
 * Wraps a conversation participant for display and falls back to defaults when it is null: id -1,
 * a null thumbnail, an empty name and not followed. Follow and current-user checks are passed to
 * ModelCurrentUser with the participant's user id.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.api.objects.datamodel.SuConversationParticipant;

/**
 * Data model for conversation participants.
 * 
 */
public class ParticipantModel extends ModelBase {

  private SuConversationParticipant participant;

  public ParticipantModel(SuConversationParticipant participant) {
    this.participant = participant;
  }

  public int getUserId() {
    return participant != null ? participant.getSuUserId() : -1;
  }

  public String getThumbnail() {
    return participant != null ? participant.getThumbnail() : null;
  }

  public boolean isCurrentUser() {
    return ModelCurrentUser.isLoggedInUser(participant.getSuUserId());
  }

  /**
   * Takes the first non-empty value of name, user name and email, so a participant with only a
   * user name shows that user name. If all three are empty the result is "" and never null.
   */
  public String getDisplayName() {
    String name = "";
    if (participant != null) {
      if (!TextUtils.isEmpty(participant.getName())) {
        name = participant.getName();
      } else if (!TextUtils.isEmpty(participant.getSuUserName())) {
        name = participant.getSuUserName();
      } else if (!TextUtils.isEmpty(participant.getEmail())) {
        name = participant.getEmail();
      }
    }
    return name;
  }

  public boolean isFollowedByCurrentUser() {
    // An id below zero counts as no user, so ModelCurrentUser is never asked about it.
    if (participant != null && participant.getSuUserId() > -1) {
      return ModelCurrentUser.getInstance().isFollowingUserId(participant.getSuUserId());
    } else {
      return false;
    }
  }

  public boolean hasValidId() {
    return participant != null ? (participant.getSuUserId() > -1) : false;
  }

}
