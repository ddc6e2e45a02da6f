package com.obrotia.android.app.interfaces;

/**
 * Told after a listed friend has been followed.
 */
public interface OnFollowListener {

    void onFriendAdded();

    /**
     * Does nothing; stands in where no one listens.
     */
    OnFollowListener EMPTY = new OnFollowListener() {
        @Override
        public void onFriendAdded() {
        }
    };
}
