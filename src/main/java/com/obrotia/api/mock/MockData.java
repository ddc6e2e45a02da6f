/*
 * Produces one canned JSON response from a JSON stream shaped as data, then endpoint, then states,
 * then state name, then response. getResponse reads and closes inputStream on its first call and
 * caches the result, so inputStream, endpoint, state and errorCode must be set before that call,
 * and later changes have no effect. When errorCode is 0 or more, the picked response is rewritten
 * as a failure carrying that code.
 */
package com.obrotia.api.mock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MockData
{
   //----------------------------------------------------------
   // Public Methods
   //----------------------------------------------------------
   public synchronized JSONObject getResponse() throws IOException, JSONException {
      if (null != cachedResponse) {
         return cachedResponse;
      }
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] bytes = new byte[4096];
      int count;
      // Reads in 4096-byte chunks until end of stream; the bytes are then decoded with the
      // platform default charset.
      while ((count = inputStream.read(bytes)) != -1) {
         buffer.write(bytes, 0, count);
      }
      inputStream.close();
      String jsonString = new String(buffer.toByteArray());
      JSONObject data = new JSONObject(jsonString).getJSONObject("data");

      if (!data.has(endpoint)) {
         throw new JSONException(endpoint + " does not exist in the mock data json");
      }
      JSONObject endpointJson = data.getJSONObject(endpoint);

      JSONObject states = endpointJson.getJSONObject("states");

      String stateString = "default";

      // Maps the enum to the state key, e.g. FAILED reads states.fail; a null state makes the
      // switch throw NullPointerException.
      switch (state) {
         case DEFAULT:
            stateString = "default";
            break;
         case PASSED:
            stateString = "pass";
            break;
         case FAILED:
            stateString = "fail";
            break;
         case GUESS_ONLY:
            stateString = "guess-only";
            break;
      }

      if (!states.has(stateString)) {
         throw new JSONException(stateString + " for " + endpoint +  " does not exist in the mock data json");
      }

      JSONObject obj = states.getJSONObject(stateString);
      obj = obj.getJSONObject("response");

      // errorCode defaults to -1, and a negative value leaves the response as read from the json;
      // 0 or more injects that error.
      if (errorCode > -1) {
         obj.put("_success", false);
         obj.put("_code", errorCode);
         obj.put("_error", "Mock data error injected");
      }

      cachedResponse = obj;
      return cachedResponse;
   }

   //----------------------------------------------------------
   // Datamembers
   //----------------------------------------------------------
   public InputStream inputStream;
   public String endpoint;
   public MockState state;
   public int errorCode = -1;
   /**
    * Returned as is on later calls, so all callers share one JSONObject, and a change made through
    * one is seen by the rest.
    */
   private JSONObject cachedResponse;
}
