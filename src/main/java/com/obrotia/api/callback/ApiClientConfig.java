package com.obrotia.api.callback;

/**
 * ApiClientConfig provides configuration data and callbacks of the app to the api.
 */
public interface ApiClientConfig {

   /**
    * Get application version code
    *
    * @return VersionCode
    */
   public int getVersionCode();

   /**
    * Get the user's locale
    *
    * @return User's locale
    */
   public String getLocale();

   /**
    * Get application id
    *
    * @return Application id
    */
   public String getAppId();

   /**
    * Get device id
    *
    * @return Device Id
    */
   public String getDeviceId();

   /**
    * Base url for the api
    *
    * @return baseurl
    */
   public String getBaseUrl();

   /**
    * The per-user preference store
    *
    * @return the user preferences
    */
   public RequestTracker getUserPrefs();

   /**
    * Produces the lifecycle callbacks of a web-api request.
    *
    * @return the lifecycle
    */
   public RequestLifecycle getLifecycle();

   /**
    * Get the user agent string that should be used on webrequests
    *
    * @return the user agent
    */
   public String getUserAgent();

   /**
    * Logs a message
    *
    * @param level  - log level
    * @param tag    - Tag of the message source
    * @param stringToLog - The message to log
    */
   public void log(int level, String tag, String stringToLog);

   /** Client id sent with every request. */
   public String getClientId();

   /** Application version sent with every request. */
   public String getVersion();

   /** API (consumer) key sent with every request. */
   public String getConsumerKey();

   /** Kind of the active network: wifi, wan, wimax or unknown. */
   public String getConnectionType();

   public String getSessionToken();

   public String getAppName();

   public String getDeviceToken();

   public int getLogLevel();
}
