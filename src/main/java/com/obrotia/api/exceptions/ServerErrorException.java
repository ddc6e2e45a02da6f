/*
 * An HTTP error response that also carries the server's error message and code, read from the
 * "_error" and "_code" fields of a JSON body. ApiRequest turns it into an SuException.
 */
package com.obrotia.api.exceptions;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

/**
 * The Class ServerErrorException.
 */
public class ServerErrorException extends HttpResponseException
{
   public int httpStatus = 0;
   public int errorCode = 0;
   public String errorMessage = "";

   /**
    * Instantiates a new ServerErrorException.
    *
    * @param statusCode the statusCode
    * @param s response
    */
   public ServerErrorException(int statusCode, String s, JSONObject errorObject)
   {
      super(statusCode, s);
      httpStatus = statusCode;
      parseError(errorObject);
   }

   private void parseError(JSONObject errorObject)
   {
      // A null object or a missing field leaves the defaults. If "_error" is read but "_code"
      // fails, the message is set and the code stays 0.
      try
      {
         errorMessage = errorObject.getString("_error");
         errorCode = errorObject.getInt("_code");
      }
      catch (Exception e)
      {
      }
   }
}
