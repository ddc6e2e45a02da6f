/*
 * Callback for the start and end of an action, with a shared NO_OP listener that ignores both
 * events.
 */
package com.obrotia.android.app.interfaces;

public interface ActionEventListener {
    ActionEventListener NO_OP = new ActionEventListener() {
        @Override
        public void onActionEvent(ActionEvent actionEvent) {
            // no-op
        }
    };

    public enum ActionEvent {
        ACTION_STARTED, ACTION_FINISHED
    }

    public void onActionEvent(ActionEvent actionEvent);
}
