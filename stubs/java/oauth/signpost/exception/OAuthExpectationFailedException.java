// Stand-in for oauth-signpost's oauth.signpost.exception.OAuthExpectationFailedException (the Twitter OAuth service cannot be reached here).
package oauth.signpost.exception;

public class OAuthExpectationFailedException extends OAuthException {

    public OAuthExpectationFailedException(String message) {
        super(message);
    }
}
