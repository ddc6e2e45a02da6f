/*
 * Builds a touch event from a screen and element name and posts it as a one-element JSON array.
 * Each send creates its own SiteSession, SiteTransport and SiteRequestExecutor from
 * Registry.apiClientConfig and hands them an HttpSiteRequest along with the JSON. The event's guid
 * joins its timestamp, the client id and the session token, and the observer only logs whether
 * SiteResponseChecker saw success.
 */
package com.obrotia.android.app.util.tracking;

import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.site.SiteMessage;
import com.obrotia.android.app.site.SiteRequestExecutor;
import com.obrotia.android.app.site.SiteResponseChecker;
import com.obrotia.android.app.site.SiteSession;
import com.obrotia.android.app.site.SiteTransport;
import com.obrotia.android.app.site.SuSiteRequestObserver;
import com.obrotia.android.app.util.SuLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one UI touch event per HTTP request through apiClientConfig. The response is only
 * logged, and a failed event is not retried.
 */
public class SuClientEventTracker {
  private static final String logTag = SuClientEventTracker.class.getSimpleName();
  
  private static SuClientEventTracker instance;
  
  public static SuClientEventTracker getInstance() {
    // Creates the one instance lazily on the first call.
    if (instance == null) {
      instance = new SuClientEventTracker();
    }
    
    return instance;
  }
  
  public void trackEvent(String screen, String elementName) {
    final TrackingEvent event = new TrackingEvent(screen, elementName);
    event.send();
  }
  
  private class TrackingEvent {
    String screen;
    String elementName;
    String eventType;
    long timestamp;
    String uniqueId;
    String clientId;
    String userId;
    
    public TrackingEvent(String screen, String elementName) {
      this.screen = screen;
      this.elementName = elementName;
      eventType = "touch";
      // Wall-clock milliseconds at construction; the same value feeds uniqueId.
      timestamp = System.currentTimeMillis();
      clientId = Registry.apiClientConfig.getClientId();
      String token = Registry.apiClientConfig.getSessionToken();
      uniqueId = buildUniqueId(timestamp, clientId, token);
    }
    
    public void send() {
      SuLog.debug(logTag, "Sending client event to track: " + toString());
      
      // Nothing is kept between events; each send builds a new session, transport and executor.
      SiteSession session = new SiteSession(Registry.apiClientConfig);
      SiteTransport transport = new SiteTransport(session);
      SiteRequestExecutor requestExecutor = new SiteRequestExecutor(session, transport);
      
      SuSiteRequestObserver observer = new SuSiteRequestObserver() {
        @Override
        public void onResponse(SiteMessage message) {
          if (SiteResponseChecker.isSuccess(message)) {
            SuLog.debug(logTag, "Event tracked successfully: " + TrackingEvent.this.toString());
          } else {
            SuLog.info(logTag, "Event tracking failed: " + TrackingEvent.this.toString());
          }
        }
      };
      
      // The body is this single event wrapped in a JSON array.
      String json = toJson(this);
      HttpSiteRequest request = new HttpSiteRequest(session);
      
      requestExecutor.execute(observer, request, json);
    }
    
    private String buildUniqueId(long timestamp, String clientId, String sessionToken) {
      // Timestamp 1000, client id c1 and token t1 give ce_1000_c1_t1.
      return "ce_" + timestamp + "_" + clientId + "_" + sessionToken;
    }
    
    private String toJson(TrackingEvent event) {
      JSONArray events = new JSONArray();
      
      JSONObject object = new JSONObject();
      
      try {
        object.put("u", event.userId);
        object.put("t", event.timestamp);
        object.put("guid", event.uniqueId);
        object.put("cid", event.clientId);
        object.put("type", event.eventType);
        object.put("screen", event.screen);
        object.put("en", event.elementName);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      
      events.put(object);
      
      return events.toString();
    }
    
    @Override
    public String toString() {
      // Used by the debug and info log lines in send.
      return "SuTrackingEvent [userid=" + userId + ", timestamp=" + timestamp + ", uniqueId=" + uniqueId + ", eventType="
          + eventType + ", screen=" + screen + ", elementName=" + elementName + ", clientId=" + clientId + "]";
    }
  } 
}
