/*
 * Callback for a chat connection's events: connect, disconnect, each message, and errors. NO_OP
 * ignores all four, and BaseChatListener gives the same empty behaviour as a class to extend.
 * onError takes no arguments, so no cause is passed on.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.android.app.model.ModelConversationMessage;

public interface ChatListener {
    public static ChatListener NO_OP = new ChatListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onMessage(ModelConversationMessage message) {

        }

        @Override
        public void onError() {

        }
    };

    public void onConnected();

    public void onDisconnected();

    public void onMessage(ModelConversationMessage message);

    public void onError();
}
