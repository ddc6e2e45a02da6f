/*
 * Turns a SiteMessage parameter map into an Apache HttpClient request and runs it on the session's
 * HTTP client. The "_type" entry picks the HTTP method, "REQUEST_PATH" is joined to an https URL
 * on SUPrefs.domain, and the remaining entries become a URL-encoded query string. execute adds
 * client, credential and locale headers from the session, then a response handler checks that the
 * body is JSON with a "_success" flag and turns errors into exceptions.
 */
package com.obrotia.android.app.util.tracking;

import com.obrotia.android.app.site.SiteMessage;
import com.obrotia.android.app.site.SiteRequest;
import com.obrotia.android.app.site.SiteSession;
import com.obrotia.api.SUPrefs;
import com.obrotia.api.exceptions.ServerErrorException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpSiteRequest extends SiteRequest {
  /**
   * Holds the request built by the latest execute call.
   */
  HttpRequestBase mRequest = null;

  public HttpSiteRequest(SiteSession session) {
    super(session);
  }

  @Override
  public void execute(SiteMessage message) throws IOException {
    String locale = Locale.getDefault().toString();
    int type = (Integer) message.params.get("_type");
    String requestPath = buildUrl((String) message.params.get("REQUEST_PATH"));
    // Built before the switch; GET sends it in the URL, POST as a form body, PUT as a plain body,
    // and DELETE ignores it.
    String queryString = buildQueryString(message);

    switch (type) {
    case 1:
      String getUrl = requestPath + "?" + queryString;
      mRequest = new HttpGet(getUrl);
      break;
    case 2:
      mRequest = new HttpPost(requestPath);
      StringEntity input = new StringEntity(queryString);
      input.setContentType("application/x-www-form-urlencoded");
      ((HttpPost) mRequest).setEntity(input);
      break;
    case 4:
      mRequest = new HttpPut(requestPath);
      StringEntity put = new StringEntity(queryString);
      ((HttpPut) mRequest).setEntity(put);
      break;
    case 3:
      mRequest = new HttpDelete(requestPath);
      break;
    default:
      break;
    }

    // Set the headers
    mRequest.addHeader("X-Su-ClientID", session.client.getClientId());
    // The client and credential keys come from the session; the default locale, such as en_US,
    // goes into both _locale and Accept-Language.
    mRequest.addHeader("X-Su-AccessTokenKey", session.credentials.getAccessTokenKey());
    mRequest.addHeader("X-Su-ConsumerKey", session.credentials.getConsumerKey());
    mRequest.addHeader("X-Su-Version", session.client.getVersion());
    mRequest.addHeader("_locale", locale);
    mRequest.addHeader("Accept-Language", locale);
    mRequest.addHeader("User-Agent", System.getProperty("http.agent"));
    try {
      // Any exception while reading or encoding the connection type falls back to the value
      // unknown.
      mRequest.addHeader("X-Su-Connection", URLEncoder.encode(session.client.getConnectionType(), "utf-8"));
    } catch (Exception e) {
      mRequest.addHeader("X-Su-Connection", "unknown");
    }

    String result = session.httpClient.execute(mRequest, new ResponseHandler<String>() {

      @Override
      public String handleResponse(HttpResponse response) throws IOException {
        return parseResponse(response);
      }
      
      // The body must parse as a JSON object with a boolean _success, or an IOException carrying
      // the status and body is thrown, even for error statuses.
      public String parseResponse(HttpResponse response) throws IOException {
        StatusLine statusLine = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        String strResponse = null;
        JSONObject jsonResponse;
        boolean success;

        try {
          if (entity != null) strResponse = EntityUtils.toString(entity);
          jsonResponse = new JSONObject(strResponse);
          success = jsonResponse.getBoolean("_success");
        } catch (Exception e) {
          String responseMsg = "Response is not a valid json object." + " statusCode: "
              + statusLine.getStatusCode() + " body = " + strResponse;
          throw new IOException(responseMsg);
        }

        // A status of 300 or more becomes a ServerErrorException with its code and reason; a 2xx
        // with _success false gets code 0 and an empty reason.
        if (statusLine.getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
          throw new ServerErrorException(statusLine.getStatusCode(),
              statusLine.getReasonPhrase(), jsonResponse);
        }
        if (jsonResponse != null && !success) {
          throw new ServerErrorException(0, "", jsonResponse);
        }
        return strResponse;
      }
    });
  }

  /**
   * Skips the routing keys, and an array value repeats key[] once per element: {q: "a b", ids: [1,
   * 2]} yields q=a+b&ids[]=1&ids[]=2& in the map's key order.
   */
  String buildQueryString(SiteMessage sm) {
    StringBuilder queryBuilder = new StringBuilder();
    for (String key : sm.params.keySet()) {
      if ("REQUEST_PATH".equals(key)
          || "_type".equals(key)
          || "objectKeyValue".equals(key)
          || "jsonObjectKey".equals(key)) {
        continue;
      }
      try {
        Object value = sm.params.get(key);

        // check if the value is an array of objects
        if (value instanceof Object[]) {
          Object[] paramValues = (Object[]) value;
          // encode each value in the array. Add an "[]" at the end of the key.
          for (Object paramValue : paramValues) {
            queryBuilder.append(key).append("[]=")
                .append(URLEncoder.encode(String.valueOf(paramValue), "UTF-8")).append('&');
          }
        } else {
          queryBuilder.append(key).append('=')
              .append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append('&');
        }
      } catch (Exception e) {
        // A failure on one key is logged at level 6 and the loop goes on with the next key.
        session.client.log(6, "ObroTia", e.getMessage());
      }
    }
    return queryBuilder.toString();
  }

  public static String buildUrl(String path) {
    return "https://www." + SUPrefs.domain + "/" + path;
  }
}
