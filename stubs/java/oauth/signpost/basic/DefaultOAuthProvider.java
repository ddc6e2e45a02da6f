// Stand-in for oauth-signpost's oauth.signpost.basic.DefaultOAuthProvider (the Twitter OAuth service cannot be
// reached here). It answers as Twitter would for its signed-in test account (AlternativeHttpClientImpl.TEST_USER_ID,
// see the twitter4j stand-in) who approves the app on the authorization page: a request token and the page's
// address (authorizationWebsiteUrl?oauth_token=...), then, for that request token and the oauth_verifier the
// approval redirected to the callback with, an access token "<user id>-<random>" and its secret.
package oauth.signpost.basic;

import android.text.TextUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import twitter4j.AlternativeHttpClientImpl;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class DefaultOAuthProvider implements OAuthProvider {

    private static final SecureRandom random = new SecureRandom();
    /** Request tokens issued and not yet exchanged, to the consumer key they were issued to. */
    private static final Map<String, String> pendingRequestTokens = new HashMap<String, String>();

    private final String requestTokenEndpointUrl;
    private final String accessTokenEndpointUrl;
    private final String authorizationWebsiteUrl;

    public DefaultOAuthProvider(String requestTokenEndpointUrl, String accessTokenEndpointUrl,
                                String authorizationWebsiteUrl) {
        this.requestTokenEndpointUrl = requestTokenEndpointUrl;
        this.accessTokenEndpointUrl = accessTokenEndpointUrl;
        this.authorizationWebsiteUrl = authorizationWebsiteUrl;
    }

    @Override
    public String retrieveRequestToken(OAuthConsumer consumer, String callbackUrl, String... customOAuthParams)
            throws OAuthNotAuthorizedException, OAuthExpectationFailedException {
        checkConsumer(consumer);
        if (TextUtils.isEmpty(requestTokenEndpointUrl) || TextUtils.isEmpty(callbackUrl)) {
            throw new OAuthExpectationFailedException("Request token endpoint and callback URL must be set.");
        }
        String token = randomString(32);
        synchronized (pendingRequestTokens) {
            pendingRequestTokens.put(token, consumer.getConsumerKey());
        }
        consumer.setTokenWithSecret(token, randomString(40));
        return authorizationWebsiteUrl + (authorizationWebsiteUrl.contains("?") ? "&" : "?") + "oauth_token=" + token;
    }

    @Override
    public void retrieveAccessToken(OAuthConsumer consumer, String oauthVerifier, String... customOAuthParams)
            throws OAuthNotAuthorizedException, OAuthExpectationFailedException {
        checkConsumer(consumer);
        if (TextUtils.isEmpty(accessTokenEndpointUrl) || consumer.getToken() == null) {
            throw new OAuthExpectationFailedException(
                    "Authorized request token or token secret not set. Did you retrieve an authorized request token before?");
        }
        synchronized (pendingRequestTokens) {
            String issuedTo = pendingRequestTokens.get(consumer.getToken());
            if (issuedTo == null || !issuedTo.equals(consumer.getConsumerKey()) || TextUtils.isEmpty(oauthVerifier)) {
                throw new OAuthNotAuthorizedException("Authorization failed (server replied with a 401).");
            }
            pendingRequestTokens.remove(consumer.getToken());
        }
        consumer.setTokenWithSecret(AlternativeHttpClientImpl.TEST_USER_ID + "-" + randomString(40), randomString(45));
    }

    private static void checkConsumer(OAuthConsumer consumer) throws OAuthExpectationFailedException {
        if (consumer == null || TextUtils.isEmpty(consumer.getConsumerKey())
                || TextUtils.isEmpty(consumer.getConsumerSecret())) {
            throw new OAuthExpectationFailedException("Consumer key or secret not set");
        }
    }

    private static String randomString(int length) {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
