/*
 * Stands in for a network action: execute takes the JSON held by MockData instead of calling a
 * server, throws ServerErrorException when its _success flag is false, and otherwise parses it
 * into the request's model. For cacheable models it first makes sure the request carries the
 * model's key value. When that value is found only in the response, it swaps request.model for the
 * factory's instance for that key before parsing.
 */
package com.obrotia.api.mock;

import com.obrotia.api.ApiRequest;
import com.obrotia.api.exceptions.ServerErrorException;
import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.dao.impl.RestAction;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mock implementation of Dao
 *
 * Use the MockData to intercept an outbound http network request, instead, return hardcoded json response.
 */
public class MockDaoImpl extends RestAction
{
   public MockDaoImpl(ApiSession context, MockData mockData) {
      super(context);
      this.mockData = mockData;
   }

   @Override
   public void execute(ApiRequest request) throws IOException, ParseException, JSONException {
      // MockData caches its first response, so each execute on the same MockData sees the same
      // JSONObject.
      JSONObject response = mockData.getResponse();
      context.logger.log(3, "ObroTia", "Response = " + response);
      // getBoolean throws JSONException when _success is missing, so mock responses must carry it.
      if (!response.getBoolean("_success")) {
         throw new ServerErrorException(0, "", response);
      }

      if (request.model.isCacheable()) { // update request object if it's unique for caching
         String keyName = request.model.getKey();
         // Lookup order is objectKeyValue, then the key name in the params, then the response top
         // level, then the object named by jsonObjectKey; a value found in the params leaves
         // request.model as it is. Example: key id, params without it and a response holding id 7
         // give a model fetched for {id: 7}.
         Object keyValue = request.params.get("objectKeyValue");
         if (keyValue == null)
            keyValue = request.params.get(keyName);
         if (keyValue == null) {
            if (response.has(keyName)) {
               keyValue = response.get(keyName);
            } else if (request.params.containsKey("jsonObjectKey")) {
               JSONObject object = response.getJSONObject((String) request.params.get("jsonObjectKey"));
               keyValue = object.get(keyName);
            }
            if (keyValue != null) {
               HashMap<String, Object> params = new HashMap<String, Object>();
               params.put(keyName, keyValue);
               // The caller then finds the parsed data on request.model, not on the model it
               // passed in.
               request.model = context.factory.getOrCreate(request.model.getClass(), params);
            } else {
               throw new NullPointerException("Unable to retrieve the key value from the server json response");
            }
         }
      }
      request.model.parse(response);
   }

   //----------------------------------------------------------
   // DataMember
   //----------------------------------------------------------
   public MockData mockData;
}
