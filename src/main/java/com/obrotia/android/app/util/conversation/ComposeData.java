/*
 * Holds the three id lists of a message being composed: address recipients, user ids and group
 * ids. fromContacts sorts contacts into user ids or first addresses, saves the contacts, and sends
 * an invite metric with the contact count before building the object. Group ids start empty and
 * can change only through the list that the getter returns.
 */
package com.obrotia.android.app.util.conversation;

import com.obrotia.android.app.model.ModelContact;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.metricreport.metrics.SuMetricSendInvite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ComposeData {
  private List<String> recipients;
  private List<String> userIds;
  private List<String> groupIds;

  public ComposeData() {
    this.recipients = new ArrayList<>();
    this.userIds = new ArrayList<>();
    this.groupIds = new ArrayList<>();
  }

  public boolean isEmpty() {
    // The getters return the live lists, so anything a caller adds through them changes this
    // result.
    return recipients.isEmpty() && userIds.isEmpty() && groupIds.isEmpty();
  }

  public List<String> getRecipients() {
    return recipients;
  }

  public List<String> getGroupIds() {
    return groupIds;
  }

  public List<String> getUserIds() {
    return userIds;
  }

  /**
   * Replaces the list rather than copying it.
   */
  public void setUserIds(List<String> userIds) {
    this.userIds = userIds;
  }

  public static ComposeData fromContacts(HashSet<ModelContact> contacts) {
    List<String> userIds = new ArrayList<>();
    List<String> recipients = new ArrayList<>();

    // Stumblers go by user id; an e-mail contact without one goes by its first address.
    Iterator<ModelContact> iter = contacts.iterator();
    while (iter.hasNext()) {
      ModelContact next = iter.next();
      if (next.hasUserId()) {
        // User ids are stored as decimal strings; for example, 42 becomes "42".
        userIds.add(Integer.toString(next.getUserId()));
      } else if (next.getAddresses() != null && !next.getAddresses().isEmpty()) {
        recipients.add(next.getAddresses().get(0));
      }
    }

    // Save new contacts into my contacts database
    ContactManager.getInstance().saveContacts(contacts);

    // Counts every contact passed in, not only those that added an entry.
    SuMetricSendInvite.send(contacts.size());

    ComposeData composeData = new ComposeData();
    composeData.setUserIds(userIds);
    composeData.recipients = recipients;

    return composeData;
  }
}
