package com.obrotia.api.callback;

/**
 * Per-user preference store: values kept by user id and key, with a cache in front.
 */
public interface RequestTracker {

   /**
    * Gets a preference value.
    *
    * @param userId id of the user the preference belongs to
    * @param pref the preference key
    * @param defaultValue value returned when none is stored
    * @return the stored value, or defaultValue
    */
   public String getPref(int userId, String pref, String defaultValue);

   /**
    * Reads a user's preferences in the background so later reads find them cached.
    */
   public void preloadPrefs(int userId);

   /**
    * Drops a preference from the cache, or every cached preference when pref is null.
    */
   public void clearCachedPref(String pref);

   /**
    * Sets a preference value.
    *
    * @param userId id of the user the preference belongs to
    * @param pref the preference key
    * @param value the value to store
    */
   public void setPref(int userId, String pref, String value);

}
