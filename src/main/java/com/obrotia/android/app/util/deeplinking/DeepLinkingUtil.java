/*
 * Turns a launch intent into a DeepLinkingData, and later sends an activity to the screen that
 * data names. buildDeepLinkIntent checks the action, scheme and extras, picks one extractor, and
 * wraps any result in a new Intent. deepLink reads that extra back and starts the submit page,
 * profile or stumble activity according to the type. The obrotia-scheme and Facebook paths share
 * URI parsing that takes a url id from the first path segment and a source from the ref_src query
 * parameter. The http path and the fallback read a url id, a user id and a source from Yozio
 * metadata instead.
 */
package com.obrotia.android.app.util.deeplinking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.SubmitPageActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.b.NavigationTarget;
import com.obrotia.android.app.b.SharePlatform;
import com.obrotia.android.app.model.ModelUser;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricDeepLink;
import com.obrotia.metricreport.metrics.SuMetricEnum;
import com.yozio.android.Yozio;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DeepLinkingUtil {

  private static final boolean DEBUG_MODE = false;
  private static final String LOG_TAG = DeepLinkingUtil.class.getSimpleName();

  /**
   * Checks run in this order: a Facebook action, then the scheme (obrotia or http/https), then
   * the submit-URL extra, then KEY_URL_ID, then Yozio. Any other non-empty scheme yields no data.
   * The returned intent is never null and carries the extra only when data was found.
   */
  public static Intent buildDeepLinkIntent(@NonNull Intent incomingIntent) {
    SuLog.infoIf(DEBUG_MODE, LOG_TAG, "checkForDeepLinking");

    Intent intent = new Intent();
    String action = incomingIntent.getAction();
    String scheme = incomingIntent.getScheme();

    SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** action: " + action);
    SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** scheme: " + scheme);

    // Extras are only logged here and do not affect the result.
    Bundle in = incomingIntent.getExtras();
    if (in != null) {
      Set<String> keys = in.keySet();
      if (keys != null) {
        for (String key : keys) {
          SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** key: " + key + " | " + in.get(key));
        }
      }
    }

    DeepLinkingData dld = null;
    // The action check comes before the scheme check, so a Facebook launch is parsed with the
    // obrotia rules whatever its scheme is.
    if (action != null && action.startsWith("com.facebook.application")) {
      SuMetricEnum.send(MetricAction.LAUNCH_DEEP_LINK);
      dld = extractFacebookData(incomingIntent);
    } else if (!TextUtils.isEmpty(scheme)) {
      if (scheme.equals("obrotia")) {
        SuMetricEnum.send(MetricAction.LAUNCH_DEEP_LINK);
        dld = extractStumbleScheme(incomingIntent);
      } else if (scheme.equals("http") || scheme.equals("https")) {
        SuMetricEnum.send(MetricAction.LAUNCH_DEEP_LINK);
        // http and https links are not parsed here; their data comes from Yozio metadata.
        dld = extractYozioData(incomingIntent);
      }
    } else if (incomingIntent.hasExtra(SubmitPageActivity.submitUrlKey)) {
      String url = incomingIntent.getStringExtra(SubmitPageActivity.submitUrlKey);
      SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** url: " + url);
      dld = new DeepLinkingData(url, null, NavigationTarget.SUBMIT_PAGE);
    } else if (incomingIntent.hasExtra("KEY_URL_ID")) {
      dld = new DeepLinkingData(incomingIntent.getStringExtra("KEY_URL_ID"), null, NavigationTarget.DEFAULT);
    } else {
      // Last resort, used when there is no matching action, no scheme and neither known extra.
      dld = extractYozioData(incomingIntent);
    }

    if (dld != null) {
      SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** DeepLinkingData: " + dld.toString());

      intent.putExtra(DeepLinkingData.EXTRA_DEEP_LINKING_DATA, dld);
    }

    return intent;
  }

  public static void deepLink(final Activity activity, final Intent i) {
    SuLog.infoIf(DEBUG_MODE, LOG_TAG, "deepLink");

    // Expects an intent built by buildDeepLinkIntent that carries the data extra.
    DeepLinkingData dld = i.getParcelableExtra(DeepLinkingData.EXTRA_DEEP_LINKING_DATA);

    NavigationTarget target = dld.getType();
    // VIEW_SHARE and every unlisted type both open StumbleActivity with the url id and source;
    // only the log line differs.
    switch (target) {
      case SUBMIT_PAGE:
        SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** DeepLinking into SubmitPageActivity.");
        SubmitPageActivity.start(activity, dld.getUrlString(), false);
        break;
      case VIEW_PROFILE:
        SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** DeepLinking from " + dld.getSource() + " into ProfileActivity.");
        ProfileActivity.startActivityAndClearTask(activity, dld.getUserId(), dld.getSource());
        break;
      case VIEW_SHARE:
        SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** DeepLinking from " + dld.getSource() + " into StumbleActivity.");
        StumbleActivity.start(activity, dld.getUrlId(), dld.getSource());
        break;
      default:
        SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** Deeplinking into StumbleActivity by default: " + target.name());
        StumbleActivity.start(activity, dld.getUrlId(), dld.getSource());
    }
  }

  /**
   * Facebook links are parsed by the same rules as obrotia-scheme URIs.
   */
  private static DeepLinkingData extractFacebookData(Intent intent) {
    Uri uri = intent.getData();
    if (uri != null) {
      return extractDataFromStumbleScheme(uri);
    }
    return null;
  }

  private static DeepLinkingData extractStumbleScheme(Intent intent) {
    SuLog.infoIf(DEBUG_MODE, LOG_TAG, "extractStumbleScheme");

    Uri uri = intent.getData();
    if (uri != null) {
      return extractDataFromStumbleScheme(uri);
    }

    String url = null;
    if (!TextUtils.isEmpty(url)) {
      return new DeepLinkingData(url, null);
    }

    return null;
  }

  private static DeepLinkingData extractDataFromStumbleScheme(@NonNull Uri data) {
    SuLog.infoIf(DEBUG_MODE, LOG_TAG, "extractDataFromStumbleScheme");

    String urlId = null;
    String host = data.getHost();
    List<String> segments = data.getPathSegments();
    if (segments.size() > 0 && !TextUtils.isEmpty(host)) {
      // Only the hosts "su", "urlid" and "url_id" match.
      if (host.equals("su") || host.equals("urlid") || host.equals("url_id")) {
        urlId = segments.get(0);
      } else if (host.equals("interest")) {
        // Interest links are not handled.
      }
    }

    // The source is worked out, and its metric sent, even when no url id was found.
    String source = extractStumbleSchemeSource(data);

    if (!TextUtils.isEmpty(urlId)) {
      return new DeepLinkingData(urlId, source);
    }

    return null;
  }

  private static String extractStumbleSchemeSource(Uri data) {
    SuLog.infoIf(DEBUG_MODE, LOG_TAG, "extractStumbleSchemeSource");

    String source = null;
    String query = data.getQuery();
    SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** query: " + query);
    // The contains test is a plain substring check on the raw query. getQueryParameter then reads
    // the real value, which may be empty or null, in which case no source is set.
    if (query != null && query.contains("ref_src")) {
      source = data.getQueryParameter("ref_src");
      SuLog.infoIf(DEBUG_MODE, LOG_TAG, "*** source: " + source);
    }

    // Facebook, Twitter and email codes are replaced by the platform's label. Any other code is
    // kept as it is and reported as an unknown source.
    if (!TextUtils.isEmpty(source)) {
      SharePlatform platform = SharePlatform.fromCode(source);
      switch (platform) {
        case FACEBOOK:
          SuMetricDeepLink.send(SuMetricDeepLink.LinkSource.FACEBOOK, platform.getCode());
          source = platform.getLabel();
          break;
        case TWITTER:
          SuMetricDeepLink.send(SuMetricDeepLink.LinkSource.TWITTER, platform.getCode());
          source = platform.getLabel();
          break;
        case EMAIL:
          SuMetricDeepLink.send(SuMetricDeepLink.LinkSource.EMAIL, platform.getCode());
          source = platform.getLabel();
          break;
        default:
          SuMetricDeepLink.send(SuMetricDeepLink.LinkSource.UNKNOWN, source);
      }
    }

    return source;
  }

  private static DeepLinkingData extractYozioData(Intent intent) {
    try {
      // Any exception in this block, such as a value that is not a String, is printed and leads to
      // a null result.
      HashMap<String, Object> data = Yozio.getMetaData(intent);
      String source = null;
      String urlId = null;
      int userId = -1;

      // A urlid key takes precedence; userid is read only when there is no urlid key.
      if (data.containsKey("urlid")) {
        urlId = (String) data.get("urlid");
      } else if (data.containsKey("userid")) {
        try {
          // A user id that cannot be parsed leaves userId at -1.
          userId = Integer.parseInt((String) data.get("userid"));
        } catch (NumberFormatException e) {
        }
      }

      if (data.containsKey("source")) {
        source = (String) data.get("source");
      }

      // A url id wins. The user id is used only if ModelUser.isPositiveId accepts it; otherwise
      // the method returns null.
      if (!TextUtils.isEmpty(urlId)) {
        return new DeepLinkingData(urlId, source);
      } else if (ModelUser.isPositiveId(userId)) {
        return new DeepLinkingData(userId, source);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
}
