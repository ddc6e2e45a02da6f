// Stand-in for oauth-signpost's oauth.signpost.OAuthProvider (the Twitter OAuth service cannot be reached here).
package oauth.signpost;

import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

/**
 * Has only two methods; the library's versions also throw signing and communication exceptions.
 */
public interface OAuthProvider extends java.io.Serializable {

    String retrieveRequestToken(OAuthConsumer consumer, String callbackUrl, String... customOAuthParams)
            throws OAuthNotAuthorizedException, OAuthExpectationFailedException;

    void retrieveAccessToken(OAuthConsumer consumer, String oauthVerifier, String... customOAuthParams)
            throws OAuthNotAuthorizedException, OAuthExpectationFailedException;
}
