package com.obrotia.api.mock;

/**
 * Selects which state entry of an endpoint is read from the mock data json.
 */
public enum MockState {
   /**
    * Keys used under "states": default, pass, fail and guess-only.
    */
   DEFAULT,
   PASSED,
   FAILED,
   GUESS_ONLY
}
