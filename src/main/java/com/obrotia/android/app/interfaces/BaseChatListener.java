/*
 * Adapter whose four ChatListener methods are all empty, so a subclass overrides only the chat
 * events it needs.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.android.app.model.ModelConversationMessage;

public class BaseChatListener implements ChatListener {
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
}
