// Stand-in for the recipient entry of the forked Android "chips" library (com.android.ex.chips), which no served artifact provides with this API.
package com.android.ex.chips;

/**
 * One recipient: its address and, for a registered user, the user id (-1 when there is none).
 */
public class RecipientEntry {

    private final String destination;
    private final int userId;

    public RecipientEntry(String destination, int userId) {
        this.destination = destination;
        this.userId = userId;
    }

    public String getDestination() {
        return destination;
    }

    public int getUserId() {
        return userId;
    }
}
