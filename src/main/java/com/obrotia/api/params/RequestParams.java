/*
 * Keeps a fixed base URL from its one constructor argument, returned by getUrl(), and a mutable
 * token that starts as null.
 */
package com.obrotia.api.params;

@SuppressWarnings("unused")
public class RequestParams
{

   private String token;

   private final String url;

   public RequestParams(final String userAgent)
   {
      this.url = userAgent;
   }

   public String getToken()
   {
      return token;
   }

   public String getUrl()
   {
      return url;
   }

   public void setToken(String token)
   {
      this.token = token;
   }
}
