// Stand-in for oauth-signpost's oauth.signpost.exception.OAuthNotAuthorizedException (the Twitter OAuth service cannot be reached here).
package oauth.signpost.exception;

public class OAuthNotAuthorizedException extends OAuthException {

    public OAuthNotAuthorizedException(String message) {
        super(message);
    }
}
