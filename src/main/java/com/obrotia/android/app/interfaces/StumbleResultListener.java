/*
 * Reports the outcome of a stumble load: success, a SuException error, or a result object.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.api.exceptions.SuException;

public interface StumbleResultListener {
    StumbleResultListener NO_OP = new NoOpListener();

    void onSuccess();

    void onError(SuException e);

    void onResult(Object data);

    /**
     * A named class rather than an anonymous one, so it can be subclassed or created anew; NO_OP
     * is one shared instance of it.
     */
    class NoOpListener implements StumbleResultListener {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(SuException e) {

        }

        @Override
        public void onResult(Object data) {

        }
    }
}
